/*
 * Keeps a home-screen weather widget drawn from a foreground service. It reads an ordered list of
 * city ids from the comma-separated "citySequence" setting, queries the stored conditions for the
 * selected city, and pushes RemoteViews to the NewWidgetProvider component. Start commands choose
 * the path: a plain redraw, a step to the next city, or a refresh request sent to an external
 * update service while a progress spinner shows. Custom broadcasts, content observers and a
 * delayed handler message later redraw the widget or stop the spinner. mCityIdArray,
 * mCurrentCityPosition, mId and mPreWidgetLayoutId are state shared by most methods, and onCreate
 * must set them before any redraw.
 */
package com.melrolia.weather.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.melrolia.weather.R;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.AccuMappingTable;
import com.melrolia.weather.util.DateUtility;
import com.melrolia.weather.util.MappingTable;
import com.melrolia.weather.util.SinaMappingTable;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;
import com.melrolia.weather.widget.NewWidgetProvider;

import java.util.Calendar;

public class NewWidgetService extends Service {
    
    private final static String TAG = "NewWidgetService";

    /**
     * Extras carried by the weather-area press intent built in linkButton: the selected index and
     * the id of the city last drawn.
     */
    public static final String KEY_SELECTED_WIDGET_POSITION = "selectedcityposition";
    public static final String KEY_CITY_ID = "selectedid";
    // ACTIONS
    public static final String WIDGET_PRESS_ACTION = "android.weather.action.WIDGET_PRESS";

    public static final String WIDGET_REFRESH_CURRENT_CITY_ACTION = "com.melrolia.weather.REFRESH_ACTION";
    public static final String WIDGET_PRESS_ADD_CITY_ACTION = "android.weather.action.WIDGET_PRESS_ADD_CITY";
    public static final String WIDGET_PRESS_SWITCH_CITY_ACTION = "android.weather.action.SWITCH_CITY_ACTION";
    public static final String WIDGET_PRESS_ALARM_ACTION = "android.weather.action.ALARM_ACTION";
    public static final String WIDGET_SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";
    public static final String WIDGET_SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";
    public static final String WIDGET_USER_CLEAR_DATA_ACTION = "android.intent.action.USER_DATA_CLEAR_UPDATE";

    /**
     * Extra read in onStartCommand; 1 steps to the next city, 2 starts a refresh, and a missing
     * extra (read as -1) or any other value falls through to a plain redraw.
     */
    public static final String KEY_UPDATE_WIDGET = "WIDGET_UPDATE";
    public static final int UPDATE_FOR_ON_CLICK_WEATHER_SWITCH = 1;
    public static final int UPDATE_FOR_REFRESH_CURRENT_CITY = 2;

    
    //custom proejction for city 
    public static String[] ENGCITYNAME_PRJ = new String[] {"engName"} ;
    public static final String QUERY_WHERE = "updateTime!=''";
    
    /**
     * Notification id passed to startForeground.
     */
    private static final int WEATHER_SERVICE_STATUS = 1000;
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private ComponentName mWidgetComponent;
    private AppWidgetManager mWidgetManager;
    /**
     * City id of the row last drawn, taken from the cursor in updateWidgetView;
     * notifyDegreeTypeChanged uses it to find the same city again after the sequence is reordered.
     */
    private String mId;
    
    private MappingTable mMappingTable;
    
    public NewWidgetService() {
    }
    
    private final Handler mHandler = new Handler();
    /**
     * Index into mCityIdArray; updateWidgetView, linkButton and startUpdateService index the array
     * with it directly, so it must stay within the array's length.
     */
    private int mCurrentCityPosition = 0;

