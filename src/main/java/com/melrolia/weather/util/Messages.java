/*
 * Column names for a city table, added to BaseColumns' _ID and _COUNT; the private constructor
 * blocks instantiation.
 */
package com.melrolia.weather.util;

import android.provider.BaseColumns;

public final class Messages implements BaseColumns {
	public static final String CITY_ID = "city_id";
	public static final String CITY_ENGLISH = "en_city";
	public static final String CITY_CHINESE = "cn_city";
	public static final String CITY_TAIWAN = "tw_city";
	
	private Messages() {
		super();
	}
}
