/*
 * Settings screen for weather on the lock screen, where two switches mirror the Settings.System
 * integers lock_enable_weather and lock_enable_weather_anim and a third entry opens
 * LocationManageActivity. onCreate loads the preference XML, copies the stored values into the
 * switches and then registers this activity as their change listener; onDestroy unregisters it.
 * Turning the lock-screen switch on only opens a confirmation dialog, whose OK button writes 1 and
 * enables the animation switch; its cancel button and a back dismissal write nothing. Turning it
 * off writes 0 at once and disables the animation switch, and the animation switch writes its own
 * value directly.
 */
package com.melrolia.weather.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.provider.Settings;

import com.melrolia.weather.R;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

public class WeatherSetting extends PreferenceActivity implements
Preference.OnPreferenceChangeListener {

    private static final String TAG = "WeatherSettingView";
    private Context mContext;
    private PreferenceScreen mSelectScreen = null;
    private ContentResolver mContentResolver;
    private Uri mUri;

    /**
     * Dialog id shared by showDialog, removeDialog and onCreateDialog.
     */
    private static final int SHOW_NETWORK_CHARGE_INDICATOR = 101;

    private SwitchPreference mIsShownPre = null;
    private SwitchPreference mIsShownAnimPre = null;

    /**
     * Settings.System keys; setLastValues treats a missing value as 1, meaning on.
     */
    private static final String LOCK_ENABLE_WEATHER = "lock_enable_weather";
    private static final String LOCK_ENABLE_WEATHERANIM = "lock_enable_weather_anim";

    /**
     * Keys of preferences defined in R.xml.weather_settings_layout; init looks them up by these
     * names.
     */
    private static final String KEY_IS_SHOWN_LOCKSCREEN = "is_shown_in_lockscreen_preference";
    private static final String KEY_IS_SHOWN_ANIMATION = "is_start_animation_preference";
    private static final String KEY_SELECT_CITY_SCREEN = "search_city_preference";

    public static final int READ_NAME_INDEX = 0;
    public static final int READ_VALUE_INDEX = 1;
    /**
     * Column order matches READ_NAME_INDEX and READ_VALUE_INDEX.
     */
    String[] SETTING_PROJECTION = new String[] {
            "name", "value", // 1
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        setLastValues();
        setPreferenceListeners(this);
    }

    private void setLastValues() {
        boolean isShown = Settings.System.getInt(getContentResolver(),
                LOCK_ENABLE_WEATHER, 1) == 1;
        mIsShownPre.setChecked(isShown);
        // The animation value is read only when lock-screen weather is on; otherwise the animation
        // switch is disabled and its checked state is left untouched.
        if (isShown) {
            boolean isShownAnim = Settings.System.getInt(getContentResolver(),
                    LOCK_ENABLE_WEATHERANIM, 1) == 1;
            mIsShownAnimPre.setChecked(isShownAnim);
        } else {
            mIsShownAnimPre.setEnabled(false);
        }
          
        WeatherLog.d(TAG, "SetLastValue");
    }

    /**
     * Queries mUri, which init sets, for the row whose name equals key, and returns the value
     * column of the first match or null when there is no row or no cursor.
     */
    public String getSettingValue(ContentResolver cr, String key) {
        String value = null;
        Cursor cursor = cr.query(mUri, SETTING_PROJECTION, "name=?",
                new String[] { key }, null);

        if (cursor != null && cursor.moveToFirst()) {
            value = cursor.getString(READ_VALUE_INDEX);
            WeatherLog.d(TAG, "value=" + value);
        }
        if (cursor != null) {
            cursor.close();
        }
        return value;
    }

    /**
     * Returns the city name of the first selected-city row with isAuto '1', or null when there is
     * no such row.
     */
    private String getCurrentCityName() {
        String str = null;
        Cursor cursor = Util.getCityNameFromDB(mContentResolver,
                Weather.SelectedCities.CONTENT_URI, "isAuto = '1'");
        if (cursor != null) {

            int count = 0;
            cursor.moveToFirst();
            count = cursor.getCount();
            if (count > 0) {
                str = cursor.getString(Weather.READ_SELECTEDCITY_CITYNAME_INDEX);
            }
            cursor.close();
            WeatherLog.d(TAG, "str" + str);

        }
        return str;
    }

    private void init() {
        mContext = this;
        WeatherLog.d(TAG, "init()");
        mContentResolver = mContext.getContentResolver();
        // Content URI of the lock screen settings provider, used by getSettingValue.
        mUri = Uri.parse("content://com.melrolia.lockscreen/settings");
        // The XML has to be loaded before the findPreference lookups below, or they return null.
        addPreferencesFromResource(R.xml.weather_settings_layout);
        PreferenceScreen screen = getPreferenceScreen();

        mSelectScreen = (PreferenceScreen) screen
                .findPreference(KEY_SELECT_CITY_SCREEN);
        mSelectScreen.setOnPreferenceClickListener(mPrefrenceClickListener);

        mIsShownPre = (SwitchPreference) screen
                .findPreference(KEY_IS_SHOWN_LOCKSCREEN);
        mIsShownAnimPre = (SwitchPreference) screen
                .findPreference(KEY_IS_SHOWN_ANIMATION);

    }

   

    /**
     * Opens city management in a new task when the city entry is tapped.
     */
    private Preference.OnPreferenceClickListener mPrefrenceClickListener = new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent();
            intent.setClass(WeatherSetting.this,
                    LocationManageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return false;
        }
    };

    @Override
    protected void onResume() {

        super.onResume();
    }

    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {

        mIsShownAnimPre.setOnPreferenceChangeListener(listener);
        mIsShownPre.setOnPreferenceChangeListener(listener);

    }

    @Override
    protected void onDestroy() {
        setPreferenceListeners(null);
        super.onDestroy();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case SHOW_NETWORK_CHARGE_INDICATOR: {
            AlertDialog d = new AlertDialog.Builder(this)
                    .setIconAttribute(android.R.attr.alertDialogIcon)
                    .setTitle(R.string.fih_weather_charges_indicator_title_txt)
                    .setMessage(R.string.fih_weather_charges_indicator_txt)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Confirming is the only path that writes 1 for lock-screen
                                    // weather; the animation value is not written here.
                                    mIsShownPre.setChecked(true);
                                    mIsShownAnimPre.setEnabled(true);
                                    Settings.System.putInt(getContentResolver(),
                                            LOCK_ENABLE_WEATHER, 1);
                                    // Removing the dialog makes the next showDialog build a fresh
                                    // one instead of reusing this instance.
                                    removeDialog(SHOW_NETWORK_CHARGE_INDICATOR);
                                    
                                }
                            })
                    .setNegativeButton(android.R.string.cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Unchecks the switch without writing, so the stored value
                                    // stays as it was.
                                    mIsShownPre.setChecked(false);
                                    mIsShownAnimPre.setEnabled(false);
                                    removeDialog(SHOW_NETWORK_CHARGE_INDICATOR);
                                }
                            })
                    .setCancelable(true)
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            WeatherLog.d(TAG, "Calcel action happened");
                            // Back dismissal re-reads the stored values, restoring both switches
                            // to what Settings.System holds.
                            setLastValues();
                            removeDialog(SHOW_NETWORK_CHARGE_INDICATOR);
                        }
                    })

                    .create();
            return d;
        }

        }
        return null;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object objValue) {
        WeatherLog.d(TAG, "onPreferenceChange");
        // The lock-screen switch is unchecked first; an on request then rebuilds and shows the
        // confirmation dialog and leaves the write to it.
        if (preference == mIsShownPre) {
            mIsShownPre.setChecked(false);
            boolean isChecked = (Boolean) objValue;

            if (isChecked) {
                removeDialog(SHOW_NETWORK_CHARGE_INDICATOR);
                showDialog(SHOW_NETWORK_CHARGE_INDICATOR);

            } else {
                // Turning it off saves 0 at once and locks the animation switch.
                mIsShownAnimPre.setEnabled(false);
                Settings.System.putInt(getContentResolver(),
                        LOCK_ENABLE_WEATHER, isChecked ? 1 : 0);
            }

        }

        else if (preference == mIsShownAnimPre) {

            boolean isChecked = (Boolean) objValue;
            // The animation switch is saved immediately as 1 or 0, with no confirmation.
            mIsShownAnimPre.setChecked(isChecked);
            Settings.System.putInt(getContentResolver(), LOCK_ENABLE_WEATHERANIM,
                    isChecked ? 1 : 0);

        }

        return true;
    }

  

}
