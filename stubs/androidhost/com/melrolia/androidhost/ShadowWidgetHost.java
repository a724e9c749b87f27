/*
 * Android's part for the home-screen widgets, used by the start and the tests: Robolectric's
 * AppWidgetManager drops an update addressed to a widget provider (updateAppWidget with a
 * ComponentName), which is how both widget services draw. This shadow hands such an update to
 * every widget of that provider, as the home screen would. Robolectric also drops a partial
 * update (partiallyUpdateAppWidget); this shadow merges it into the widget's last views and shows
 * the result, as Android's widget service does. It is registered in
 * src/test/resources/robolectric.properties.
 */
package com.melrolia.androidhost;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.HashMap;
import java.util.Map;

@Implements(AppWidgetManager.class)
public class ShadowWidgetHost extends ShadowAppWidgetManager {
    private final Map<Integer, RemoteViews> mViews = new HashMap<Integer, RemoteViews>();

    @Override
    @Implementation
    protected void updateAppWidget(int appWidgetId, RemoteViews views) {
        mViews.put(appWidgetId, views);
        super.updateAppWidget(appWidgetId, views);
    }

    @Implementation
    protected void partiallyUpdateAppWidget(int[] appWidgetIds, RemoteViews views) {
        for (int appWidgetId : appWidgetIds) {
            RemoteViews last = mViews.get(appWidgetId);
            if (last != null) {
                last.mergeRemoteViews(views);
                updateAppWidget(appWidgetId, last);
            }
        }
    }

    @Implementation
    protected void updateAppWidget(ComponentName provider, RemoteViews views) {
        updateAppWidget(getAppWidgetIds(provider), views);
    }
}
