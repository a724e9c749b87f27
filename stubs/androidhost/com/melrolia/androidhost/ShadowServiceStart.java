/*
 * Android's part for started services, used by the start and the tests: Android hands a started
 * service a copy of the intent, while Robolectric records the caller's own object, which the
 * widget providers take from a broadcast and retarget. This shadow records a copy, as Android
 * would. Robolectric also refuses every start of a service by an implicit intent, which Android
 * refuses only to apps that target Android 5.0 or later; the app targets 4.4 and its widget
 * services start the weather service that way. It is registered in
 * src/test/resources/robolectric.properties.
 */
package com.melrolia.androidhost;

import android.content.ComponentName;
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
    protected ComponentName startService(Intent service) {
        return super.startService(new Intent(service));
    }

    @Override
    @Implementation
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion
                >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}
