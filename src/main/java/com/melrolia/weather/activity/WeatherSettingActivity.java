/*
 * Shows and edits the weather app's settings: the temperature unit, the update frequency, a link
 * to location management, and optional customer feedback entries. init loads the XML preferences,
 * then fills each list from the stored "degreeType" and "updateFre" values read through Util,
 * using defaults when a value is null. Change listeners are attached in onResume and cleared in
 * onDestroy. onPreferenceChange writes each new choice back through Util; a unit change also
 * notifies a content URI, and a frequency change starts an external update service. Pressing back
 * sets the result from whether any selected city exists.
 */
package com.melrolia.weather.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;

import com.melrolia.weather.R;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

/**
 * The activity handles value changes for the two list preferences and clicks on the dynamically
 * added feedback entries itself; the location screen uses the separate mClickListener.
 */
public class WeatherSettingActivity extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener {
    public static final String KEY_DEGREE_TYPE = "degree_type_preference";
    private static final String KEY_WEATHER_RATE_APP = "weather_rate_app";
    private static final String KEY_WEATHER_FEEDBACK = "weather_feedback";
    public static final String KEY_LOCATION_SCREEN = "location_screen_preference";
    public static final String KEY_SEARCHING_CURRENTCITY = "auto_searching_current_location";
    public static final String KEY_UPDATE_FREQUENCE = "update_frequence_preference";
    public static final String ACTION_DEGREE_TYPE_CHANGED_STRING = "com.melrolia.weather.Degree_type";
    /**
     * This list value is stored as "true" in the "degreeType" setting, and any other list value is
     * stored as "false".
     */
    public static final String DEGREE_TYPE_DEFAULT_VALUE = "°C";
    private static final String TAG = "WeatherSettingsA";

    private Context mContext;
    private ListPreference mDegreeType;
    private ListPreference mUpdateFrequency;
    private PreferenceScreen mLocationSelection;
    private ContentResolver mContentResolver;

    /**
     * Starts LocationManageActivity through the application context, which requires
     * FLAG_ACTIVITY_NEW_TASK because that context is not an activity. Returning false leaves the
     * click unconsumed, so the preference's default click handling still runs.
     */
    private Preference.OnPreferenceClickListener mClickListener = new Preference.OnPreferenceClickListener() {
        public boolean onPreferenceClick(Preference preference) {
            Intent intent = new Intent(WeatherSettingActivity.this, LocationManageActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.getApplicationContext().startActivity(intent);
            return false;
        }
    };

    public static final String DEGREE_TYPE_O = "°";
    public static final String DEGREE_TYPE_OTHER_VALUE = "°F";
    /**
     * Maps to index 1 of the frequency label array in getFrequencyValue.
     */
    public static final String UPDATE_FREQUENCE_DEFAULT_VALUE = "1";
    public static final boolean SEARCHING_CURRENTCITY_DEFAULT_VALUE = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before init, which uses mContext for the package manager and for building the
        // feedback preferences.
        mContext = this;
        mContentResolver = mContext.getContentResolver();
        init();
    }