    /**
     * The two interchangeable layouts, and the one last pushed to the widget.
     */
    private int[] mWidgetLayoutIds;
    private int mPreWidgetLayoutId;
    /**
     * Result of splitting "citySequence" on commas, for example "12,7,30" gives three ids; it
     * stays null until the setting has been read as non-null, and redraws do nothing while it is
     * null.
     */
    private String[] mCityIdArray;
    /**
     * One Toast is kept and reused so a new message replaces the shown text instead of queueing
     * another toast.
     */
    private Toast mToast;
    private static final int STOP_WEATHER_ANIMATION = 101;
    /**
     * Handles the 30 second refresh timeout: it rebuilds views on the last pushed layout and only
     * turns the spinner off, merging that change into every widget instance.
     */
    private Handler mStopHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case STOP_WEATHER_ANIMATION:
                    RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
                    stopRefreshAnimation(mRemoteViews);
                    // partiallyUpdateAppWidget merges only these visibility changes, so the rest
                    // of the drawn widget is kept.
                    mWidgetManager.partiallyUpdateAppWidget(
                            mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
            }
        }
    };
    /**
     * Created in onCreate and registered for every Settings.System change; each change schedules a
     * redraw that keeps the current layout.
     */
    private ContentObserver mFormatChangeObserver;

    private ContentObserver mUpdateSuccessObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "update success observer");
            notifyDataChanged();
        }
    };

    private ContentObserver mUpdateFailObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            
            WeatherLog.d(TAG, "update fail observer");
            RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
            stopRefreshAnimation(mRemoteViews);
            mWidgetManager.partiallyUpdateAppWidget(
                    mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
        }
    };

    /**
     * A reorder of the city list reuses the degree-type path, which re-reads the sequence and
     * re-finds the current city.
     */
    private ContentObserver mCitySequencyChangedObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "city sequency changed");
            notifyDegreeTypeChanged();
        }
    };

    /**
     * Redraw that keeps the current layout; exceptions are caught and logged so a failed redraw
     * from a tick does not escape the handler callback.
     */
    private Runnable mRefreshWidget = new Runnable() {
        public void run() {
            WeatherLog.d(TAG, "mRefreshWidget Runnable");
            try {
                updateWidgetView(mCurrentCityPosition, false);
            } catch (Exception e) {
                WeatherLog.e(TAG, "update clock happen exception"
                        + e.getMessage());
            }
        }
    };

    /**
     * Synchronized with notifyDegreeTypeChanged so the two do not interleave their updates of the
     * shared position and layout fields.
     */
    private synchronized void notifyDataChanged() {
        WeatherLog.d(TAG, "WeatherView Change-->" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    private ContentObserver mDegreeTypeChangedObserver = new ContentObserver(
            new Handler()) {
        // Asks to receive self-change notifications as well, so onChange runs for them too.
        public boolean deliverSelfNotifications() {
            return true;
        }
        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "mSettingObserver");
            notifyDegreeTypeChanged();
        }
    };

    /**
     * Re-reads the sequence, then picks the position: 0 when only one city is left, otherwise the
     * index of mId, otherwise 0. For "4,9,2" with mId "9" the position becomes 1; if "9" was
     * removed it becomes 0. A null setting keeps the previous array.
     */
    private synchronized void notifyDegreeTypeChanged() {
        String str = Util.getSettingValue(mContentResolver, "citySequence");
        WeatherLog.d(TAG, "Degree type changed" + str);
        if (str != null) {
            mCityIdArray = str.split(",");
            WeatherLog.d(TAG, "length----" + mCityIdArray.length + "," + mCurrentCityPosition + "mId" + mId);
        }
        if (mCityIdArray != null && mCityIdArray.length == 1) {
            mCurrentCityPosition = 0;
        } else if (mId != null) {
            mCurrentCityPosition = getPositionById(mId);
        } else {
            mCurrentCityPosition = 0;
        }
        WeatherLog.d(TAG, "mCurrentCityPosition--" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    /**
     * Linear scan where the last match wins; returns 0 when the id is absent or the array is null.
     * The id must not be null because equals is called on it.
     */
    private int getPositionById(String id){
        int count = 0;
        int index = 0;
        if (null != mCityIdArray) {
            count = mCityIdArray.length;
        }
        for (int i = 0; i < count; i++) {
            if (id.equals(mCityIdArray[i])) {
                index = i;
            }
        }
        return index;
    }

    private void showToast(int resId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, resId, Toast.LENGTH_SHORT);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(resId);
        }
        mToast.show();
    }

    /**
     * Removing before posting collapses a burst of ticks or setting changes into one pending
     * redraw.
     */
    private void refreshWidget() {
        mHandler.removeCallbacks(mRefreshWidget);
        mHandler.post(mRefreshWidget);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        // Tapping the notification opens the system app-details page for the package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package",
                "com.melrolia.weather", null));
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        Notification status = new Notification.Builder(getApplicationContext())
            .setSmallIcon(R.drawable.fih_widget_weather_nf)
            .setContentTitle(getText(R.string.weather_notification_content_title))
            .setContentText(getText(R.string.weather_notification_content_text))
            .setContentIntent(pending).build();
        // Marks the notification as belonging to a foreground service before startForeground posts
        // it.
        status.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(WEATHER_SERVICE_STATUS , status);
        mMappingTable = getMappingTable(mContext);
        mWidgetManager = AppWidgetManager.getInstance(mContext);
        // mPreWidgetLayoutId starts on the first layout, so the first redraw that switches layouts
        // pushes the second.
        mWidgetLayoutIds = new int[] {R.layout.flat_4x3_widget_item, R.layout.flat_4x3_widget_item2,};
        mPreWidgetLayoutId = mWidgetLayoutIds[0];
        mWidgetComponent = new ComponentName(mContext, NewWidgetProvider.class);
        
        mContentResolver = mContext.getContentResolver();
        String str = Util.getSettingValue(mContentResolver, "citySequence");
        WeatherLog.d(TAG, "sharpWidgetService,str--->" + str);
        if (str != null) {
            mCityIdArray = str.split(",");
        }
        registerTimeChangeReceiver();
        mFormatChangeObserver = new FormatChangeObserver();
        registerChangedObserver();
    }

    /**
     * Chooses the condition mapping by Util.isHasGMS, stores it in mMappingTable and also returns
     * it.
     */
    private MappingTable getMappingTable(Context ctx) {
        if(Util.isHasGMS(ctx)){
            mMappingTable = new AccuMappingTable();
        } else {
            mMappingTable = new SinaMappingTable(mContext);
        }
        return mMappingTable;
    }

    private void registerChangedObserver() {

        // notifyForDescendants is true, so a change under any system setting URI reaches the
        // format observer.
        mContentResolver.registerContentObserver(
                Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        mContentResolver.registerContentObserver(
                Weather.Settings.DEGREETYPE_CHANGED_URI, true,
                mDegreeTypeChangedObserver);
        mContentResolver.registerContentObserver(
                Weather.Settings.CITYSEQUENCY_CHANGED_URI, true,
                mCitySequencyChangedObserver);
    }

    /**
     * Only these four custom actions are received; the system time broadcasts are not in the
     * filter.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrolia.weather.action.TIME_TICK");
        filter.addAction("com.melrolia.weather.action.TIME_CHANGED");
        filter.addAction("com.melrolia.weather.action.TIMEZONE_CHANGED");
        filter.addAction("com.melrolia.weather.action.UPDATE_STATUS");
        registerReceiver(mIntentReceiver, filter);
    }

    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WeatherLog.d(TAG, "ClockWidgetService :: action = " + action);
            // Ticks and time-zone changes take the coalesced redraw on the current layout; a time
            // change redraws at once and switches layout.
            if (action.equals("com.melrolia.weather.action.TIME_TICK")
                    || action.equals("com.melrolia.weather.action.TIMEZONE_CHANGED")) {

                refreshWidget();
            } else if (action.equals("com.melrolia.weather.action.TIME_CHANGED")) {
                WeatherLog.d(TAG, "Time changed");
                updateWidgetView(mCurrentCityPosition, true);
            } else if (action.equals("com.melrolia.weather.action.UPDATE_STATUS")) {
                Bundle b = intent.getExtras();
                // 0, 10, 20 and 30 only stop the spinner. 31, 21, 11 and 12 clear the flag and
                // redraw. Any other code is ignored, and the 30 s timeout then stops the spinner.
                if (b.containsKey("status")) {
                    int stateInt = b.getInt("status");
                    // When the "userupdate" flag in the "data" preferences is true, a failure also
                    // shows a toast; both handled branches reset the flag to false with a
                    // synchronous commit.
                    boolean userUpdate = context.getSharedPreferences("data",
                            MODE_PRIVATE).getBoolean("userupdate", false);
                    WeatherLog.d(TAG, "User update is " + userUpdate);
                    if (stateInt == 0
                            || stateInt == 10
                            || stateInt == 20
                            || stateInt == 30) {
                        WeatherLog.d(TAG, "xxxxxupdate fail observer");
                        RemoteViews mRemoteViews = new RemoteViews(
                                mContext.getPackageName(), mPreWidgetLayoutId);
                        stopRefreshAnimation(mRemoteViews);
                        mWidgetManager.partiallyUpdateAppWidget(
                                mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);

                        if (userUpdate) {
                            SharedPreferences.Editor sharedataedit = context
                                    .getSharedPreferences("data",
                                            MODE_PRIVATE).edit();
                            sharedataedit.putBoolean("userupdate", false);
                            sharedataedit.commit();
                            // Status 0 and 10 each have their own message, while 20 and 30 share
                            // the generic failure text.
                            if (stateInt == 0) {
                                showToast(R.string.fih_weather_search_gps_closed_txt);

                            } else if (stateInt == 10) {
                                showToast(R.string.fih_weather_search_currentcity_fail_txt);
                            } else if (stateInt == 20
                                    || stateInt == 30) {
                                showToast(R.string.fih_weather_update_fail);
                            }
                        }

                    } else if (stateInt == 31
                            || stateInt == 21
                            || stateInt == 11
                            || stateInt == 12) {
                        WeatherLog.d(TAG, "xxxxupdate success observer");
                        SharedPreferences.Editor sharedataedit = context
                                .getSharedPreferences("data",
                                        MODE_PRIVATE).edit();
                        sharedataedit.putBoolean("userupdate", false);
                        sharedataedit.commit();
                        notifyDataChanged();
                    }

                }
            }

        }
    };

    @Override
    public void onDestroy() {
        // Unregisters everything registered in onCreate, then saves the current city id as
        // 'currentPos' so a later restart with a null intent can restore the position.
        super.onDestroy();
        unregisterReceiver(mIntentReceiver);
        mContentResolver
                .unregisterContentObserver(mFormatChangeObserver);
        mContentResolver
                .unregisterContentObserver(mDegreeTypeChangedObserver);
        mContentResolver
                .unregisterContentObserver(mCitySequencyChangedObserver);
        
        // The catch covers a null array or a position outside it, in which case nothing is saved.
        try{
            String str = mCityIdArray[mCurrentCityPosition];
            if (str != null && !str.equals("")){
                String where = "settingKey = 'currentPos'";
                Util.updateSettingValue(Weather.Settings.CONTENT_URI, mContentResolver, str, where);
            }
        }catch(Exception e) {
            WeatherLog.e(TAG, "onDestroy error error");
        }
        
    }
    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver() {
            super(new Handler());
           
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshWidget();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
     /**
      * Same scan as getPositionById, with the result logged: the last match wins and 0 is returned
      * when the id is absent.
      */
     private int getCurrentPosition(String id) {
            int index = 0;
            int count = 0;
            if (mCityIdArray != null) {
                count = mCityIdArray.length;
            }
            /* search current city in citysquency */
            for (int i = 0; i < count; i++) {
                if (id.equals(mCityIdArray[i])) {
                    index = i;
                }
            }

            WeatherLog.d(TAG, "index=" + index);

            return index;
        }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String str ;
        if (intent == null) {
            WeatherLog.d(TAG, "intent == null ");
            str = Util.getSettingValue(mContentResolver, "currentPos");
            if (null != str && !str.equals("")){
                mCurrentCityPosition = getCurrentPosition(str);
            }
            updateWidgetView(mCurrentCityPosition, true);
        } else {
            String actionStr = intent.getAction();
            WeatherLog.i(TAG, "onStartCommand() action=" + actionStr);
            // A widget update broadcast forwarded here redraws on the other layout.
            if (TextUtils.equals(actionStr, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                getDataAndPutValue();
            } else {
                int update = intent.getIntExtra(KEY_UPDATE_WIDGET,-1);
                switch (update) {
                // Advances to the next city, wrapping, then redraws with the new position.
                case UPDATE_FOR_ON_CLICK_WEATHER_SWITCH:
                    WeatherLog.d(TAG, "UPDATE_FOR_ON_CLICK_WEATHER_SWITCH");
                    switchWeatherCity();
                    updateWidgetView(mCurrentCityPosition, true);
                    WeatherLog.d(TAG, "switchCity informatyion");
                    break;
                // The refresh sends the request and starts the spinner; removing pending messages
                // first means repeated taps restart the 30 second timeout rather than stacking
                // several.
                case UPDATE_FOR_REFRESH_CURRENT_CITY:
                    WeatherLog.d(TAG, "UPDATE_FOR_REFRESH_CURRENT_CITY");
                    startUpdateService(intent);
                    mStopHandler.removeMessages(STOP_WEATHER_ANIMATION);
                    mStopHandler.sendEmptyMessageDelayed(STOP_WEATHER_ANIMATION, 30000);
                    break;
                default:
                    WeatherLog.d(TAG, "default");
                    str = Util.getSettingValue(mContentResolver, "currentPos");
                    if (null != str && !str.equals("")){
                        mCurrentCityPosition = getCurrentPosition(str);
                    }
                    updateWidgetView(mCurrentCityPosition, true);
                    break;
                }
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which is why
        // the null-intent branch exists.
        return START_STICKY;
    }

    private void getDataAndPutValue() {
        WeatherLog.i(TAG, "getDataAndPutValue()" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    /**
     * The refresh icon and the progress view swap visibility; the caller must push these views
     * itself.
     */
    private void startRefreshAnimation(RemoteViews mRemoteViews) {
        WeatherLog.d(TAG, "startRefreshAnimation()");
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress, View.VISIBLE);
    }

    private void stopRefreshAnimation(RemoteViews mRemoteViews) {
        WeatherLog.d(TAG, "stopRefreshAnimation()");
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress, View.GONE);
        // Stopping also cancels any pending timeout, so a redraw or a failure status makes the
        // timeout message unnecessary.
        mStopHandler.removeMessages(STOP_WEATHER_ANIMATION);
    }
    
    /**
     * Looks up the engName of the current city, then asks the external update service either to
     * auto-locate or to refresh that named city, depending on the row's auto-location flag.
     * Nothing is sent when the array is null or no name is found. After sending, the spinner is
     * merged into the last pushed layout.
     */
    private void startUpdateService(Intent intent) {
        String idWhere;
        if (mCityIdArray != null) {
            idWhere = "_id='" + mCityIdArray[mCurrentCityPosition] + "'";
            String cityName = Util.getCityName(Weather.SelectedCities.CONTENT_URI,
                    mContentResolver, idWhere, ENGCITYNAME_PRJ, "engName");
            
          WeatherLog.d(TAG, "cityName==" + cityName);
          if (cityName != null){
              // Single quotes are doubled for the SQL literal, so a name like O'Hara becomes
              // 'O''Hara'.
              String whereStr = "engName" + " = " + "'" + cityName.replace("'", "''") + "'";
              boolean isAuto = Util.isAutoLocation(Weather.SelectedCities.CONTENT_URI, mContentResolver, whereStr);
  
              intent.setClassName("com.melrolia.weatherservice", "com.melrolia.weatherservice.service.UpdateService");
  
                android.provider.Settings.Secure.isLocationProviderEnabled(getContentResolver(),LocationManager.NETWORK_PROVIDER);
                Intent sendIntent;
                if (isAuto) {
                    sendIntent = new Intent(
                            "com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
                    sendIntent.putExtra("PackageName", mContext.getPackageName());
                    sendIntent.putExtra("city_name", cityName);
                } else {
                    sendIntent = new Intent(
                            "com.melrolia.action.REFRESH_CURRENT_CITY");
                    sendIntent.putExtra("PackageName", mContext.getPackageName());
                    sendIntent.putExtra("city_name", cityName);
                }
  
                // The request is an explicit intent addressed to the update service's package and
                // class, and carries this package's name and the city name.
                sendIntent.setClassName("com.melrolia.weatherservice",
                        "com.melrolia.weatherservice.service.UpdateService");
                WeatherLog.i(TAG, "refresh action city = " + cityName);
                mContext.startService(sendIntent);
                RemoteViews mRemoteViews = new RemoteViews(
                        mContext.getPackageName(), mPreWidgetLayoutId);
                startRefreshAnimation(mRemoteViews);
                mWidgetManager.partiallyUpdateAppWidget(
                        mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
            } 
        }
    }

    /**
     * Steps forward and wraps: with three cities, position 2 becomes 0. With an empty or null list
     * the position is left unchanged.
     */
    private void switchWeatherCity() {
        int count = 0;
        if (mCityIdArray != null) {
            count = mCityIdArray.length;
        }
        if (count > 0) {
            mCurrentCityPosition ++;
            if (mCurrentCityPosition >= count)
                mCurrentCityPosition = 0;
        }
    }

    // update weather widget
    private void updateWidgetView(int position, boolean switchLayout) {
        Calendar calendar;
        // While no sequence has been read the widget is not touched at all.
        if (mCityIdArray != null) {
            WeatherLog.i(TAG, "updateWidgetView");
            // position must already be in range; only a null or empty entry is replaced below.
            String id = mCityIdArray[position];
            Cursor cursor;
            // A null or empty entry falls back to the first non-empty city id. Position itself must
            // already be within the array.
            for (int i = 0; (null == id || id.equals("")) && i < mCityIdArray.length; i++) {
                id = mCityIdArray[i];
            }
            if (switchLayout) {
                // When switchLayout is true, each redraw alternates between the two layouts in
                // mWidgetLayoutIds, and mPreWidgetLayoutId records the one now pushed. The spinner
                // start, stop and timeout build RemoteViews from mPreWidgetLayoutId, so they must
                // keep that id to reach the layout on screen. Redraws with switchLayout false also
                // stay on it.
                mPreWidgetLayoutId = getWidgetLayoutId();
            }
            RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(),
                    mPreWidgetLayoutId);
            // Selects the stored conditions row for the city, skipping rows with an empty update
            // time; only the first row is used.
            String where = "updateTime" + " != '' AND "
                    + "cityId" + " = '" + id + "'";
            cursor = Util.getConditionCursor(mContentResolver, Weather.Conditions.CONTENT_URI, where);
            if (null != cursor && cursor.moveToFirst()) {
                String location = cursor.getString(Weather.READ_WEATHERVIEW_CITYNAME_INDEX);
                mId = cursor.getString(Weather.READ_WEATHERVIEW_CITYNAME_ID_INDEX);
                WeatherLog.d(TAG, "mId=====" + mId);
                mRemoteViews.setViewVisibility(R.id.cityname_tv, View.VISIBLE);
                
                // Only the text before the first comma is shown, and the stored label "Current
                // city", in any case, is replaced by the localized string.
                String [] str = location.split(",");
                WeatherLog.i(TAG + "xl", "Location = " + str[0]);
                
                if (str[0].equalsIgnoreCase("Current city")) {
                    // show local and current city string.
                    String text = mContext.getResources().getString(R.string.fih_weather_current_city_txt);
                    mRemoteViews.setTextViewText(R.id.cityname_tv, text);
                } else {
                    mRemoteViews.setTextViewText(R.id.cityname_tv, str[0].split(",")[0]);
                }
                mRemoteViews.setFloat(R.id.cityname_tv, "setTextSize", 14);
                
                String condition = cursor
                        .getString(Weather.READ_WEATHERVIEW_CONDITION_INDEX);
                mRemoteViews.setViewVisibility(R.id.condition_tv, View.VISIBLE);
                WeatherLog.i(TAG, "condition = " + condition);
                // The condition string is mapped to a text resource and a background drawable; -1
                // from the icon lookup means no drawable, so the layout's own background stays.
                if (null != condition && !condition.equals("")) {
                    mRemoteViews.setTextViewText(R.id.condition_tv,
                            mContext.getResources().getString(mMappingTable.getWeatherText(mMappingTable.getConditionMapIndex(condition))));
                    WeatherLog.d(TAG, "current time is day");
                    int validCheck = mMappingTable.getFlatWidget4x3Icon(mMappingTable.getConditionMapIndex(condition));
                    WeatherLog.d(TAG, "validCheck==" + validCheck);
                    if (-1 != validCheck) {
                        mRemoteViews.setImageViewResource(R.id.weather_widget_bg, validCheck);
                    }
                } else {
                    // An empty condition shows "N/A" with the no-information background.
                    mRemoteViews.setTextViewText(R.id.condition_tv, "N/A");
                    mRemoteViews.setImageViewResource(R.id.weather_widget_bg,
                            R.drawable.flat_fih_00_widget_4x3_no_info);
                }

                mRemoteViews.setViewVisibility(R.id.acculogoview, View.VISIBLE);
                mRemoteViews.setImageViewResource(R.id.acculogoview,
                        R.drawable.flat_logo_white);

                String uriStr = cursor.getString(Weather.READ_WEATHERVIEW_WEATHER_URL_INDEX);
                // When the row holds a URL, tapping the logo or the current degree opens it with
                // ACTION_VIEW; otherwise those views get no click action here.
                if (null != uriStr && !uriStr.equals("")) {
                    Uri uri = Uri.parse(uriStr);
                    final Intent intentLogo = new Intent(Intent.ACTION_VIEW, uri);
                    final PendingIntent logoPendingIntent = PendingIntent.getActivity(mContext, 0,
                            intentLogo, 0);
                    mRemoteViews.setOnClickPendingIntent(R.id.acculogoview, logoPendingIntent);
                    mRemoteViews.setOnClickPendingIntent(R.id.current_degree, logoPendingIntent);
                } else {
                    WeatherLog.d(TAG, "uri string is null");
                }
                mRemoteViews.setViewVisibility(R.id.update_time_info, View.VISIBLE);

                String updateTime = cursor.getString(Weather.READ_WEATHERVIEW_UPDATETIME_INDEX);
                mRemoteViews.setTextViewText(R.id.update_time_info, Util.getUpdateTime(mContext, updateTime, true));
                
                mRemoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);

                // Fills the current degree and the low-high range from the same row.
                mRemoteViews = setViewDegree(mRemoteViews, cursor, position);

            } else {

                WeatherLog.d(TAG, "show empty view");

                // With no usable row the widget shows the add-city prompt instead of weather data.
                mRemoteViews = showEmptyView(mRemoteViews);
            }
            Util.closeCursor(cursor);
            // Click targets, the date and the spinner state are applied to both the data view and
            // the empty view.
            mRemoteViews = linkButton(mContext, mRemoteViews);
            calendar = Calendar.getInstance();
            mRemoteViews = DateUtility.setDateText(mContext, mRemoteViews, calendar);
            // Every full redraw hides the spinner and cancels the pending timeout.
            stopRefreshAnimation(mRemoteViews);
            if (mRemoteViews != null) {
                // updateAppWidget replaces the whole view for every instance of the provider
                // component.
                mWidgetManager.updateAppWidget(mWidgetComponent, mRemoteViews);
                WeatherLog.d(TAG, "update Remote view");
            }
        }
    }

    /**
     * Returns the layout other than mPreWidgetLayoutId, so successive switching redraws alternate
     * between the two.
     */
    private int getWidgetLayoutId() {
        int nowId;
        WeatherLog.i(TAG, "getWidgetLayoutId()");
        if (mPreWidgetLayoutId == mWidgetLayoutIds[0]) {
            nowId = mWidgetLayoutIds[1];
        } else {
            nowId = mWidgetLayoutIds[0];
        }
        return nowId;
    }

    /**
     * Degrees are converted by Util using the degree-type setting before display. The range is
     * shown as "low-high" with the high part styled: low "12" and high "20" give "12-20",
     * highIndex 2, and the span covers characters 3 to 5, the "20".
     */
    private RemoteViews setViewDegree(RemoteViews remoteviews, Cursor cursor, int index) {
        if (null != cursor && cursor.moveToFirst()) {
            WeatherLog.d(TAG, "setViewDegree" + index);
            remoteviews.setViewVisibility(R.id.current_degree, View.VISIBLE);

            String degree = cursor
                    .getString(Weather.READ_WEATHERVIEW_CURRENTDEGREE_INDEX);
            String currentDegreeNum = Util.getCurrentDegreeNum(mContentResolver, degree);
            String degreeSymbol = Util.getCurrentDegreeSymbol(mContentResolver);

            remoteviews.setTextViewText(R.id.current_degree, currentDegreeNum);
            remoteviews.setTextViewText(R.id.current_degree_symbol, "\u00b0");
            remoteviews.setTextViewText(R.id.current_degree_symbol2, degreeSymbol);

            String highDegree = cursor
                    .getString(Weather.READ_WEATHERVIEW_HIGHDEGREE_INDEX);
            String lowDegree = cursor
                    .getString(Weather.READ_WEATHERVIEW_LOWDEGREE_INDEX);
            WeatherLog.d(TAG, "lowDegree==" + Util.getCurrentDegree(mContentResolver, lowDegree));

            TextAppearanceSpan textDegreeSpan = new TextAppearanceSpan(mContext,
                    R.style.text_high_degree);
            highDegree = Util.getCurrentDegree(mContentResolver, highDegree);
            lowDegree = Util.getCurrentDegree(mContentResolver, lowDegree);
            String textDegree = lowDegree + "-" + highDegree;

            SpannableString spannStr = new SpannableString(textDegree);
            int highIndex = lowDegree.length(); 
            if ((highIndex + 1) <= textDegree.length()) {
                spannStr.setSpan(textDegreeSpan, highIndex + 1, textDegree.length(),
                        0);
                remoteviews.setViewVisibility(R.id.lowhigh_degree, View.VISIBLE);
                remoteviews.setTextViewText(R.id.lowhigh_degree, spannStr);
                remoteviews.setViewVisibility(R.id.lowhigh_degree2, View.GONE);
            }
        }
        // The cursor is closed here, after the last read from it.
        Util.closeCursor(cursor);
        return remoteviews;
    }

    /**
     * Hides the weather fields, the refresh icon and the spinner, and shows the add-city prompt in
     * a smaller text size.
     */
    private RemoteViews showEmptyView(RemoteViews mRemoteViews) {
        WeatherLog.i(TAG, "showEmptyView()");
        mRemoteViews.setViewVisibility(R.id.cityname_tv, View.VISIBLE);

        mRemoteViews.setTextViewText(R.id.cityname_tv, mContext.getResources().getString(
                R.string.fih_weather_add_city_indicator_txt));
        mRemoteViews.setFloat(R.id.cityname_tv, "setTextSize", 12);
        mRemoteViews.setViewVisibility(R.id.condition_tv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.lowhigh_degree, View.GONE);
        mRemoteViews.setViewVisibility(R.id.current_degree, View.GONE);

        mRemoteViews.setViewVisibility(R.id.update_time_info, View.VISIBLE);
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress,
                View.GONE);

        return mRemoteViews;
    }

    /**
     * Attaches the four click targets, each a broadcast to NewWidgetProvider: weather area, clock,
     * city name and refresh. It also stores the current city id as 'currentPos' on every redraw,
     * so the saved position follows the widget.
     */
    private RemoteViews linkButton(Context context, RemoteViews remoteviews) {
        PendingIntent stPendingIntent;
        // Click on the weather area
        Intent intent = new Intent(WIDGET_PRESS_ACTION);
        // Each press intent is addressed to this widget's own provider, so the other widget's
        // provider neither acts on it nor, for this one, replaces its extras.
        intent.setClass(context, NewWidgetProvider.class);
        intent.putExtra(KEY_SELECTED_WIDGET_POSITION, mCurrentCityPosition);
        intent.putExtra(KEY_CITY_ID, mId);
        WeatherLog.d(TAG, "selected position=" + mCurrentCityPosition);
        
        // Indexes the array directly; this is reached only from updateWidgetView after its null
        // check.
        String str = mCityIdArray[mCurrentCityPosition];
        if (null != str && !str.equals("")){
            String where = "settingKey = 'currentPos'";
            Util.updateSettingValue(Weather.Settings.CONTENT_URI, mContentResolver, str, where);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of the existing pending intent, so a press
        // always carries the latest position and city id.
        stPendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        remoteviews.setOnClickPendingIntent(R.id.weather_layout, stPendingIntent);

        // Click to start Clock
        final Intent intentAlarm = new Intent(WIDGET_PRESS_ALARM_ACTION);
        intentAlarm.setClass(context, NewWidgetProvider.class);
        final PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(mContext, 0, intentAlarm, 0);
        remoteviews.setOnClickPendingIntent(R.id.clock_layout, alarmPendingIntent);

        // city name
        int count = 0;
        if (mCityIdArray != null) {
            count = mCityIdArray.length;
        }
        // Tapping the city name switches to the next city when the first entry is a real id; an
        // empty first entry, as from an empty sequence setting, makes it open the add-city action
        // instead.
        if (count > 0 && !mCityIdArray[0].equals("")) {
            Intent intentSwitchCity = new Intent(WIDGET_PRESS_SWITCH_CITY_ACTION);
            intentSwitchCity.setClass(context, NewWidgetProvider.class);
            WeatherLog.d(TAG, "Pos---" + mCurrentCityPosition);
            PendingIntent switchPendingIntent = PendingIntent.getBroadcast(mContext, 0, intentSwitchCity, 0);
            remoteviews.setOnClickPendingIntent(R.id.cityname_tv, switchPendingIntent);
        } else {
            WeatherLog.d(TAG, "add a city");
            Intent  intentAddCity = new Intent(WIDGET_PRESS_ADD_CITY_ACTION);
            intentAddCity.setClass(context, NewWidgetProvider.class);
            PendingIntent addPendingIntent = PendingIntent.getBroadcast(mContext, 0, intentAddCity, 0);
            remoteviews.setOnClickPendingIntent(R.id.cityname_tv, addPendingIntent);
        }

        // The refresh tap comes back to the provider as a broadcast.
        Intent refreshIntent = new Intent(WIDGET_REFRESH_CURRENT_CITY_ACTION);
        refreshIntent.setClass(context, NewWidgetProvider.class);
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(mContext, 0, refreshIntent, 0);
        remoteviews.setOnClickPendingIntent(R.id.refresh_iv, refreshPendingIntent);

        return remoteviews;
    }
    
    
}
