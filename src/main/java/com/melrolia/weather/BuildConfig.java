package com.melrolia.weather;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