    private void init() {
        // Must run before any findPreference call; without it the lookups below return null and
        // the setters throw.
        addPreferencesFromResource(R.xml.weather_preferences);
        PreferenceScreen preference = getPreferenceScreen();
        mDegreeType = (ListPreference) preference.findPreference(KEY_DEGREE_TYPE);

        // A null setting means nothing is stored yet, so Celsius is shown. A case-insensitive
        // "true" also selects Celsius, and every other string selects °F.
        String degreeSetting = Util.getSettingValue(mContentResolver, "degreeType");
        if (degreeSetting != null) {
            WeatherLog.d(TAG, degreeSetting);
            // "true" means Celsius
            if (degreeSetting.equalsIgnoreCase("true")) {
                WeatherLog.d(TAG, "Ignore");
                mDegreeType.setSummary(DEGREE_TYPE_DEFAULT_VALUE);
                mDegreeType.setValue(DEGREE_TYPE_DEFAULT_VALUE);
            } else {
                mDegreeType.setSummary(DEGREE_TYPE_OTHER_VALUE);
                mDegreeType.setValue(DEGREE_TYPE_OTHER_VALUE);
            }
        } else {
            mDegreeType.setSummary(DEGREE_TYPE_DEFAULT_VALUE);
            mDegreeType.setValue(DEGREE_TYPE_DEFAULT_VALUE);
        }

        mUpdateFrequency = (ListPreference) preference.findPreference(KEY_UPDATE_FREQUENCE);
        // The stored value may be in float form, such as "2.0". The summary is looked up from the
        // label array, and the list value is normalized to "2" so that it matches an entry. An
        // unrecognized string gives a null summary and is kept unchanged as the value.
        String updateFreSetting = Util.getSettingValue(mContentResolver, "updateFre");
        WeatherLog.d(TAG, "string = " + updateFreSetting);
        if (updateFreSetting != null) {
            mUpdateFrequency.setSummary(getFrequencyValue(updateFreSetting));
            mUpdateFrequency.setValue(getFrequencyValueString(updateFreSetting));
        } else {
            mUpdateFrequency.setSummary(getFrequencyValue(UPDATE_FREQUENCE_DEFAULT_VALUE));
            mUpdateFrequency.setValue(UPDATE_FREQUENCE_DEFAULT_VALUE);
        }
        
        mLocationSelection = (PreferenceScreen) preference.findPreference(KEY_LOCATION_SCREEN);
        mLocationSelection.setOnPreferenceClickListener(mClickListener);
        
		// check which customer feedback actions are available
        PackageManager p = mContext.getPackageManager();
		boolean bFeedback, bComment;
		// resolveActivity reports whether any installed activity handles each action. Entries are
		// added only for actions that resolve, so onPreferenceClick never fires an intent that has
		// no handler.
		Intent intentFeedback = new Intent("com.melrolia.customerfeedback.appFeedback");
		Intent intentComment = new Intent("com.melrolia.customerfeedback.appComment");
		bFeedback = intentFeedback.resolveActivity(p) != null;
		bComment = intentComment.resolveActivity(p) != null;
		Log.i("Sjx", "bFeedback = " + bFeedback);
		Log.i("Sjx", "bComment = " + bComment);

		PreferenceScreen root = this.getPreferenceScreen();
		
		// The category is added only when at least one action resolves. With both available, the
		// rate entry comes before the report entry. The key set on each entry decides which intent
		// onPreferenceClick sends.
		if (bFeedback) { // support feedback feature
		    PreferenceCategory prefcat = new PreferenceCategory(this.mContext);
		    prefcat.setTitle(R.string.weather_customer_feedback);
		    root.addPreference(prefcat);
		        if (bComment) { // support Comment feature
		            Preference feedbackPref = new Preference(this.mContext);
		            feedbackPref.setKey(KEY_WEATHER_RATE_APP);
		            feedbackPref.setTitle(R.string.weather_rate_App);
		            feedbackPref.setOnPreferenceClickListener(this);
		            prefcat.addPreference(feedbackPref);
		            // display feedback preference
		            Preference rateAppPref = new Preference(this.mContext);
		            rateAppPref.setKey(KEY_WEATHER_FEEDBACK);
		            rateAppPref.setTitle(R.string.weather_report_a_problem);
		            rateAppPref.setOnPreferenceClickListener(this);
		            prefcat.addPreference(rateAppPref);
		        } else { // not support Comment feature
		            Preference rateAppPref = new Preference(this.mContext);
                    rateAppPref.setKey(KEY_WEATHER_FEEDBACK);
                    rateAppPref.setTitle(R.string.weather_report_a_problem);
                    rateAppPref.setOnPreferenceClickListener(this);
                    prefcat.addPreference(rateAppPref);
		        }
		} else if (bComment) { // not support feedback feature, but support comment feature
		    PreferenceCategory prefcat = new PreferenceCategory(this.mContext);
	        prefcat.setTitle(R.string.weather_customer_feedback);
	        root.addPreference(prefcat);
		    Preference feedbackPref = new Preference(this.mContext);
            feedbackPref.setKey(KEY_WEATHER_RATE_APP);
            feedbackPref.setTitle(R.string.weather_rate_App);
            feedbackPref.setOnPreferenceClickListener(this);
            prefcat.addPreference(feedbackPref);
		}
    }

