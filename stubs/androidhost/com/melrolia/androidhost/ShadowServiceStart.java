/*
 * Android's part for started services, used by the start and the tests: Robolectric refuses every
 * start of a service by an implicit intent, which Android refuses only to apps that target
 * Android 5.0 or later; the app targets 4.4 and its widget services start the weather service that
 * way. It is registered in src/test/resources/robolectric.properties.
 */
package com.melrolia.androidhost;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStart extends ShadowContextImpl {

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
