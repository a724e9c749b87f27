/*
 * Android's part for delivering broadcasts, used by the start and the tests: Android hands a
 * broadcast that names its receiver (Intent.setClass) to that receiver alone, while Robolectric
 * also hands it to every other receiver whose filter takes its action. Both widget providers take
 * the widgets' press actions and address each press to their own provider, so this shadow lets a
 * receiver skip a broadcast that names another one, as Android would. It is registered in
 * src/test/resources/robolectric.properties.
 */
package com.melrolia.androidhost;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

@Implements(BroadcastReceiver.class)
public class ShadowBroadcastDelivery extends ShadowBroadcastReceiver {
    @RealObject
    private BroadcastReceiver mReceiver;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        ComponentName named = intent.getComponent();
        // Only the class name is compared, while Android delivers an explicit broadcast by its
        // whole component, package and class together.
        if (named == null || named.getClassName().equals(mReceiver.getClass().getName())) {
            super.onReceive(context, intent, abort);
        }
    }
}
