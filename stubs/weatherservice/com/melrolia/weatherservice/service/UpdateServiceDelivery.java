/*
 * Android's part for the weather service stand-in, used by the start and the tests. Robolectric
 * records the services the app starts but runs no other app's service, so this takes each
 * recorded intent meant for the weather update service and hands it to one UpdateService, made on
 * first use, as Android would; then it idles the main looper so the service's broadcasts reach
 * the app. An intent is meant for the service when it names the service's component. The other
 * recorded intents are handed back in the order they were started.
 */
package com.melrolia.weatherservice.service;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.melrolia.weather.util.ConstantValues;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.List;

public final class UpdateServiceDelivery {
    private UpdateService mService;
    private int mStartId;

    public List<Intent> deliver() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        List<Intent> others = new ArrayList<Intent>();
        Intent intent;
        while ((intent = application.getNextStartedService()) != null) {
            if (!deliver(intent)) {
                others.add(intent);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return others;
    }

    /** Hands one intent to the service if it is meant for it; false if it is not. */
    public boolean deliver(Intent intent) {
        if (!isForUpdateService(intent)) {
            return false;
        }
        if (mService == null) {
            mService = Robolectric.setupService(UpdateService.class);
        }
        // onStartCommand runs at once on the caller's thread, while Android queues each start for
        // the service's main thread and returns from startService first.
        mService.onStartCommand(intent, 0, ++mStartId);
        return true;
    }

    private static boolean isForUpdateService(Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null
                && component.getPackageName().equals(ConstantValues.SERVICE_PACKAGE_NAME)
                && component.getClassName().equals(ConstantValues.SERVICE_CLASS_NAME);
    }
}
