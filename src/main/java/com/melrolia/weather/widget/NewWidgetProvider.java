/*
 * Keeps a home-screen weather widget running and routes its taps. Standard widget broadcasts
 * start, refresh or stop two background services. Custom press actions first make sure both
 * services are running, then hand the intent to the ChangeActionable handler. The nested
 * WidgetUpdateService listens for clock changes, time-zone changes and a status action, restarts
 * NewWidgetService if it has died, and sends each event on again under the app's own action names.
 * Whether a service is alive is checked by scanning the running services for a matching class
 * name.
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

import com.melrolia.weather.service.NewWidgetService;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

import java.util.List;

public class NewWidgetProvider extends AppWidgetProvider {
    private static final String TAG = "NewWidgetProvider";
    /**
     * These are the action names that WidgetUpdateService sends on, so other parts of the app can
     * listen for them instead of the system actions.
     */
    public static final String ACTION_WEATHER_TIME_TICK = "com.melrolia.weather.action.TIME_TICK";
    public static final String ACTION_WEATHER_TIME_CHANGED = "com.melrolia.weather.action.TIME_CHANGED";
    public static final String ACTION_WEATHER_TIMEZONE_CHANGED = "com.melrolia.weather.action.TIMEZONE_CHANGED";
    public static final String ACTION_WEATHER_UPDATE_STATUS = "com.melrolia.weather.action.UPDATE_STATUS";

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        // This runs when the last widget instance is removed, so both services that onUpdate
        // started are stopped here.
        super.onDisabled(context);
        Intent intent = new Intent(context, NewWidgetService.class);
        context.stopService(intent);
        Intent intentUpdate = new Intent(context, WidgetUpdateService.class);
        context.stopService(intentUpdate);
    }

    @Override
    public void onEnabled(Context context) {
        // This runs when the first widget instance is placed. It starts an UpdateService in
        // another package, addressed by explicit package and class name, rather than one of the
        // services in this file.
        super.onEnabled(context);
        Intent intent = new Intent();
        intent.setClassName("com.melrolia.weatherservice",
                "com.melrolia.weatherservice.service.UpdateService");
        context.startService(intent);
    }

    private void startAutoLocation(Context context) {
        if (!Util.vaildateDataLink(context)) {
            if (Util.ifNeedAutoLocation(context.getContentResolver())) {
                Intent intent1 = new Intent();
                intent1.setClassName("com.melrolia.weatherservice",
                        "com.melrolia.weatherservice.service.UpdateService");
                intent1.putExtra("auto_search_current_city", true);
                context.startService(intent1);
            }
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The base call sends the standard widget broadcasts to onUpdate, onEnabled, onDisabled
        // and onDeleted before the custom actions below are checked.
        super.onReceive(context, intent);
        String actionStr = intent.getAction();
        WeatherLog.i(TAG, "OnReceive -->" + actionStr);
        // A null action is ignored, and any action not listed below falls through with no further
        // work.
        if (actionStr != null) {

            ChangeActionable mChangeAction = ChangeActionImpl.getInstance();

            // Each branch restarts any missing service first, so the handler it calls can rely on
            // NewWidgetService and WidgetUpdateService being up.
            if (actionStr.equals("android.weather.action.WIDGET_PRESS")) {
                ServiceRestart(context);
                mChangeAction.enterDetail(context, intent);
            } else if (actionStr.equals("android.weather.action.WIDGET_PRESS_ADD_CITY")) {
                ServiceRestart(context);
                mChangeAction.enterAddCity(context, intent);
            } else if (actionStr.equals("android.weather.action.ALARM_ACTION")) {
                ServiceRestart(context);
                mChangeAction.enterAlarm(context, intent);
            } else if (actionStr.equals("android.weather.action.SWITCH_CITY_ACTION")) {
                ServiceRestart(context);
                mChangeAction.switchCity(context, intent, false);
            } else if (actionStr.equals("com.melrolia.weather.REFRESH_ACTION")) {
                ServiceRestart(context);
                mChangeAction.refreshWeatherInfo(context, intent, false);
            }

        }

    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        WeatherLog.d(TAG, "onUpdate()");
        // NewWidgetService gets the widget-update action on its intent. WidgetUpdateService is
        // started plainly because its work happens in the receiver it registers in onCreate.
        // Starting a service that is already running only delivers another start command.
        Intent intent = new Intent(context, NewWidgetService.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        context.startService(intent);
        Intent intentUpdate = new Intent(context, WidgetUpdateService.class);
        context.startService(intentUpdate);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    /**
     * 判断服务是否运行
     */
    public static boolean isServiceExisted(Context context, String className) {
        // The check matches the fully qualified class name only, so a nested class must be passed
        // in its binary form with a dollar sign, as ServiceRestart does for WidgetUpdateService.
        // An empty list returns false at once, and the loop stops at the first match.
        boolean isRunning = false;
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        if (serviceList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);
            ComponentName serviceName = serviceInfo.service;
            if (serviceName.getClassName().equals(className)) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    public static void ServiceRestart(Context context) {
        // Only a service that is missing from the running list gets started. For example, if only
        // WidgetUpdateService has died, mExist is true and mUpdateExist is false, so only
        // WidgetUpdateService is started.
        boolean mExist = isServiceExisted(context, "com.melrolia.weather.service.NewWidgetService");
        boolean mUpdateExist = isServiceExisted(context, "com.melrolia.weather.widget.NewWidgetProvider$WidgetUpdateService");
        if (!mExist) {
            WeatherLog.d(TAG, "NewWidgetService is not exist");
            Intent mIntService = new Intent(context, NewWidgetService.class);
            context.startService(mIntService);
        }
        if (!mUpdateExist) {
            WeatherLog.d(TAG, "WidgetUpdateService is not exist");
            Intent mIntUpdateService = new Intent(context, WidgetUpdateService.class);
            context.startService(mIntUpdateService);
        }
    }

    /**
     * onUpdate and ServiceRestart start this service and onDisabled stops it. Its only state is
     * the receiver below.
     */
    public static class WidgetUpdateService extends Service {

        /**
         * Each branch first restarts NewWidgetService if it is missing, then sends the matching
         * ACTION_WEATHER_* broadcast through the enclosing service's sendBroadcast.
         */
        private BroadcastReceiver mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) {
                    WeatherLog.d(TAG, "WidgetUpdateService BroadcastReceiver, action = null");
                } else {
                    WeatherLog.d(TAG, "WidgetUpdateService BroadcastReceiver, action = " + action);
                    if (action.equals(Intent.ACTION_TIME_TICK)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.NewWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (!mExist) {
                            Intent mIntService = new Intent(context, NewWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(ACTION_WEATHER_TIME_TICK);
                        sendBroadcast(mIntent);
                    } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.NewWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (!mExist) {
                            Intent mIntService = new Intent(context, NewWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(ACTION_WEATHER_TIMEZONE_CHANGED);
                        sendBroadcast(mIntent);
                    } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.NewWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (!mExist) {
                            Intent mIntService = new Intent(context, NewWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(ACTION_WEATHER_TIME_CHANGED);
                        sendBroadcast(mIntent);
                    } else if (action.equals("com.melrolia.action.UPDATE_STATUS")) {
                        boolean mExist = isServiceExisted(context,
                                "com.melrolia.weather.service.NewWidgetService");
                        WeatherLog.d(TAG, "mExist = " + mExist);
                        if (!mExist) {
                            Intent mIntService = new Intent(context, NewWidgetService.class);
                            context.startService(mIntService);
                        }
                        Intent mIntent = new Intent(ACTION_WEATHER_UPDATE_STATUS);
                        // Extras are copied only when present, so the relayed intent carries the
                        // same data as the one received.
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
        public void onCreate() {
            // The receiver is registered in code because ACTION_TIME_TICK is delivered only to
            // receivers registered at runtime, not to ones declared in the manifest. It stays
            // registered for as long as this service lives.
            IntentFilter intentfilter = new IntentFilter();
            WeatherLog.d(TAG, "WidgetUpdateService onCreate");
            intentfilter.addAction(Intent.ACTION_TIME_TICK);
            intentfilter.addAction(Intent.ACTION_TIME_CHANGED);
            intentfilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            intentfilter.addAction("com.melrolia.action.UPDATE_STATUS");
            registerReceiver(mReceiver, intentfilter);
            super.onCreate();

        }

        @Override
        public void onDestroy() {
            // This pairs with the registration in onCreate. Without it the receiver would leak
            // when the service is destroyed.
            unregisterReceiver(mReceiver);
            super.onDestroy();
        }

        @Override
        public IBinder onBind(Intent intent) {

            // Returning null means the service can only be started, not bound.
            return null;
        }

        @Override
        public void onStart(Intent intent, int startId) {
            super.onStart(intent, startId);
        }

    }

}
