/*
 * Android's part for the home-screen widgets, used by the start and the tests: Robolectric's
 * AppWidgetManager drops an update addressed to a widget provider (updateAppWidget with a
 * ComponentName), which is how both widget services draw. This shadow hands such an update to
 * every widget of that provider, as the home screen would. It is registered in
 * src/test/resources/robolectric.properties.
 */
package com.melrolia.androidhost;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
