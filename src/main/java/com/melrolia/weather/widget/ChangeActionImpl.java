/*
 * Carries out widget click actions for the widget provider. Each method takes the context and the
 * received intent, and either retargets that intent at an app activity or service or launches a
 * separate intent of its own. getInstance hands out one shared instance; it holds no state, so
 * every method depends only on its arguments.
 */
package com.melrolia.weather.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.melrolia.weather.R;
import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.service.FlatWidgetService;
import com.melrolia.weather.service.NewWidgetService;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

public class ChangeActionImpl implements ChangeActionable {

    private static ChangeActionImpl mChangeActionImpl;
    private static final String ALARM_PACKAGE_NAME = "com.android.deskclock";
    private static final String ALERM_CLASS_NAME = "com.android.deskclock";

    private ChangeActionImpl() {

    }

    /**
     * Creates the single instance lazily; synchronizing on the class keeps two threads that call
     * at the same moment from both creating one.
     */
    public static synchronized ChangeActionable getInstance() {
        if (mChangeActionImpl == null) {
            mChangeActionImpl = new ChangeActionImpl();
        }
        return mChangeActionImpl;
    }

    @Override
    public void enterDetail(Context context, Intent intent) {
        intent.setClass(context, WeatherDetailActivity.class);
        // setFlags replaces any flags the incoming intent carried. Starting an activity from a
        // non-activity context, such as a broadcast receiver, requires NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(intent);
    }

    @Override
    public void switchCity(Context context, Intent intent, boolean flatUI) {
        // flatUI picks which widget service receives the reused intent; each service gets the same
        // kind of switch request under its own key constants.
        if (flatUI) {
            intent.setClass(context, FlatWidgetService.class);
            intent.putExtra(FlatWidgetService.KEY_UPDATE_WIDGET, FlatWidgetService.UPDATE_FOR_ON_CLICK_WEATHER_SWITCH);
            context.startService(intent);
        } else {
            intent.setClass(context, NewWidgetService.class);
            intent.putExtra(NewWidgetService.KEY_UPDATE_WIDGET, NewWidgetService.UPDATE_FOR_ON_CLICK_WEATHER_SWITCH);
            context.startService(intent);
        }

    }

    @Override
    public void enterAlarm(Context context, Intent intent) {
        Intent mIntent = new Intent("android.intent.action.MAIN");
        mIntent.addCategory("android.intent.category.LAUNCHER");
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // If launching the deskclock launcher activity throws, for example because no such package
        // is installed, the launch is retried with a second clock package, and a failure there is
        // dropped silently. The incoming intent is not used.
        try {
            WeatherLog.d("NewWidgetProvider", "ALARM_PACKAGE_NAME");
            mIntent.setPackage(ALARM_PACKAGE_NAME);
            context.startActivity(mIntent);
        } catch (Exception e) {
            try {
                WeatherLog.d("NewWidgetProvider", "com.google.android.deskclock");
                mIntent.setPackage("com.google.android.deskclock");
                context.startActivity(mIntent);
            } catch (Exception e1) {
            }
        }
    }

    @Override
    public void refreshWeatherInfo(Context context, Intent intent,
            boolean flatUI) {
        // The refresh request is sent only when Util.vaildateDataLink returns false; otherwise a
        // connection-failure toast is shown and nothing is started.
        if (!Util.vaildateDataLink(context)) {
            SharedPreferences.Editor sharedata = context
                    .getSharedPreferences("data", Context.MODE_PRIVATE).edit();
            sharedata.putBoolean("userupdate", true);
            // commit writes synchronously, so the userupdate flag is stored before the service is
            // started.
            sharedata.commit();
            if (flatUI) {
                intent.setClass(context, FlatWidgetService.class);
                intent.putExtra(FlatWidgetService.KEY_UPDATE_WIDGET, FlatWidgetService.UPDATE_FOR_REFRESH_CURRENT_CITY);
                context.startService(intent);
            } else {
                intent.setClass(context, NewWidgetService.class);
                intent.putExtra(NewWidgetService.KEY_UPDATE_WIDGET, NewWidgetService.UPDATE_FOR_REFRESH_CURRENT_CITY);
                context.startService(intent);
            }
        } else {
            Toast.makeText(
                    context,
                    R.string.fih_weather_city_connection_fail_txt,
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void enterAddCity(Context context, Intent intent) {
        intent.setClass(context, WeatherCityChooser.class);
        // addFlags keeps any flags already on the intent, unlike setFlags in enterDetail.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

}
