/*
 * Drives the services the app starts for widget tests, the way the system would. runApp drains the
 * intents the app has started from the shadow application: it starts the app's own services
 * directly and holds every other intent for the weather service. run then hands the held intents
 * to UpdateServiceDelivery and keeps starting whatever each delivery returns until a delivery
 * returns nothing. Both paths go through start, which keeps one instance per service class and
 * republishes the running-service list on the activity manager.
 */
package com.melrolia.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melrolia.weatherservice.service.UpdateServiceDelivery;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Runs the services the app starts, as Android would: one instance of each of the app's own
 * services, made on its first start and listed among the running services from then on, and the
 * weather service stand-in through its delivery.
 */
final class Services {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final UpdateServiceDelivery mWeatherService = new UpdateServiceDelivery();
    /**
     * Keyed by component class name, so a second start of the same service reuses the instance and
     * only gets another onStartCommand.
     */
    private final Map<String, Service> mRunning = new HashMap<String, Service>();
    /**
     * Grows by one entry for each new service, and the whole list is handed to the activity
     * manager shadow each time.
     */
    private final List<ActivityManager.RunningServiceInfo> mRunningInfo =
            new ArrayList<ActivityManager.RunningServiceInfo>();
    /**
     * Intents for any other package, kept across runApp calls until run delivers and clears them.
     */
    private final List<Intent> mForWeatherService = new ArrayList<Intent>();
    /**
     * One counter shared by all services and pre-incremented, so the first start id is 1 and ids
     * never repeat within a Services.
     */
    private int mStartId;

    /** Runs the app's own started services; what they send the weather service waits. */
    List<Intent> runApp() throws Exception {
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            // An intent with no component, or one naming another package, is not one of the app's
            // services and is held for the weather service.
            if (intent.getComponent() != null
                    && mApp.getPackageName().equals(intent.getComponent().getPackageName())) {
                start(intent);
            } else {
                mForWeatherService.add(intent);
            }
        }
        // Idling the main looper runs whatever the started services posted before the caller reads
        // the result.
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the live list, so a later run empties the list the caller holds.
        return mForWeatherService;
    }

    /** Runs every started service, the weather service included, until none is started. */
    void run() throws Exception {
        for (Intent intent : mForWeatherService) {
            mWeatherService.deliver(intent);
        }
        // Cleared only after every held intent is delivered, so a second run does not send them
        // again.
        mForWeatherService.clear();
        List<Intent> started;
        // Loops because services started from one delivery may send the weather service more work;
        // it stops only when a delivery starts nothing.
        while (!(started = mWeatherService.deliver()).isEmpty()) {
            for (Intent intent : started) {
                start(intent);
            }
        }
    }

    private void start(Intent intent) throws Exception {
        String name = intent.getComponent().getClassName();
        Service service = mRunning.get(name);
        if (service == null) {
            // The component's class must be on the test class path; setupService creates the
            // service and runs its onCreate.
            service = Robolectric.setupService(Class.forName(name).asSubclass(Service.class));
            mRunning.put(name, service);
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = intent.getComponent();
            mRunningInfo.add(running);
            shadowOf((ActivityManager) mApp.getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(mRunningInfo);
        }
        // Flags are always 0.
        service.onStartCommand(intent, 0, ++mStartId);
    }
}