    /**
     * Sets the result and finishes without calling super. The result is therefore decided by
     * returnResult rather than by the default back handling.
     */
    public void onBackPressed() {
        returnResult();
        finish();
    }

    private void returnResult() {
        // Counts rows in the selected-cities table. A positive count gives RESULT_OK; zero gives
        // RESULT_CANCELED.
        int count = Util.getCityCount(Weather.SelectedCities.CONTENT_URI, mContentResolver, null);
        WeatherLog.d(TAG, "setting count" + count);
        if (count > 0) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    /**
     * Returns the package's versionName, or "?" if the package lookup throws
     * NameNotFoundException.
     */
    private String getVersionNum() {
        PackageInfo pinfo;
        String versionNum = "?";
        try {
            pinfo = mContext.getPackageManager().getPackageInfo(getPackageName(), 0);
            versionNum = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Ignore
        }
        return versionNum;
    }

    /**
     * Maps the values 0, 1, 2, 4, 8, 12 and 24, in either integer or ".0" form, to indices 0
     * through 6 of the label array. For example, "4.0" matches the fourth branch and returns
     * frequenceTmp[3]. Any other input returns null. A label array with fewer than seven entries
     * would throw on the higher values.
     */
    private String getFrequencyValue(String updateFre) {
        String[] frequenceTmp = getResources().getStringArray(
                R.array.fih_weather_updatefreq_txt);
        String frequenceStr = null;
        if (updateFre.toString().equals("0") || updateFre.toString().equals("0.0")) {
            frequenceStr = frequenceTmp[0];
        } else if (updateFre.toString().equals("1") || updateFre.toString().equals("1.0")) {
            frequenceStr = frequenceTmp[1];
        } else if (updateFre.toString().equals("2") || updateFre.toString().equals("2.0")) {
            frequenceStr = frequenceTmp[2];
        } else if (updateFre.toString().equals("4") || updateFre.toString().equals("4.0")) {
            frequenceStr = frequenceTmp[3];
        } else if (updateFre.toString().equals("8") || updateFre.toString().equals("8.0")) {
            frequenceStr = frequenceTmp[4];
        } else if (updateFre.toString().equals("12") || updateFre.toString().equals("12.0")) {
            frequenceStr = frequenceTmp[5];
        } else if (updateFre.toString().equals("24") || updateFre.toString().equals("24.0")) {
            frequenceStr = frequenceTmp[6];
        }
        return frequenceStr;
    }
    
    /**
     * Strips the ".0" suffix from the same seven recognized values, so "12.0" becomes "12". Any
     * other string is returned exactly as it was passed in.
     */
    private String getFrequencyValueString(String updateFre) {
        if (updateFre.toString().equals("0") || updateFre.toString().equals("0.0")) {
            updateFre = "0";
        } else if (updateFre.toString().equals("1") || updateFre.toString().equals("1.0")) {
            updateFre = "1";
        } else if (updateFre.toString().equals("2") || updateFre.toString().equals("2.0")) {
            updateFre = "2";
        } else if (updateFre.toString().equals("4") || updateFre.toString().equals("4.0")) {
            updateFre = "4";
        } else if (updateFre.toString().equals("8") || updateFre.toString().equals("8.0")) {
            updateFre = "8";
        } else if (updateFre.toString().equals("12") || updateFre.toString().equals("12.0")) {
            updateFre = "12";
        } else if (updateFre.toString().equals("24") || updateFre.toString().equals("24.0")) {
            updateFre = "24";
        }
        return updateFre;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are attached on every resume, so edits made before the first resume are not
        // reported.
        setPreferenceListeners(this);
    }

    private void setPreferenceListeners(Preference.OnPreferenceChangeListener listener) {
        mDegreeType.setOnPreferenceChangeListener(listener);
        mUpdateFrequency.setOnPreferenceChangeListener(listener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears both listeners so the preferences no longer hold a reference to this activity.
        setPreferenceListeners(null);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        WeatherLog.d(TAG, "onPreferenceChange(Preference preference, Object newValue)" + newValue);
        // Compares references against the preferences found in init, so only these two lists are
        // handled.
        if (preference == mDegreeType) {
            mDegreeType.setValue((String) newValue);
            mDegreeType.setSummary((String) newValue);
            String degreeTypeValue;
            // Only "°C" (ignoring case) is stored as "true". The notifyChange call runs after the
            // write, so observers of DEGREETYPE_CHANGED_URI read the new value.
            if (((String) newValue).equalsIgnoreCase(DEGREE_TYPE_DEFAULT_VALUE)) {
                degreeTypeValue = "true";
            } else {
                degreeTypeValue = "false";
            }
            Util.updateSettingValue(mContentResolver, degreeTypeValue, "degreeType");
            mContentResolver.notifyChange(Weather.Settings.DEGREETYPE_CHANGED_URI, null);
        } else if (preference == mUpdateFrequency) {
            String str = ((String) newValue);
            mUpdateFrequency.setValue(str);
            WeatherLog.d(TAG, "str==" + str);
            // List entry values are plain integers such as "8", so they match getFrequencyValue
            // directly without normalization.
            mUpdateFrequency.setSummary(getFrequencyValue(str));            
            Util.updateSettingValue(mContentResolver, str, "updateFre");

			// let the weather service reschedule its updates
			WeatherLog.i("xl", "ACTION_UPDATE_FREQUENCY +str " + str); 
			// The intent targets an explicit service component in another package. It carries this
			// package's name and the new frequency string as extras.
			Intent intent = new Intent("com.melrolia.action.UPDATE_FREQUENCY");
			intent.putExtra("PackageName", mContext.getPackageName());
			intent.putExtra("update_frequency", str);
			intent.setClassName("com.melrolia.weatherservice", "com.melrolia.weatherservice.service.UpdateService");
			mContext.startService(intent);
			WeatherLog.i("xl", "ACTION_UPDATE_FREQUENCY -str "); 
        }
        // Returning true accepts the change, so the ListPreference also persists the new value
        // itself.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
		WeatherLog.i(TAG, "onPreferenceClick: " + preference.getKey());
		// Dispatches on the key assigned in init. Both branches start a new task carrying this
		// app's package name. The feedback intent nests its extras in a "FeedbackSet" bundle.
		if (KEY_WEATHER_RATE_APP.equals(preference.getKey())) {
			// like to comment
			Intent commentIntent = new Intent();
			commentIntent.setAction("com.melrolia.customerfeedback.appComment");
			commentIntent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			commentIntent.putExtra("PKG_NAME", "com.melrolia.weather");
			mContext.startActivity(commentIntent);
		} else if (KEY_WEATHER_FEEDBACK.equals(preference.getKey())) {
			// like to feedback
			Intent feedbackIntent = new Intent();
			feedbackIntent.setAction("com.melrolia.customerfeedback.appFeedback");
			feedbackIntent.addFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Bundle b = new Bundle();
			b.putString("PKG_NAME", "com.melrolia.weather");
			// Passes the resource id of the issue-type array, not its string contents.
			b.putInt("CATEGORY_ARRAY", R.array.issueTypes);
			feedbackIntent.putExtra("FeedbackSet", b);
			this.mContext.startActivity(feedbackIntent);
		}
		// Returning false leaves the click unconsumed, so the preference's default click handling
		// also runs.
		return false;
    }
}
