/*
 * Runs as a foreground service that draws the flat weather widget for one city chosen from the
 * comma-separated citySequence setting, reading that city's row from the conditions table into
 * RemoteViews. Redraws are triggered by start commands, the app's time and status broadcasts, and
 * content observers on system settings, the degree type and the city sequence. Shared state is the
 * city id array, the current position into it, the id of the last drawn city and the layout used
 * by the last full redraw. onCreate must run first, since every path uses the context, widget
 * manager and resolver it sets. A refresh request is forwarded to an external update service, and
 * a progress spinner stays until a status broadcast, a redraw or a 30-second timeout hides it.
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
import com.melrolia.weather.widget.FlatWidgetProvider;

import java.util.Calendar;

public class FlatWidgetService extends Service {
    private final static String TAG = "FlatWidgetService";
    public static final String WIDGET_PRESS_ACTION = "android.weather.action.WIDGET_PRESS";
    public static final String WIDGET_PRESS_ADD_CITY_ACTION = "android.weather.action.WIDGET_PRESS_ADD_CITY";
    /**
     * Notification id passed to startForeground; only one notification is posted under it.
     */
    private static final int WEATHER_SERVICE_STATUS = 1000;
    public static final String WIDGET_PRESS_ALARM_ACTION = "android.weather.action.ALARM_ACTION";
    private Context mContext = null;
    private ContentResolver mContentResolver = null;
    private final Handler mHandler = new Handler();
    /**
     * Index into mCityIdArray of the city shown; switchWeatherCity wraps it and getPositionById
     * falls back to 0, so it stays within the array when the array does not shrink.
     */
    private int mCurrentCityPosition = 0;
    /**
     * Id of the city in the last drawn conditions row; used to re-find that city's new position
     * after the sequence changes, and sent with the widget press intent.
     */
    private String mId;
    private AppWidgetManager mWidgetManager;
    private ComponentName mWidgetComponent;
    /**
     * The two alternating layouts; mPreWidgetLayoutId holds the one drawn last, and every partial
     * update is built on it so it matches the views on screen.
     */
    private int[] mWidgetLayoutIds;
    private int mPreWidgetLayoutId;
    public static final String KEY_SELECTED_WIDGET_POSITION = "selectedcityposition";
    public static final String KEY_CITY_ID = "selectedid";
    public static final String WIDGET_REFRESH_CURRENT_CITY_ACTION = "com.melrolia.weather.REFRESH_ACTION";
    public static final String WIDGET_PRESS_SWITCH_CITY_ACTION = "android.weather.action.SWITCH_CITY_ACTION";
    public static final String WIDGET_SCREEN_ON_ACTION = "android.intent.action.SCREEN_ON";
    public static final String WIDGET_SCREEN_OFF_ACTION = "android.intent.action.SCREEN_OFF";
    public static final String WIDGET_USER_CLEAR_DATA_ACTION = "android.intent.action.USER_DATA_CLEAR_UPDATE";
    /**
     * Extra read in onStartCommand; 1 switches city, 2 refreshes, and a missing extra reads as -1
     * and takes the default redraw path.
     */
    public static final String KEY_UPDATE_WIDGET = "WIDGET_UPDATE";
    public static final int UPDATE_FOR_ON_CLICK_WEATHER_SWITCH = 1;
    public static final int UPDATE_FOR_REFRESH_CURRENT_CITY = 2;
    private Toast mToast;
    /**
     * Result of splitting citySequence; stays null until a non-null sequence is read, and while
     * null updateWidgetView draws nothing.
     */
    private String[] mCityIdArray;
    private MappingTable mMappingTable;
    private ContentObserver mFormatChangeObserver;
    /**
     * Projection for the English city name lookup in startUpdateService.
     */
    public static String[] ENGCITYNAME_PRJ = {"engName"};
    public final static String QUERY_WHERE = "updateTime!=''";
    /**
     * Redraws the current city with a layout switch when its watched content changes.
     */
    private ContentObserver mUpdateSuccessObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "update success observer");
            notifyDataChanged();
        }
    };
    /**
     * Builds a partial update on the layout now shown that only swaps the spinner back to the
     * refresh icon, applied to every widget instance of the provider.
     */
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
     * A reordered or edited sequence is handled like a degree type change: the array is re-read
     * and the shown city is found again by id.
     */
    private ContentObserver mCitySequencyChangedObserver = new ContentObserver(
            new Handler()) {
        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "city sequency changed");
            notifyDegreeTypeChanged();
        }
    };
    /**
     * Message sent 30 seconds after a refresh request; if nothing has hidden the spinner by then,
     * the handler hides it.
     */
    private static final int STOP_WEATHER_ANIMATION = 101;
    /**
     * Created on the thread that builds the service, so the timeout runs on that thread's looper
     * alongside the other callbacks.
     */
    private Handler mStopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case STOP_WEATHER_ANIMATION:
                RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
                stopRefreshAnimation(mRemoteViews);
                mWidgetManager.partiallyUpdateAppWidget(
                        mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
                break;
            default:
                break;
            }
        }
    };

    /**
     * Synchronized with notifyDegreeTypeChanged so a redraw never interleaves with a re-read of
     * the city array and position.
     */
    private synchronized void notifyDataChanged() {
        WeatherLog.d(TAG, "WeatherView Change-->" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    /**
     * Keeps the old array if the setting is null. With several cities the position follows mId:
     * old sequence "3,7,9" showing "7" at 1, new sequence "7,9,3" gives position 0. An id no
     * longer present yields 0.
     */
    private synchronized void notifyDegreeTypeChanged() {
        String str = Util.getSettingValue(mContentResolver, "citySequence");
        WeatherLog.d(TAG, "Degree type changed" + str);
        if (str != null) {
            mCityIdArray = str.split(",");
            WeatherLog.d(TAG, "length----" + mCityIdArray.length + ","
                    + mCurrentCityPosition + "mId" + mId);
        }
        if (mCityIdArray != null && mCityIdArray.length == 1) {
            mCurrentCityPosition = 0;
        } else {
            if (mId != null) {
                mCurrentCityPosition = getPositionById(mId);
            } else {
                mCurrentCityPosition = 0;
            }
        }

        WeatherLog.d(TAG, "mCurrentCityPosition--" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    /**
     * Returns the last index whose entry equals id, or 0 when nothing matches or the array is
     * null; for "4,8,8" and id "8" it returns 2. id must not be null.
     */
    private int getPositionById(String id) {
        int index = 0;
        int num = 0;
        if (null != mCityIdArray) {
            num = mCityIdArray.length;
        }
        for (int i = 0; i < num; i++) {
            if (id.equals(mCityIdArray[i])) index = i;
        }
        return index;
    }

    /**
     * Reuses one Toast, so a new message replaces the current one instead of queuing behind it.
     */
    private void showToast(int stringId) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, stringId, Toast.LENGTH_SHORT);
        } else {
            mToast.setDuration(Toast.LENGTH_SHORT);
            mToast.setText(stringId);
        }
        mToast.show();
    }

    /**
     * Redraws without switching layout, and catches any exception so a failure on a clock tick is
     * only logged.
     */
    private Runnable mRefreshWidget = new Runnable() {
        @Override
        public void run() {
            WeatherLog.d(TAG, "mRefreshWidget Runnable");
            try {
                updateWidgetView(mCurrentCityPosition, false);
            } catch (Exception e) {
                WeatherLog.e(TAG,
                        "update clock happen exception" + e.getMessage());
            }
        }
    };

    /**
     * Removing the pending run before posting merges a burst of triggers into a single redraw.
     */
    private void refreshWidget() {
        mHandler.removeCallbacks(mRefreshWidget);
        mHandler.post(mRefreshWidget);
    }

    /**
     * Registered for all of Settings.System with descendants, so a change to any system setting
     * leads to one redraw on the current layout.
     */
    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            refreshWidget();
        }
    }

    private ContentObserver mDegreeTypeChangedObserver = new ContentObserver(
            new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        public void onChange(boolean selfChange) {
            WeatherLog.d(TAG, "mSettingObserver");
            notifyDegreeTypeChanged();
        }
    };

    /**
     * Tick and time zone broadcasts go through the merged redraw on the current layout; a time
     * change redraws at once with a layout switch; status broadcasts settle a refresh request.
     */
    private final BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            WeatherLog.d(TAG, "ClockWidgetService :: action = " + action);
            if (action.equals("com.melrolia.weather.action.TIME_TICK")
                    || action.equals("com.melrolia.weather.action.TIMEZONE_CHANGED")) {
                refreshWidget();
            } else if (action.equals("com.melrolia.weather.action.TIME_CHANGED")) {
                WeatherLog.d(TAG, "Time changed");
                updateWidgetView(mCurrentCityPosition, true);
            } else if (action.equals("com.melrolia.weather.action.UPDATE_STATUS")) {
                Bundle mBundle = intent.getExtras();
                if (mBundle.containsKey("status")) {
                    int status = mBundle.getInt("status");
                    SharedPreferences sharedprefer = context.getSharedPreferences("data", MODE_PRIVATE);
                    // Flag in the "data" preferences marking a refresh the user asked for; it is
                    // cleared on every grouped status so the next result is judged on its own.
                    boolean userupdate = sharedprefer.getBoolean("userupdate", false);
                    WeatherLog.d(TAG, "User update is " + userupdate);
                    switch (status) {
                    // Statuses 11, 12, 21 and 31 take the success path: clear the flag and redraw,
                    // which also hides the spinner.
                    case 21:
                    case 31:
                    case 11:
                    case 12: {
                        WeatherLog.d(TAG, "xxxxupdate success observer");

                        SharedPreferences.Editor sharedataedit = context.getSharedPreferences("data",
                                MODE_PRIVATE).edit();
                        sharedataedit.putBoolean("userupdate", false);
                        sharedataedit.commit();
                        notifyDataChanged();
                        break;
                    }
                    // Statuses 0, 10, 20 and 30 take the failure path: the spinner is hidden at
                    // once, and a toast is shown only when the user flag was set, with 20 and 30
                    // sharing one message.
                    case 0: case 10: case 20: case 30: {
                        WeatherLog.d(TAG, "xxxxxupdate fail observer");
                        RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
                        stopRefreshAnimation(mRemoteViews);
                        mWidgetManager.partiallyUpdateAppWidget(
                                mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
                        if (userupdate) {
                            SharedPreferences.Editor sharedataedit = context.getSharedPreferences("data",
                                    MODE_PRIVATE).edit();
                            sharedataedit.putBoolean("userupdate", false);
                            sharedataedit.commit();
                            switch (status) {
                            case 0:
                                showToast(R.string.fih_weather_search_gps_closed_txt);
                                break;
                            case 10:
                                showToast(R.string.fih_weather_search_currentcity_fail_txt);
                                break;
                            case 20:
                            case 30:
                                showToast(R.string.fih_weather_update_fail);
                                break;
                            }
                        }
                        break;
                    }
                    }
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // The notification opens the system app-details screen for the package.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", "com.melrolia.weather", null));
        PendingIntent pending = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification status = new Notification.Builder(mContext).
                setSmallIcon(R.drawable.fih_widget_weather_nf).
                setContentTitle(getText(R.string.weather_notification_content_title)).
                setContentText(getText(R.string.weather_notification_content_text)).
                setContentIntent(pending).
                build();
        // Marks the notification as belonging to a foreground service before startForeground posts
        // it.
        status.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(WEATHER_SERVICE_STATUS, status);

        // Picks the condition table used to turn condition codes into text and background
        // drawables.
        mMappingTable = getMappingTable(mContext);
        mWidgetManager = AppWidgetManager.getInstance(mContext);
        mWidgetLayoutIds = new int[] {
            R.layout.flat_widget_item, R.layout.flat_widget_item2
        };
        // Starting on the first layout makes the first full redraw use the second one.
        mPreWidgetLayoutId = mWidgetLayoutIds[0];
        mWidgetComponent = new ComponentName(mContext,
                FlatWidgetProvider.class);
        mContentResolver = mContext.getContentResolver();

        // A null setting leaves the array null, so nothing is drawn until a later read finds a
        // sequence.
        String str = Util.getSettingValue(mContentResolver,
                "citySequence");
        WeatherLog.d(TAG, "sharpWidgetService,str--->" + str);
        if (str != null) {
            mCityIdArray = str.split(",");
        }
        // Receivers and observers are registered last, since their callbacks use every field set
        // above.
        registerTimeChangeReceiver();
        // Must be created before registerChangedObserver, which registers it.
        mFormatChangeObserver = new FormatChangeObserver();
        registerChangedObserver();
    }

    /**
     * Uses the Accu table when Util.isHasGMS reports true and the Sina table otherwise; assigns
     * the field as well as returning it.
     */
    private MappingTable getMappingTable(Context cxt) {
        if(Util.isHasGMS(cxt)){
            mMappingTable = new AccuMappingTable();
        }else{
            mMappingTable = new SinaMappingTable(mContext);
        }
        return mMappingTable;
    }

    /**
     * notifyForDescendants is true, so changes to any uri under these three also fire.
     */
    private void registerChangedObserver() {
        mContentResolver.registerContentObserver(Settings.System.CONTENT_URI,
                true, mFormatChangeObserver);
        mContentResolver.registerContentObserver(
                Weather.Settings.DEGREETYPE_CHANGED_URI, true,
                mDegreeTypeChangedObserver);
        mContentResolver.registerContentObserver(
                Weather.Settings.CITYSEQUENCY_CHANGED_URI, true,
                mCitySequencyChangedObserver);
    }

    /**
     * Listens for the app's own time and status actions rather than the platform's.
     */
    private void registerTimeChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.melrolia.weather.action.TIME_TICK");
        filter.addAction("com.melrolia.weather.action.TIME_CHANGED");
        filter.addAction("com.melrolia.weather.action.TIMEZONE_CHANGED");
        filter.addAction("com.melrolia.weather.action.UPDATE_STATUS");
        registerReceiver(mIntentReceiver, filter);
    }

    /**
     * After unregistering, stores the shown city id under currentPos so a restarted service with a
     * null intent reopens on it; a null array or a stale position throws inside the try and is
     * only logged.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mIntentReceiver);
        mContentResolver.unregisterContentObserver(mFormatChangeObserver);
        mContentResolver.unregisterContentObserver(mDegreeTypeChangedObserver);
        mContentResolver.unregisterContentObserver(mCitySequencyChangedObserver);
        try {
            String cityId = mCityIdArray[mCurrentCityPosition];
            if (cityId != null && !cityId.equals("")) {
                String whereStr = "settingKey = 'currentPos'";

                Util.updateSettingValue(Weather.Settings.CONTENT_URI,
                        mContentResolver, cityId, whereStr);
            }
        } catch (Exception e) {
            WeatherLog.e(TAG, "onDestroy error error");
        }
    }

    /**
     * Same search as getPositionById, with the result logged.
     */
    private int getCurrentPosition(String id) {
        int index = 0;
        int num = 0;
        if (null != mCityIdArray) {
            num = mCityIdArray.length;
        }
        for (int i = 0; i < num; i++) {
            if (id.equals(mCityIdArray[i])) index = i;
        }
        WeatherLog.d(TAG, "index=" + index);
        return index;
    }

    /**
     * START_STICKY makes the system restart the service with a null intent, and that case restores
     * the position from currentPos and redraws with a layout switch.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            WeatherLog.d(TAG, "intent == null ");
            String currentpos = Util.getSettingValue(mContentResolver,
                    "currentPos");
            if (currentpos != null && !currentpos.equals("")) {
                mCurrentCityPosition = getCurrentPosition(currentpos);
            }
            updateWidgetView(mCurrentCityPosition, true);
        } else {
            String action = intent.getAction();
            WeatherLog.i(TAG, "onStartCommand() action=" + action);
            if (TextUtils.equals(action, AppWidgetManager.ACTION_APPWIDGET_UPDATE)) {
                getDataAndPutValue();
            } else {
                // Extras other than 1 and 2, including none, fall to the default branch, which
                // does the same restore and redraw as the null intent.
                int state = intent.getIntExtra(KEY_UPDATE_WIDGET, -1);
                switch (state) {
                case UPDATE_FOR_ON_CLICK_WEATHER_SWITCH:
                    WeatherLog
                            .d(TAG, "UPDATE_FOR_ON_CLICK_WEATHER_SWITCH");
                    // Advance first so the redraw shows the next city.
                    switchWeatherCity();
                    updateWidgetView(mCurrentCityPosition, true);
                    WeatherLog.d(TAG, "switchCity informatyion");
                    break;
                case UPDATE_FOR_REFRESH_CURRENT_CITY:
                    WeatherLog.d(TAG,
                            "UPDATE_FOR_REFRESH_CURRENT_CITY");
                    startUpdateService(intent);
                    // Clearing any earlier timeout keeps only one pending, so the 30 seconds count
                    // from the newest request.
                    mStopHandler.removeMessages(STOP_WEATHER_ANIMATION);
                    mStopHandler.sendEmptyMessageDelayed(STOP_WEATHER_ANIMATION, 30 * 1000);
                    break;
                default:
                    WeatherLog.d(TAG, "default");
                    String currentpos = Util.getSettingValue(mContentResolver,
                            "currentPos");
                    if (currentpos != null && !currentpos.equals("")) {
                        mCurrentCityPosition = getCurrentPosition(currentpos);
                    }
                    updateWidgetView(mCurrentCityPosition, true);
                    break;
                }
            }
        }
        return START_STICKY;
    }

    /**
     * Redraws the current city with a layout switch on a widget update broadcast.
     */
    private void getDataAndPutValue() {
        WeatherLog.i(TAG,
                "getDataAndPutValue()" + mCurrentCityPosition);
        updateWidgetView(mCurrentCityPosition, true);
    }

    /**
     * Swaps the refresh icon for the progress view; the caller applies it as a partial update.
     */
    private void startRefreshAnimation(RemoteViews mRemoteViews) {
        WeatherLog.d(TAG, "startRefreshAnimation()");
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress, View.VISIBLE);
    }

    /**
     * Reverses startRefreshAnimation and cancels the pending timeout, so any redraw also ends the
     * 30-second wait.
     */
    private void stopRefreshAnimation(RemoteViews mRemoteViews) {
        WeatherLog.d(TAG, "stopRefreshAnimation()");
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress, View.GONE);
        mStopHandler.removeMessages(STOP_WEATHER_ANIMATION);
    }

    /**
     * Looks up the English name of the city at the current position and sends it to the external
     * UpdateService, then shows the spinner. Stops silently when the name is null. The position
     * must be within the array.
     */
    private void startUpdateService(Intent intent) {
        if (mCityIdArray != null) {
            String whereStr = "_id='" + mCityIdArray[mCurrentCityPosition] + "'";
            String cityName = Util.getCityName(
                    Weather.SelectedCities.CONTENT_URI, mContentResolver,
                    whereStr, ENGCITYNAME_PRJ, "engName");
            WeatherLog.d(TAG, "cityName==" + cityName);
            if (cityName == null) {
                return;
            }
            // Single quotes are doubled for the SQL literal, so "Xi'an" becomes 'Xi''an'.
            whereStr = "engName = '"
                    + cityName.replace("'", "''") + "'";
            boolean isAutoLocation = Util.isAutoLocation(
                    Weather.SelectedCities.CONTENT_URI, mContentResolver,
                    whereStr);

            intent.setClassName("com.melrolia.weatherservice",
                    "com.melrolia.weatherservice.service.UpdateService");
            Settings.Secure.isLocationProviderEnabled(getContentResolver(), "network");
            Intent aintent = null;
            // Cities flagged as auto-located get the search-current-city action; others get the
            // plain refresh action.
            if (isAutoLocation) {
                aintent = new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
                aintent.putExtra("PackageName", mContext.getPackageName());
                aintent.putExtra("city_name", cityName);
            } else {
                // manually refresh just this city.
                aintent = new Intent("com.melrolia.action.REFRESH_CURRENT_CITY");
                aintent.putExtra("PackageName", mContext.getPackageName());
                aintent.putExtra("city_name", cityName);
            }
            // Explicit class in the other package, so only that service receives the request.
            aintent.setClassName("com.melrolia.weatherservice",
                    "com.melrolia.weatherservice.service.UpdateService");

            WeatherLog.i(TAG, "refresh action city = " + cityName);
            mContext.startService(aintent);
            // Partial update on the layout now shown, so only the spinner changes.
            RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
            startRefreshAnimation(mRemoteViews);
            mWidgetManager.partiallyUpdateAppWidget(
                    mWidgetManager.getAppWidgetIds(mWidgetComponent), mRemoteViews);
        }

    }

    /**
     * Steps to the next city and wraps to 0 past the end: with 3 cities, 2 becomes 0. With no
     * cities the position is unchanged.
     */
    private void switchWeatherCity() {

        int num = 0;
        if (null != mCityIdArray) {
            num = mCityIdArray.length;
        }
        if (num > 0) {
            mCurrentCityPosition++;
            if (mCurrentCityPosition >= num) mCurrentCityPosition = 0;
        }
    }

    /**
     * Started only, never bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    
    /**
     * Rebuilds the whole widget for the city at index in mCityIdArray. If the array is null,
     * nothing happens. Otherwise index must lie within the array. When switchLayout is false, the
     * layout of the previous redraw is reused. Partial updates elsewhere also build on
     * mPreWidgetLayoutId, so they target the layout currently shown.
     */
    private void updateWidgetView(int index, boolean switchLayout) {
        if (null == mCityIdArray) return;
        WeatherLog.i(TAG, "updateWidgetView");
        String id = mCityIdArray[index];
        // An empty slot, as from a sequence string like ",5", falls back to the first city in the
        // sequence, here 5.
        for (int i = 0; (id == null || id.equals("")) && i < mCityIdArray.length; i++) id = mCityIdArray[i];
        if (switchLayout) {
            mPreWidgetLayoutId = getWidgetLayoutId();
        }
        RemoteViews mRemoteViews = new RemoteViews(mContext.getPackageName(), mPreWidgetLayoutId);
        // Only rows with a non-empty updateTime count; a city without one is drawn as the empty
        // add-city view.
        String where = "updateTime != '' AND cityId = '" + id + "'";
        Cursor cursor = Util.getConditionCursor(mContentResolver,
                Weather.Conditions.CONTENT_URI, where);
        if (cursor != null && cursor.moveToFirst()) {
            String location = cursor.getString(Weather.READ_WEATHERVIEW_CITYNAME_INDEX);
            // Recorded before linkButton runs so the press intent carries the city just drawn.
            mId = cursor.getString(Weather.READ_WEATHERVIEW_CITYNAME_ID_INDEX);
            WeatherLog.d(TAG, "mId=====" + mId);
            /* Set city name */
            mRemoteViews.setViewVisibility(R.id.cityname_tv, View.VISIBLE);
            // Shows the part before the first comma; the literal "Current city" is replaced by the
            // localized label.
            String[] citys = location.split(",");
            WeatherLog.i(TAG + "xl", "Location = " + citys[0]);
            if (citys[0].equalsIgnoreCase("Current city")) {
                String currentCity = mContext.getResources().getString(
                        R.string.fih_weather_current_city_txt);
                mRemoteViews.setTextViewText(R.id.cityname_tv, currentCity);
            } else {
                mRemoteViews.setTextViewText(R.id.cityname_tv,
                        citys[0].split(",")[0]);
            }
            mRemoteViews.setFloat(R.id.cityname_tv, "setTextSize", 14.0f);
            /* Set condition name */
            String cid = cursor.getString(Weather.READ_WEATHERVIEW_CONDITION_INDEX);
            mRemoteViews.setViewVisibility(R.id.condition_tv, View.VISIBLE);
            WeatherLog.i(TAG, "condition = " + cid);
            // The code is mapped to an index, then to a text resource and a background; a
            // background of -1 leaves the layout's default.
            if (cid != null && !cid.equals("")) {
                mRemoteViews.setTextViewText(R.id.condition_tv, mContext.getResources()
                        .getString(mMappingTable.getWeatherText(mMappingTable.getConditionMapIndex(cid))));
                WeatherLog.d(TAG, "current time is day");
                int validCheck = mMappingTable.getFlatWidget4x2Icon(mMappingTable.getConditionMapIndex(cid));
                WeatherLog.d(TAG, "validCheck==" + validCheck);
                if (validCheck != -1) {
                    mRemoteViews.setImageViewResource(R.id.weather_widget_bg, validCheck);
                }
            } else {
                mRemoteViews.setTextViewText(R.id.condition_tv, "N/A");
                mRemoteViews.setImageViewResource(R.id.weather_widget_bg, R.drawable.flat_fih_00_widget_no_info);
            }
            mRemoteViews.setViewVisibility(R.id.acculogoview, View.VISIBLE);
            mRemoteViews.setImageViewResource(R.id.acculogoview, R.drawable.flat_logo_white);
            // When the row has a URL, tapping the logo or the current degree opens it with
            // ACTION_VIEW.
            String logoUri = cursor.getString(Weather.READ_WEATHERVIEW_WEATHER_URL_INDEX);
            if (logoUri != null && !logoUri.equals("")) {
                Uri uri = Uri.parse(logoUri);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext,
                        0, intent, 0);
                mRemoteViews.setOnClickPendingIntent(R.id.acculogoview, pendingIntent);
                mRemoteViews.setOnClickPendingIntent(R.id.current_degree, pendingIntent);
            }else{
                WeatherLog.d(TAG, "uri string is null");
            }

            /* Set update time */
            mRemoteViews.setViewVisibility(R.id.update_time_info, View.VISIBLE);
            String updateTime = cursor.getString(Weather.READ_WEATHERVIEW_UPDATETIME_INDEX);
            mRemoteViews.setTextViewText(R.id.update_time_info, Util.getUpdateTime(mContext, updateTime, true));
            mRemoteViews.setViewVisibility(R.id.refresh_iv, View.VISIBLE);
            // setViewDegree moves to the first row again, so the cursor position left by the reads
            // above does not matter.
            mRemoteViews = setViewDegree(mRemoteViews, cursor, index);

        } else {
            WeatherLog.d(TAG, "show empty view");
            mRemoteViews = showEmptyView(mRemoteViews);
        }
        Util.closeCursor(cursor);
        // relink button
        mRemoteViews = linkButton(mContext, mRemoteViews);
        // Set current date
        Calendar c = Calendar.getInstance();
        mRemoteViews = DateUtility.setDateText(mContext, mRemoteViews, c);
        // hide refresh wheel
        stopRefreshAnimation(mRemoteViews);

        // Update widget view
        if (null != mRemoteViews) {
            // Updating by component replaces the views of every instance of the provider.
            mWidgetManager.updateAppWidget(mWidgetComponent, mRemoteViews);
            WeatherLog.d(TAG, "update Remote view");
        }
    }

    

    /**
     * Alternates between the two layouts. Each full redraw (switchLayout true) uses the layout not
     * used by the previous full redraw. Because mPreWidgetLayoutId starts as the first entry, the
     * first full redraw uses flat_widget_item2.
     */
    private int getWidgetLayoutId() {
        WeatherLog.i(TAG, "getWidgetLayoutId()");
        int nowId;
        if (mPreWidgetLayoutId == mWidgetLayoutIds[0]) {
            nowId = mWidgetLayoutIds[1];
        } else {
            nowId = mWidgetLayoutIds[0];
        }
        return nowId;
    }

    /**
     * Returns the views unchanged when the cursor is null or empty, and closes the cursor in both
     * cases.
     */
    private RemoteViews setViewDegree(RemoteViews mRemoteViews, Cursor cursor,
            int index) {
        if (null == cursor || !cursor.moveToFirst()) {
            Util.closeCursor(cursor);
            return mRemoteViews;
        }
        WeatherLog.d(TAG, "setViewDegree" + index);
        mRemoteViews.setViewVisibility(R.id.current_degree, View.VISIBLE);
        // Set current degree
        String currentDegree = cursor.getString(Weather.READ_WEATHERVIEW_CURRENTDEGREE_INDEX);
        // The raw degree from the row goes through Util before display, and the unit symbol is
        // read through the resolver.
        currentDegree = Util.getCurrentDegreeNum(mContentResolver, currentDegree);
        String symbol = Util.getCurrentDegreeSymbol(mContentResolver);
        mRemoteViews.setTextViewText(R.id.current_degree, currentDegree);
        mRemoteViews.setTextViewText(R.id.current_degree_symbol, "°");
        mRemoteViews.setTextViewText(R.id.current_degree_symbol2, symbol);

        String highDegree = cursor.getString(Weather.READ_WEATHERVIEW_HIGHDEGREE_INDEX);
        String lowDegree = cursor.getString(Weather.READ_WEATHERVIEW_LOWDEGREE_INDEX);
        WeatherLog.d(TAG, "lowDegree==" +
                Util.getCurrentDegree(mContentResolver, lowDegree));

        // Set big text appearance
        TextAppearanceSpan tas = new TextAppearanceSpan(mContext,
                R.style.flat_text_high_degree);

        highDegree = Util.getCurrentDegree(mContentResolver, highDegree);
        lowDegree = Util.getCurrentDegree(mContentResolver, lowDegree);
        // For low "12" and high "20" the text is "12-20"; start is 2 and the span covers 3 to 5,
        // so only "20" gets the high-degree style.
        String str = lowDegree + "-" + highDegree;
        SpannableString spannStr = new SpannableString(str);
        // Set big text appearance of high degree
        int start = lowDegree.length();
        if (start + 1 <= str.length()) {
            spannStr.setSpan(tas, start + 1, str.length(), 0);

            mRemoteViews.setViewVisibility(R.id.lowhigh_degree, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.lowhigh_degree, spannStr);
            // The second range view is hidden whenever the first is shown.
            mRemoteViews.setViewVisibility(R.id.lowhigh_degree2, View.GONE);

        }
        Util.closeCursor(cursor);
        return mRemoteViews;
    }

    /**
     * Replaces the content with an add-city prompt at 12 points instead of 14 and hides the
     * condition, temperatures, refresh icon and spinner; the update time view stays visible.
     */
    private RemoteViews showEmptyView(RemoteViews mRemoteViews) {
        WeatherLog.i(TAG, "showEmptyView()");
        /* Set text */
        mRemoteViews.setViewVisibility(R.id.cityname_tv, View.VISIBLE);
        mRemoteViews.setTextViewText(R.id.cityname_tv, mContext.getResources()
                .getString(R.string.fih_weather_add_city_indicator_txt));
        mRemoteViews.setFloat(R.id.cityname_tv, "setTextSize", 12.0f);
        mRemoteViews.setViewVisibility(R.id.condition_tv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.lowhigh_degree, View.GONE);
        mRemoteViews.setViewVisibility(R.id.current_degree, View.GONE);

        /* Show update time */
        mRemoteViews.setViewVisibility(R.id.update_time_info, View.VISIBLE);

        /* Hide elements */
        mRemoteViews.setViewVisibility(R.id.refresh_iv, View.GONE);
        mRemoteViews.setViewVisibility(R.id.weather_reloading_progress,
                View.GONE);

        return mRemoteViews;
    }

    /**
     * Rebuilds all click targets and also writes the shown city id to currentPos on each redraw,
     * so a restart reopens on it.
     */
    private RemoteViews linkButton(Context context, RemoteViews mRemoteViews) {
        Intent intent = new Intent(WIDGET_PRESS_ACTION);
        // Each press intent is addressed to this widget's own provider, so the other widget's
        // provider neither acts on it nor, for this one, replaces its extras.
        intent.setClass(context, FlatWidgetProvider.class);
        intent.putExtra(KEY_SELECTED_WIDGET_POSITION, mCurrentCityPosition);
        intent.putExtra(KEY_CITY_ID, mId);
        WeatherLog
                .d(TAG, "selected position=" + mCurrentCityPosition);
        String id = mCityIdArray[mCurrentCityPosition];
        if (id != null && !id.equals("")) {
            String whereStr = "settingKey = 'currentPos'";

            Util.updateSettingValue(Weather.Settings.CONTENT_URI,
                    mContentResolver, id, whereStr);
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so the
        // position and id match this redraw.
        PendingIntent stPendingIntent = PendingIntent.getBroadcast(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mRemoteViews.setOnClickPendingIntent(R.id.weather_layout, stPendingIntent);

        // Press clock area
        Intent ALARM_intent = new Intent(WIDGET_PRESS_ALARM_ACTION);
        ALARM_intent.setClass(context, FlatWidgetProvider.class);
        PendingIntent ALARM_pendingIntent = PendingIntent
                .getBroadcast(mContext, 0, ALARM_intent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.clock_layout, ALARM_pendingIntent);

        int num = 0;
        if (null != mCityIdArray) {
            num = mCityIdArray.length;
        }
        // A non-empty first entry means at least one city exists, so tapping the name switches
        // city; otherwise it asks to add one.
        if (num > 0 && !mCityIdArray[0].equals("")) {
            Intent LOCATION_intent = new Intent(WIDGET_PRESS_SWITCH_CITY_ACTION);
            LOCATION_intent.setClass(context, FlatWidgetProvider.class);
            WeatherLog.d(TAG, "Pos---" + mCurrentCityPosition);
            PendingIntent LOCATION_pendingIntent = PendingIntent.getBroadcast(
                    mContext, 0, LOCATION_intent, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.cityname_tv,
                    LOCATION_pendingIntent);
        } else {
            WeatherLog.d(TAG, "add a city");
            Intent LOCATION_intent = new Intent(WIDGET_PRESS_ADD_CITY_ACTION);
            LOCATION_intent.setClass(context, FlatWidgetProvider.class);

            PendingIntent LOCATION_pendingIntent = PendingIntent.getBroadcast(
                    mContext, 0, LOCATION_intent, 0);
            mRemoteViews.setOnClickPendingIntent(R.id.cityname_tv,
                    LOCATION_pendingIntent);
        }

        // Press refresh icon
        Intent RE_intent = new Intent(WIDGET_REFRESH_CURRENT_CITY_ACTION);
        RE_intent.setClass(context, FlatWidgetProvider.class);
        PendingIntent RE_pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                RE_intent, 0);
        mRemoteViews.setOnClickPendingIntent(R.id.refresh_iv, RE_pendingIntent);
        return mRemoteViews;
    }

}
