package com.melrolia.weather.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Widget button actions. Implementations retarget the given intent, and flatUI picks
 * FlatWidgetService over NewWidgetService.
 */
public interface ChangeActionable {
    /**
     * enter weather detail activity
     */
    public void enterDetail(Context context, Intent intent);

    /**
     * when weather data not update, then update it
     */
    public void refreshWeatherInfo(Context context, Intent intent,
            boolean flatUI);

    /**
     * switch city to show another city weather
     */
    public void switchCity(Context context, Intent intent, boolean flatUI);

    /**
     * when press alarm button, then enter alarm;
     */
    public void enterAlarm(Context context, Intent intent);

    /**
     * enter the add city screen
     */
    public void enterAddCity(Context context, Intent intent);
}
