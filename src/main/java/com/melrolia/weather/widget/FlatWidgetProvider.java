/*
 * Runs the flat-style home screen widget. It turns widget click broadcasts into actions carried
 * out by the shared ChangeActionImpl, and it keeps two services running to feed the widget.
 * onUpdate starts FlatWidgetService and the nested WidgetUpdateService, and onDisabled stops both
 * when the last widget is removed. WidgetUpdateService registers a receiver at runtime for time
 * ticks, time and time zone changes and a status action; it makes sure FlatWidgetService is
 * running and rebroadcasts each event under this app's own action names. Before every click
 * action, ServiceRestart checks the running service list and starts whichever of the two services
 * is missing.
 */
package com.melrolia.weather.widget;

import android.app.ActivityManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;

import com.melrolia.weather.service.FlatWidgetService;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

import java.util.List;

public class FlatWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "FlatWidgetProvider";

    /**
     * These actions are rebroadcast by WidgetUpdateService. The UPDATE_STATUS one differs from the
     * incoming com.melrolia.action.UPDATE_STATUS, so its rebroadcast does not reach the same
     * receiver again.
     */
    public static final String ACTION_WEATHER_TIMEZONE_CHANGED = "com.melrolia.weather.action.TIMEZONE_CHANGED";
    public static final String ACTION_WEATHER_TIME_TICK = "com.melrolia.weather.action.TIME_TICK";
    public static final String ACTION_WEATHER_TIME_CHANGED = "com.melrolia.weather.action.TIME_CHANGED";
    public static final String ACTION_WEATHER_UPDATE_STATUS = "com.melrolia.weather.action.UPDATE_STATUS";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Called when the last instance of this widget is removed; stopping both services keeps
        // neither running without a widget.
        context.stopService(new Intent(context, FlatWidgetService.class));
        context.stopService(new Intent(context, WidgetUpdateService.class));
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);

        Intent intent = new Intent();
        // Starts a service in a separate package by explicit package and class name; this class
        // only starts it and keeps no connection to it.
        intent.setClassName("com.melrolia.weatherservice",
                "com.melrolia.weatherservice.service.UpdateService");
        context.startService(intent);
    }

    private void startAutoLocation(Context context) {
        // An auto-location request goes out only when Util.vaildateDataLink returns false and
        // Util.ifNeedAutoLocation returns true, and it carries the auto_search_current_city extra.
        if (!Util.vaildateDataLink(context)) {
            boolean canAutoLocate = Util.ifNeedAutoLocation(context
                    .getContentResolver());
            if (canAutoLocate) {
                Intent intent = new Intent();
                intent.setClassName("com.melrolia.weatherservice",
                        "com.melrolia.weatherservice.service.UpdateService");
                intent.putExtra("auto_search_current_city", true);
                context.startService(intent);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call dispatches the standard app widget broadcasts, such as update,
        // enabled and disabled, to the other callbacks; the checks below handle only this app's
        // click actions.
        super.onReceive(context, intent);
        String actionStr = intent.getAction();
        WeatherLog.i(TAG, "OnReceive -->" + actionStr);
        if (actionStr != null) {
            ChangeActionable changeAction = ChangeActionImpl.getInstance();
            // Each click first starts any missing service, then hands the broadcast intent to
            // ChangeActionImpl, always with flatUI true. Unrecognized actions fall through with no
            // effect.
            if (actionStr.equals("android.weather.action.WIDGET_PRESS")) {
                ServiceRestart(context);
                changeAction.enterDetail(context, intent);
            } else if (actionStr.equals("android.weather.action.WIDGET_PRESS_ADD_CITY")) {
                ServiceRestart(context);
                changeAction.enterAddCity(context, intent);
            } else if (actionStr.equals("android.weather.action.ALARM_ACTION")) {
                ServiceRestart(context);
                changeAction.enterAlarm(context, intent);
            } else if (actionStr.equals("android.weather.action.SWITCH_CITY_ACTION")) {
                ServiceRestart(context);
                changeAction.switchCity(context, intent, true);
            } else if (actionStr.equals("com.melrolia.weather.REFRESH_ACTION")) {
                ServiceRestart(context);
                changeAction.refreshWeatherInfo(context, intent, true);
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
            int[] appWidgetIds) {
        WeatherLog.d(TAG, "onUpdate()");
        Intent intent = new Intent(context, FlatWidgetService.class);
        // Both services are started on every update; starting a service that is already running
        // only delivers it another start command and does not create a second copy.
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.startService(intent);

        Intent intent2 = new Intent(context, WidgetUpdateService.class);
        context.startService(intent2);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    // Service that listens for time changes and status updates and relays
    // them to the widget.
    public static class WidgetUpdateService extends Service {

        /**
         * Registered in onCreate and unregistered in onDestroy, so it receives events only while
         * the service is alive. TIME_TICK in particular is delivered once a minute, and only to
         * receivers registered at runtime.
         */
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if (action == null) {
                    WeatherLog
                            .d(TAG,
                                    "WidgetUpdateService BroadcastReceiver, action = null");
                    return;
                } else {
                    WeatherLog.d(TAG,
                            "WidgetUpdateService BroadcastReceiver, action = "
                                    + action);
                    if (action.equals(Intent.ACTION_TIME_TICK)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.FlatWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        // Starts FlatWidgetService first when it is not in the running list,
                        // before the rebroadcast goes out.
                        if (mExist != true) {
                            Intent mIntService = new Intent(context,
                                    FlatWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(
                                FlatWidgetProvider.ACTION_WEATHER_TIME_TICK);
                        sendBroadcast(mIntent);
                    } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.FlatWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (mExist != true) {
                            Intent mIntService = new Intent(context,
                                    FlatWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(
                                FlatWidgetProvider.ACTION_WEATHER_TIMEZONE_CHANGED);
                        sendBroadcast(mIntent);
                    } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.FlatWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (mExist != true) {
                            Intent mIntService = new Intent(context,
                                    FlatWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(
                                FlatWidgetProvider.ACTION_WEATHER_TIME_CHANGED);
                        sendBroadcast(mIntent);
                    } else if (action
                            .equals("com.melrolia.action.UPDATE_STATUS")) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.FlatWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (mExist != true) {
                            Intent mIntService = new Intent(context,
                                    FlatWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(
                                FlatWidgetProvider.ACTION_WEATHER_UPDATE_STATUS);
                        // Only this branch forwards the incoming extras; the time branches send
                        // bare intents.
                        Bundle b = intent.getExtras();
                        if (b != null) {
                            mIntent.putExtras(b);
                        }
                        sendBroadcast(mIntent);
                    }
                }

            }

        };

        @Override
        public IBinder onBind(Intent intent) {
            // Returning null means the service can only be started, not bound.
            return null;
        }

        @Override
        public void onCreate() {
            IntentFilter intentfilter = new IntentFilter();
            WeatherLog.d(TAG, "WidgetUpdateService onCreate");
            intentfilter.addAction(Intent.ACTION_TIME_TICK);
            intentfilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentfilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentfilter
                    .addAction("com.melrolia.action.UPDATE_STATUS");
            registerReceiver(mReceiver, intentfilter);
            super.onCreate();
        }

        @Override
        public void onDestroy() {
            // Must match the registration in onCreate; unregistering a receiver that was never
            // registered throws IllegalArgumentException.
            unregisterReceiver(mReceiver);
            super.onDestroy();
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
        }
    }

    public static boolean isServiceExisted(Context context, String className) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);

        // Integer.MAX_VALUE asks for the whole running list rather than a capped number of
        // entries.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);

        if (!(serviceList.size() > 0)) {
            return false;
        }

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;

            // Matches on class name alone and ignores the package; the first match returns true,
            // and an empty list returns false.
            if (serviceName.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static void ServiceRestart(Context context) {
        boolean mExist = isServiceExisted(context,
                "com.melrolia.weather.service.FlatWidgetService");
        boolean mExist1 = isServiceExisted(context,
                "com.melrolia.weather.widget.FlatWidgetProvider$WidgetUpdateService");

        // Each service is started only when it is absent, so the two checks are independent and
        // either, both or neither may be started.
        if (mExist != true) {
            WeatherLog.d(TAG, "FlatWidgetService is not exist");
            Intent mIntService = new Intent(context, FlatWidgetService.class);
            context.startService(mIntService);
        }
        if (mExist1 != true) {
            WeatherLog.d(TAG, "WidgetUpdateService is not exist");
            Intent mIntService = new Intent(context, WidgetUpdateService.class);
            context.startService(mIntService);
        }
    }

}
