/*
 * Lets the user pick a city for the weather list in one of three ways: from local suggestions
 * filtered while typing, from a network search run by an external update service, or by asking
 * that service to locate the current city. Typing fills mListView from CitiesStorage. The query
 * button sends a CITY_QUERY intent, and the CITY_QUERY_RESULT broadcast that answers it fills four
 * parallel temp lists and posts SHOW_SEARCH_CITYLIST. Tapping a row runs duplicate checks and then
 * openService, which stores the city, extends the citySequence setting and starts a refresh.
 * Dialog and handler messages are gated by mIsCancelAction and mNeedSendMsg.
 */
package com.melrolia.weather.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.weather.R;
import com.melrolia.weather.adapter.WeatherCityAdapter;
import com.melrolia.weather.database.CitiesStorage;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.ConstantValues;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 
 * Activity for querying and choosing a city.
 */
public class WeatherCityChooser extends Activity implements TextWatcher {
	private static final String TAG = "WeatherCityChooser";
	/**
	 * Set only by mTask after a found result; nothing shown reads it.
	 */
	private boolean mIsSearchCity = false;
	/**
	 * Set to true when a network query is started; from then on WeatherCityListAdapter.getView
	 * shows the admin-area/country second line for each row.
	 */
	private boolean mIsClickAction = false;
	/**
	 * Raised when the search progress dialog is cancelled. The next result handler checks it,
	 * skips its dialog or list, and lowers it again so that only one result is suppressed.
	 */
	private boolean mIsCancelAction = false;

	private ListView mListView;
	private EditText mEditText;
	/**
	 * Cursor over the selected-cities rows, taken once in onCreate. Its count enforces the
	 * ten-city limit in openService and in the query click listener, and onDestroy closes it.
	 */
	private Cursor mCursor;
	private ImageView mQueryCityBtn;
	/**
	 * Cursor behind the current suggestion adapter. It is closed and replaced on every text change
	 * and closed again in onDestroy.
	 */
	private Cursor mCityCursor;
	/** the interface of auto search city */
	private Button mAutoSearchCityBtn;
	private Context mContext;
	private CitiesStorage mStorage;
	private ListView mSearchListView;

	/**
	 * The last text sent for a network query; SHOW_SEARCH_CITYLIST only shows results while it is
	 * non-null.
	 */
	private String mCity = null;

	/**
	 * Written by the CITY_QUERY_RESULT branch of mIntentReceiver: true when at least one real city
	 * came back.
	 */
	protected boolean mIsCityExist;

    /**An integer indicate the target appwidget id of the operating appwidget. *
     * When not loading appwidget, it is the default value ie. 0. */
    private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    /**
     * Both progress dialogs are kept so that handler cases and doPause can test isShowing() before
     * dismissing.
     */
    private ProgressDialog mSearchDialog = null;
    private ProgressDialog mSCCDialog = null;
    /**
     * Lock held by mTask while it sends the query and decides which message to post.
     */
    private Object mObj = new Object();
    private boolean mIsBound;
    private Messenger mService = null;

    /**
     * Delay in milliseconds before SHOW_LOCATION_FAIL is shown after a failure status from the
     * service. The message is posted with this delay; a showLocationResult toast does not remove
     * it, and only doPause removes it.
     */
    private long SEARCH_CURRENT_CITY_TIMEOUT = 5000; /** search current city**/
    /**
     * Cleared in onStop and set again in onResume and onDestroy; mTask posts its not-found dialog
     * only while this is true.
     */
    private boolean mNeedSendMsg = true;

	/**
	 * Message codes for mHandler; they only need to be distinct from one another.
	 */
	private static final int SHOW_CONNECTION_FAIL_DIALOG = 101;
	private static final int SHOW_NOT_FOUND_CITY_DIALOG = 100;
	private static final int SHOW_SEARCH_CITY_DIALOG = 102;
	private static final int SHOW_AUTOSEARCH_CITY_EXISTED = 103;
	private static final int SHOW_SEARCH_CURRENT_CITY = 104;
	private static final int SHOW_LOCATION_RESULT = 105;
	private static final int SHOW_LOCATION_EXISTED = 106;
	private static final int SHOW_SEARCH_CITYLIST = 107;
	private static final int SHOW_LOCATION_FAIL = 108;
	/**
	 * Ids for the managed dialogs built in onCreateDialog.
	 */
	private static final int DIALOG_CITY_SEARCH = 1;
	private static final int DIALOG_CITY_NAME_ERROR = 2;
	private static final int DIALOG_CONNECTION_FAIL = 3;
	private static final int DIALOG_SEARCH_CURRENT_CITY = 4;

	private IntentFilter filter;
	/**
	 * Time the auto-search was started; it is recorded and not read anywhere else here.
	 */
	private long mInitTime;

	private ContentResolver mContentResolver;

	/**
	 * Results of getLocate, chosen from the system locale's country code.
	 */
	public static final int LOCALE_CHINESE = 1;
	public static final int LOCALE_TAIWAN = 2;
	public static final int LOCALE_ENGLISH = 3;

	/**
	 * Query modes passed to CitiesStorage.queryCity and WeatherCityAdapter; they select which name
	 * column is searched and shown.
	 */
	public static final int QUERY_CHINESE = 1;
	public static final int QUERY_TAIWAN = 2;
	public static final int QUERY_ENGLISH = 3;
    
    /**
     * Parallel lists filled from a CITY_QUERY_RESULT broadcast, where index i of each list
     * describes the same city. The area, country and id lists can be shorter than the name list if
     * the broadcast sent fewer entries. WeatherCityListAdapter holds these same list objects, so
     * clearing them here also empties the adapter's data.
     */
    ArrayList<String> mTempCityNameList = new ArrayList<String>();
    ArrayList<String> mTempAdminAreaList = new ArrayList<String>();
    ArrayList<String> mTempCountryList = new ArrayList<String>();
    ArrayList<String> mTempCityIdList = new ArrayList<String>();

    /*
     * search city thread
     */
    private Runnable mTask = new Runnable() {
        // Runs on the thread started by queryCityByNetWork. It sends the city name as a CITY_QUERY
        // broadcast, then posts either SHOW_SEARCH_CITYLIST or SHOW_NOT_FOUND_CITY_DIALOG
        // depending on the local mIsCityExist flag.
        public void run() {
            WeatherLog.d(TAG,"city is not null-- city-->" + mCity);
            boolean mIsCityExist = false;
            synchronized (mObj) {
                try {
                    WeatherLog.i("xl", "ACTION_CITY_QUERY+" + mCity.trim());
                    Intent intent = new Intent("com.melrolia.action.CITY_QUERY");
                    intent.putExtra("PackageName",
                            mContext.getPackageName());
                    // The name is trimmed, so "  Paris " is sent as "Paris".
                    intent.putExtra("city_name", mCity.trim());
                    sendBroadcast(intent);
                    WeatherLog.i("xl", "ACTION_CITY_QUERY-");

                } catch (Exception e) {
                    WeatherLog.i(TAG, "queryForZip occur crash...");
                    mIsCityExist = false;
                }

                WeatherLog.d(TAG, "mIsCityExist==" + mIsCityExist);
                if (mIsCityExist){
                    mIsSearchCity = true;
                    if (mHandler != null) {
                        // removeMessages before each send keeps at most one pending message of
                        // each kind, so back-to-back results do not stack dialogs.
                        mHandler.removeMessages(SHOW_SEARCH_CITYLIST);
                        mHandler.sendEmptyMessage(SHOW_SEARCH_CITYLIST);
                    }
                } else {
                    // when the search was cancelled, the not found dialog isn't shown
                    if (mHandler != null  && mNeedSendMsg) {
                      // A cancel consumes this one not-found result and resets the flag, so the
                      // next search can report again.
                      if (mIsCancelAction) {
                            mIsCancelAction = false;
                            WeatherLog.d(TAG, "NotFound dialog pop");
                        } else {
                            mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
                            mHandler.sendEmptyMessage(SHOW_NOT_FOUND_CITY_DIALOG);
                        }
                    }
                }
            }
        }
    };

    /**
     * Runs on the main thread, so every dialog, toast and list change posted from the receiver,
     * the query thread or the click listeners takes effect here.
     */
    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_NOT_FOUND_CITY_DIALOG:
                    // Exceptions from closing or opening the dialogs are logged and swallowed, so
                    // a late message cannot crash the activity.
                    try {
                        // The searching dialog is closed first so the not-found alert replaces it
                        // rather than stacking on top of it.
                        if (mSearchDialog != null && (mSearchDialog.isShowing())) {
                            dismissDialog(DIALOG_CITY_SEARCH);
                        }
                        showDialog(DIALOG_CITY_NAME_ERROR);
                	} catch (Exception e) {
                        WeatherLog.e(TAG, "happen exception");
                	}
                    break;

                case SHOW_SEARCH_CITY_DIALOG:
                    showDialog(DIALOG_CITY_SEARCH);
                    break;
                case SHOW_CONNECTION_FAIL_DIALOG:
                    showDialog(DIALOG_CONNECTION_FAIL);
                    break;

                case SHOW_AUTOSEARCH_CITY_EXISTED:
                    showToast(R.string.fih_weather_autocity_isexisted_txt);
                    break;
                case SHOW_SEARCH_CURRENT_CITY:
                    showDialog(DIALOG_SEARCH_CURRENT_CITY);
                    break;
                case SHOW_LOCATION_EXISTED:
                    showToast(R.string.fih_weather_autocity_isexisted_txt);
                    break;
                case SHOW_LOCATION_RESULT:
                    showLocationResult();
                    break;
                case SHOW_LOCATION_FAIL:
                    // The auto-search progress dialog is not cancelable, so this delayed failure
                    // message is one of the places that closes it.
                    if (mSCCDialog != null && (mSCCDialog.isShowing())) {
                        mSCCDialog.dismiss();
                    }
                    showToast(R.string.fih_weather_search_currentcity_fail_txt);
                    break;
                case SHOW_SEARCH_CITYLIST:
                    WeatherLog.i(TAG, "SHOW_SEARCH_CITYLIST1");
                    if (mSearchDialog != null && (mSearchDialog.isShowing())) {
                        dismissDialog(DIALOG_CITY_SEARCH);
                    }
                    // Results are only shown for a search that this screen started, since mCity is
                    // set when a query is sent.
                    if( mCity != null){
                        if (mIsCancelAction) {
                            mIsCancelAction = false;
                            WeatherLog.i(TAG, "User has cancel searching opration");
                        } else {
                            // The network results take the place of the local suggestion list; the
                            // next text change hides the result list again.
                            mListView.setVisibility(View.GONE);
                            mSearchListView.setVisibility(View.VISIBLE);
                            WeatherLog.i(TAG, "SinaWeatherCityListAdapter");
                            // A new adapter is built each time over the shared temp lists, which
                            // the receiver has just refilled.
                            mSearchListView.setAdapter(new WeatherCityListAdapter(mContext, 
                                    mTempCityNameList, mTempAdminAreaList,mTempCountryList,mTempCityIdList));
                        }
                    }

                break;

            default:
                break;
        }
    }

};

// receive broadcast
BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
		// Handles two broadcasts registered in onResume: status updates for the current-city
		// search and the result lists of a city name query.
		String getAction = intent.getAction();
		WeatherLog.i(TAG + "xl", "ServiceDataReceiver action=" + getAction);
		if (getAction.equals("com.melrolia.action.UPDATE_STATUS")) {
			Bundle b = intent.getExtras();
			if (b.containsKey("status")) {
				int staInt = b.getInt("status");
				WeatherLog.i(TAG + "xl", "ACTION_UPDATE_STATUS contain+"
						+ staInt);
				// Status 11 shows the located city at once. Status 10 or 0 posts
				// SHOW_LOCATION_FAIL after SEARCH_CURRENT_CITY_TIMEOUT; doPause cancels it if the
				// activity leaves first.
				if (staInt == 11){
					WeatherCityChooser.this.showLocationResult();
				}else if (staInt == 10 || staInt == 0) {
					WeatherCityChooser.this.mHandler
							.sendEmptyMessageDelayed(
									SHOW_LOCATION_FAIL,
									SEARCH_CURRENT_CITY_TIMEOUT);
				}

			}
		} else if (getAction
				.equals("com.melrolia.action.CITY_QUERY_RESULT")) {
			Bundle b = intent.getExtras();
			// The four arrays are read as parallel columns: index i of each describes the same
			// city.
			String[] cityList = b.getStringArray("city_list");
            String[] areaList = b.getStringArray("city_area_list");
            String[] countryList = b.getStringArray("city_country_list");
            String[] cityIdList = b.getStringArray("city_id_list");
            // The old results are cleared before the new ones are read, so stale rows never mix
            // with new ones.
            mTempCityNameList.clear();
            mTempAdminAreaList.clear();
            mTempCountryList.clear();
            mTempCityIdList.clear();
            // Missing secondary arrays become empty arrays, so the index guards below simply skip
            // them instead of failing.
            if (areaList == null) areaList = new String[0];
            if (countryList == null) countryList = new String[0];
            if (cityIdList == null) cityIdList = new String[0];

			if (cityList != null && cityList.length > 0) {
				WeatherLog.i(TAG + "xl", "xl size "+cityList.length+" ;"+
						areaList.length+"; "+countryList.length+";"+ cityIdList.length);
				// A first element equal to the literal text "null" is treated as "no city found",
				// just like a missing or empty list.
				if (!cityList[0].equals("null")) {
					int cityListSize = cityList.length;
					for (int i = 0; i < cityListSize; i++) {
						mIsCityExist = true;
						mTempCityNameList.add(cityList[i]);
						// Each secondary value is added only if that array reaches index i. For
						// example, names [A, B] with areas [X] give areas [X], so row B has no
						// area, and the adapter's size checks cope with the shorter list.
						if ( i < areaList.length) {
						    WeatherLog.i(TAG + "xl", "arealist " + i + areaList[i]);
	                        mTempAdminAreaList.add(areaList[i]);
						}
						if (i < countryList.length) {
						    WeatherLog.i(TAG + "xl", "countryList " + i + countryList[i]);
						    mTempCountryList.add(countryList[i]);
						}
                        if (i < cityIdList.length) {
                            WeatherLog.i(TAG + "xl", "cityIdList " + i + cityIdList[i]);
                            mTempCityIdList.add(cityIdList[i]);
                        }
					}
					if (mHandler != null) {
						mHandler.removeMessages(SHOW_SEARCH_CITYLIST);
						WeatherLog.e(TAG + "xl", "SHOW_SEARCH_CITYLIST");
						mHandler.sendEmptyMessage(SHOW_SEARCH_CITYLIST);
					}
				} else {
					WeatherLog.i(TAG + "xl","cityList[0].equals(null)");
					mIsCityExist = false;
					if (mHandler != null) {
						mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
						mHandler.sendEmptyMessage(SHOW_NOT_FOUND_CITY_DIALOG);
					}

				}

			} else {
				mIsCityExist = false;
				if (mHandler != null) {
					mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
					mHandler.sendEmptyMessage(SHOW_NOT_FOUND_CITY_DIALOG);
				}
			}
		}

	}

};

/**
 * Sets up the layout and data sources. The IntentFilter built here is only registered in onResume,
 * so no broadcasts are received before the first resume.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The keyboard is shown at once, since typing is the main way to use this screen.
	getWindow().setSoftInputMode(
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	setContentView(R.layout.sina_weather_layout);

	mContext = WeatherCityChooser.this;
	mContentResolver = mContext.getContentResolver();

	// Counts the stored cities using only the _id column; the ten-city limit is checked against
	// this cursor's count.
	mCursor = Util.getCityNameFromDB(mContentResolver,
			new String[] { "_id" }, null);

	filter = new IntentFilter();
	filter.addAction("com.melrolia.action.UPDATE_STATUS");
	filter.addAction("com.melrolia.action.CITY_QUERY_RESULT");

	initComponents();

}

/*
 * initlize all the views
 */
private void initComponents() {
	// Looks up the views and wires their listeners. It must run after setContentView, because
	// every findViewById here depends on the layout.
	mEditText = (EditText) findViewById(R.id.edit);
	mQueryCityBtn = (ImageView) findViewById(R.id.query_weather);
	mListView = (ListView) findViewById(R.id.list_view);
	mSearchListView = (ListView) findViewById(R.id.search_list_view);

	// The activity itself is the TextWatcher, so every edit reaches onTextChanged.
	mEditText.addTextChangedListener(this);

	mListView.setOnItemClickListener(new ListViewClickListener());
	mSearchListView.setOnItemClickListener(mCityClickListener);
	mQueryCityBtn.setOnClickListener(mQueryCityListener);

	/** the interface of auto search city */
	mAutoSearchCityBtn = (Button) findViewById(R.id.auto_search_city);
	mAutoSearchCityBtn.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			// A false result from Util.vaildateDataLink lets the request go ahead; true shows the
			// connection-failure toast instead.
			if (!Util.vaildateDataLink(mContext)) {
				// The progress dialog cannot be cancelled; it closes through showLocationResult,
				// SHOW_LOCATION_FAIL or doPause.
				showDialog(DIALOG_SEARCH_CURRENT_CITY);
				mInitTime = System.currentTimeMillis();
				WeatherLog.i(TAG + "xl", "ACTION_AUTO_SEARCH_CURRENT_CITY+");
				Intent intent = new Intent(
						"com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
				intent.putExtra("PackageName",
						mContext.getPackageName());
				// The intent is aimed at an explicit service class in another package. The outcome
				// comes back as an UPDATE_STATUS broadcast handled in mIntentReceiver.
				intent
						.setClassName(
                                "com.melrolia.weatherservice",
								"com.melrolia.weatherservice.service.UpdateService");
				mContext.startService(intent);
				WeatherLog.i(TAG + "xl",
						"ACTION_AUTO_SEARCH_CURRENT_CITY-"
								+ mContext.getPackageName());

			} else {
				showToast(R.string.fih_weather_city_connection_fail_txt);
			}
		}
	});

	String str = mEditText.getText().toString();
	// An empty field starts with the query button disabled; onTextChanged and onResume re-evaluate
	// it later.
	if (str != null && str.length() == 0) {
		mQueryCityBtn.setClickable(false);
	}
}

/*
 * return the appwidget id as the result and finish
 */
private void noCityForLoadingWidget() {
    // Returns the widget id as a RESULT_OK result and closes the activity.
    WeatherLog.d(TAG,"#####mCursor.size#####" + mAppWidgetId);
    AppWidgetManager.getInstance(mContext);
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            mAppWidgetId);
    setResult(RESULT_OK, resultValue);
    finish();
}

/**
 * Called once for each dialog id through showDialog; the activity then reuses the dialog, so
 * mSearchDialog and mSCCDialog are assigned on first use only.
 */
@Override
protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
        case DIALOG_CITY_SEARCH:
            mSearchDialog = new ProgressDialog(this);
            mSearchDialog.setMessage(getResources().getString(
                    R.string.fih_weather_searching_txt));
            mSearchDialog.setCancelable(true);
            // Cancelling the search marks the next pending result to be ignored, re-enables the
            // query button if there is text, and drops any queued not-found alert.
            mSearchDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    mIsCancelAction = true;
                    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
                        mQueryCityBtn.setClickable(true);
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
                        WeatherLog.d(TAG,
                                " searchdialog cancel message SHOW_NOT_FOUND_CITY_DIALOG been removed...");
                    }
                }
            });
            mSearchDialog.setIndeterminate(true);
            dialog = mSearchDialog;
            break;
        case DIALOG_CITY_NAME_ERROR:
            dialog = new AlertDialog.Builder(WeatherCityChooser.this)
                    .setTitle(R.string.fih_weather_city_not_found_title_txt)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setMessage(R.string.fih_weather_city_not_found_txt)
                    .setPositiveButton(R.string.fih_weather_ok_txt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // Clearing the text also runs onTextChanged, which hides both
                                    // lists and disables the query button.
                                    mEditText.setText("");

                                }
                            })
                    .setOnCancelListener(
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface arg0) {
                            mEditText.setText("");
                        }
                    })
                    .setNegativeButton(R.string.fih_weather_cancel_txt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // The negative button leaves the chooser completely instead of
                                    // just closing the alert.
                                    finish();
                                }
                            }).setCancelable(true)
                    .create();
            break;
        case DIALOG_CONNECTION_FAIL:
            dialog = new AlertDialog.Builder(WeatherCityChooser.this)
                    .setTitle(
                            R.string.fih_weather_city_connection_fail_title_txt)
                    .setIcon(R.drawable.alert_dialog_icon)
                    .setMessage(R.string.fih_weather_city_connection_fail_txt)
                    .setPositiveButton(R.string.fih_weather_ok_txt,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int whichButton) {
                                    // The query click listener disabled the button before checking
                                    // the connection, so confirming this alert makes it usable
                                    // again.
                                    mQueryCityBtn.setClickable(true);
                                }
                            }).setCancelable(true).create();
            break;
        case DIALOG_SEARCH_CURRENT_CITY:
            mSCCDialog = new ProgressDialog(this);
            mSCCDialog.setMessage(getResources().getString(
                    R.string.fih_weather_auto_searching_city_txt));
            mSCCDialog.setCancelable(false);
            mSCCDialog.setIndeterminate(true);
            dialog = mSCCDialog;
            break;
        default:
                        dialog=null;
        }
        return dialog;
}

private void queryCityByNetWork(String city) {
    // Stores the name for mTask and runs it on a new thread named QueryCity.
    mCity = city;
    Thread queryUS = new Thread(null, mTask, "QueryCity");
    queryUS.start();
}

private void showLocationResult() {
    // Closes the auto-search progress dialog, then reports the city whose row has isAuto='1'.
    if (mSCCDialog != null && (mSCCDialog.isShowing())) {
        mSCCDialog.dismiss();
    }
    String where = "isAuto='1'";
    String str = Util.getCityName(Weather.SelectedCities.CONTENT_URI,
            mContentResolver, where, ConstantValues.CNCITYNAME_PRJ,
            "cityName");
    WeatherLog.d(TAG, "current location--->" + str);
    // A missing name or the "Current city" placeholder counts as failure. A found name is shown
    // after the success text, passed through Util.operateCityName.
    if (str != null  && !str.equalsIgnoreCase("Current city")) {
        Toast.makeText(
                mContext,
                mContext.getResources().getString(
                        R.string.fih_weather_location_success_txt)
                        + Util.operateCityName(mContext, str),
                Toast.LENGTH_SHORT).show();
    } else {
        showToast(R.string.fih_weather_search_currentcity_fail_txt);
    }
}

/**
 * Long toast used by handler cases and the auto-search button.
 */
private void showToast(int resId) {
    Toast.makeText(mContext, resId, Toast.LENGTH_LONG).show();
}

/**
 * Registers the receiver and sets the button state again, because both are undone or may have
 * changed while paused. The button follows the trimmed text, so a field holding only spaces leaves
 * it disabled here.
 */
@Override
protected void onResume() {
	super.onResume();
	WeatherLog.i(TAG + " xl", "******WeatherCityChooser onResume");
	mContext.registerReceiver(mIntentReceiver, filter);

    mStorage = new CitiesStorage(this);
    if (!TextUtils.isEmpty(mEditText.getText().toString().trim())) {
        mQueryCityBtn.setClickable(true);
    } else {
        mQueryCityBtn.setClickable(false);
    }

    // Allows mTask to post its not-found dialog again after onStop turned that off.
    mNeedSendMsg = true;
}

@Override
protected void onPause() {
	super.onPause();
    // All pause cleanup lives in doPause.
    doPause();
}

private void doPause() {
    // Unregisters the receiver that onResume registered, so the two calls must stay paired.
    if (mIntentReceiver != null) {
        WeatherLog.i(TAG + " xl", "**********WeatherCityChooser unregisterReceiver");
        mContext.unregisterReceiver(mIntentReceiver);
    }

    // Open progress dialogs are closed so none is left showing when the screen comes back.
    if (mSearchDialog != null && (mSearchDialog.isShowing())) {
        mSearchDialog.dismiss();
    }

    if (mSCCDialog != null && (mSCCDialog.isShowing())) {
        mSCCDialog.dismiss();
    }
    
    if (mHandler != null) {
        // A pending location-failure toast is cancelled so it does not appear after leaving.
        mHandler.removeMessages(SHOW_LOCATION_FAIL);
    }
}

public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
}

public void onTextChanged(CharSequence s, int start, int before,
        int count) {
    // Every keystroke closes the previous suggestion cursor before a new query replaces it, and
    // hides the network result list.
    Util.closeCursor(mCityCursor);
    mCityCursor = null;
    mSearchListView.setVisibility(View.GONE);
    // Any character, even a space, enables the query button here. The click listener then rejects
    // text that is too short or padded.
    if (s.toString().length() > 0) {
        mQueryCityBtn.setClickable(true);
    } else {
        mQueryCityBtn.setClickable(false);
    }

    // Blank or space-only text hides the suggestions and skips the database query.
    if (s.toString().trim().equals("")) {
        mListView.setVisibility(View.GONE);
    } else {
        mListView.setVisibility(View.VISIBLE);
        // The locale decides the query mode when the text is not purely ASCII letters. "hk"/"tw"
        // search with QUERY_TAIWAN, while "cn" and every other country search with QUERY_CHINESE.
        // Pure ASCII letters always use QUERY_ENGLISH.
        int locate = getLocate();
        if (locate == LOCALE_TAIWAN) {
            if (mStorage == null) {
                mStorage = new CitiesStorage(WeatherCityChooser.this);
            }
            if (isLetter(s.toString())) {
                mCityCursor = mStorage
                        .queryCity(s.toString(), QUERY_ENGLISH);
                // The adapter is replaced only when the query returned a cursor; on null, the old
                // adapter stays but its cursor has already been closed above.
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_ENGLISH));
                }
            } else {
                mCityCursor = mStorage
                        .queryCity(s.toString(), QUERY_TAIWAN);
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_TAIWAN));
                }
            }
        }
        if (locate == LOCALE_CHINESE) {
            if (mStorage == null) {
                mStorage = new CitiesStorage(WeatherCityChooser.this);
            }
            if (isLetter(s.toString())) {
                mCityCursor = mStorage
                        .queryCity(s.toString(), QUERY_ENGLISH);
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_ENGLISH));
                }
            } else {
                mCityCursor = mStorage.queryCity(s.toString(),
                        QUERY_CHINESE);
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_CHINESE));
                }
            }
        }

        if (locate == LOCALE_ENGLISH) {
            if (mStorage == null) {
                mStorage = new CitiesStorage(WeatherCityChooser.this);
            }
            if (isLetter(s.toString())) {
                mCityCursor = mStorage
                        .queryCity(s.toString(), QUERY_ENGLISH);
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_ENGLISH));
                }
            } else {
                mCityCursor = mStorage.queryCity(s.toString(),
                        QUERY_CHINESE);
                if (mCityCursor != null) {
                    mListView.setAdapter(new WeatherCityAdapter(
                            this, mCityCursor,
                            QUERY_CHINESE));
                }
            }
        }
    }
}

public void afterTextChanged(Editable s) {

}

/*
 * open service append cityname to db cityname
 */
	private void openService(String str, String keyname, boolean isAuto) {
		// Saves a chosen city and hands it to the service. str is the display name and keyname the
		// service key, which both callers pass as the city id. The save only happens while fewer
		// than 10 cities are stored, counted by mCursor.
		WeatherLog.i(TAG, "openService str city-->" + str);
        if (mCursor != null) {
            if (mCursor.getCount()< 10) {
                insertCityTable(str, keyname, isAuto);
                // Single quotes are doubled because updateCitySequence places the name inside a
                // SQL literal; for example, O'Hare becomes O''Hare.
                updateCitySequence(str.replace("'", "''"));
                Intent intent = new Intent(
                        "com.melrolia.action.REFRESH_CURRENT_CITY");
                // The refresh request carries keyname, not the display name, under city_name.
                intent.putExtra("city_name", keyname);
                intent.putExtra("PackageName",
                        mContext.getPackageName());
                intent
                        .setClassName(
                                "com.melrolia.weatherservice",
                                "com.melrolia.weatherservice.service.UpdateService");
                mContext.startService(intent);
                WeatherLog.i("xl", "ACTION_REFRESH_CURRENT_CITY -" + str);
                // Finishes right after starting the refresh, so the caller's own finish() follows
                // this one.
                finish();
            } else {
                if (mSearchDialog != null && (mSearchDialog.isShowing())) {
                    dismissDialog(DIALOG_CITY_SEARCH);
                }
                Toast.makeText(mContext, R.string.fih_weather_city_list_full_txt,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            WeatherLog.d(TAG, "CityList is full");
        }

	}

	/*
	 * update city_sequence table value
	 */
	private void updateCitySequence(String string) {
		// Adds the new city's id to the comma-separated citySequence setting and notifies its
		// observers. The argument is an already quote-escaped cityName used in the where clause.
		String cityList = Util.getSettingValue(mContentResolver,
				"citySequence");
		// With no sequence stored yet, the setting becomes this single id.
		if (cityList == null || cityList.equals("")) {
			int cityId = Util.getCityId(Weather.SelectedCities.CONTENT_URI,
					mContentResolver, "cityName" + "='"
							+ string + "'");
			Util.updateSettingValue(mContentResolver, cityId + "",
					"citySequence");
			mContentResolver.notifyChange(
					Weather.Settings.CITYSEQUENCY_CHANGED_URI, null);
			return;
		}
		// append the new city id to the sequence and notify listeners
		String cityStr = Util.getSettingValue(mContentResolver,
				"citySequence");
		int cityId = Util.getCityId(Weather.SelectedCities.CONTENT_URI,
				mContentResolver, "cityName" + "='"
						+ string + "'");
		WeatherLog.d(TAG, "cityStr=" + cityStr + ";" + cityId);
		int count = Util.getCityCount(Weather.SelectedCities.CONTENT_URI,
				mContentResolver, null);
		// The new id is appended only when the number of stored cities differs from the number of
		// ids in the sequence and the lookup found an id (not -1). For example, with "3,5" and
		// three stored cities, id 7 makes "3,5,7"; with three ids already listed, nothing changes.
		String[] str = cityStr.split(",");
		int cityCount = str.length;
		WeatherLog.e(TAG, "count=" + count + ";" + "cityCount=" + cityCount);
		if ((count != cityCount) && (cityId != -1)) {
			String seqStr = cityStr + "," + cityId;
			WeatherLog.d(TAG, "seqStr==" + seqStr);
			Util.updateSettingValue(mContentResolver, seqStr,
					"citySequence");
			mContentResolver.notifyChange(
					Weather.Settings.CITYSEQUENCY_CHANGED_URI, null);
		}
	}
	
	/*
	 * insert the query city to db:selectedCities
	 */
    private void insertCityTable(String str, String keyname, boolean isAuto) {
        // Writes the selected-cities row first, then reads back its generated cityId by engName so
        // a matching conditions row can be created with the same id.
        ContentValues values = new ContentValues();
        values.put("cityName", str);
        WeatherLog.d(TAG, str + "--city english name==" + keyname);
        values.put("engName", keyname);
        // isAuto records whether the city came from location search; both click paths here pass
        // false.
        values.put("isAuto", isAuto);

        mContentResolver.insert(Weather.SelectedCities.CONTENT_URI, values);

        // keyname's quotes are doubled because it is placed inside a hand-built SQL literal.
        String where = "engName" + " = '" + keyname.replace("'", "''") + "'";
        
        int cityId = Util.getCityId(Weather.SelectedCities.CONTENT_URI, mContentResolver,
                where);
        WeatherLog.i("xl", "cityId = " + cityId);
        
        values.clear();
        values.put("cityId", cityId);
        values.put("updateTime", Util.setUpdatedTime());
        // The conditions row starts with only cityId and a timestamp from Util.setUpdatedTime.
        mContentResolver.insert(Weather.Conditions.CONTENT_URI, values);
        values.clear();
        WeatherLog.d(TAG, "insert to city +" + keyname);
    }
	
	/*
	 * get the locale of the current system language
	 */
    private int getLocate() {
        // Only the country part of the current locale is checked, ignoring case. HK and TW give
        // LOCALE_TAIWAN, CN gives LOCALE_CHINESE, and anything else, including an empty country,
        // gives LOCALE_ENGLISH.
        Resources rs = this.getResources();
        Configuration conf = rs.getConfiguration();
        String country = conf.locale.getCountry();
        if (country.equalsIgnoreCase("hk") || country.equalsIgnoreCase("tw")) {
            return LOCALE_TAIWAN;
        } else {
            if (country.equalsIgnoreCase("cn")) {
                return LOCALE_CHINESE;
            }
            return LOCALE_ENGLISH;
        }
    }

    /*
     * determine if is letter
     */
    private boolean isLetter(String str) {
        // The whole string must be one or more ASCII letters. "Paris" matches; "New York", "São"
        // and the empty string do not.
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher matcher = pattern.matcher(str);
        return matcher.matches();
    }

    @Override
    protected void onDestroy() {
        // Closes both cursors the activity owns and nulls them so a later call cannot close them
        // twice.
        WeatherLog.i(TAG, "onDestroy************");
        super.onDestroy();
        
        if (mCityCursor != null) {
            mCityCursor.close();
            mCityCursor = null;
        }

        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }

        mNeedSendMsg = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        WeatherLog.i(TAG, "onStop************");
        // After stop, queued not-found alerts are dropped and mTask is told not to post new ones,
        // so no dialog appears on a hidden activity.
        if (mHandler != null) {
            mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
            mNeedSendMsg = false;
        }
    }

/**
 * Checks the entered name and starts a network query. The button is disabled first to block repeat
 * taps; the connection-fail dialog, a search cancel, or the next text change or resume enables it
 * again.
 */
private View.OnClickListener mQueryCityListener = new View.OnClickListener() {

    public void onClick(View v) {
        v.setClickable(false);
        String str = mEditText.getText().toString();
        if (!Util.vaildateDataLink(mContext)) {
            if (mCursor != null) {
                if (mCursor.getCount() < 10) {
                    // Text whose trimmed length is 1 or less, or that starts or ends with a space,
                    // is not sent. It shows the search dialog and then a not-found alert after
                    // 1000 ms. For example, " Rome" and "R" both take this path.
                    if (str.trim().length() > 1 && !str.startsWith(" ") && !str.endsWith(" ")) {
                        if (str.trim().length() > 1) {
                            WeatherLog.d(TAG, "str.trim().length() > 1");
                            // Short names that Util.isAllEnglishCharacter accepts, under 3 trimmed
                            // characters such as "NY", also get the delayed not-found alert
                            // instead of a query.
                            if (Util.isAllEnglishCharacter(str) && str.trim().length() < 3) {
                                mHandler.sendEmptyMessage(SHOW_SEARCH_CITY_DIALOG);
                                mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
                                mHandler.sendEmptyMessageDelayed(SHOW_NOT_FOUND_CITY_DIALOG, 1000);
                            } else {
                                // Marks that network results exist, so the result rows show their
                                // admin-area and country line.
                                mIsClickAction = true;
                                mHandler.sendEmptyMessage(SHOW_SEARCH_CITY_DIALOG);
                                mCity = str;
                                WeatherLog.i("xl", "query ACTION_CITY_QUERY + " + str);
                                Intent intent = new Intent("com.melrolia.action.CITY_QUERY");
                                intent.putExtra("PackageName", mContext.getPackageName());
                                intent.putExtra("city_name", str);
                                // The query goes to the service as an explicit intent; the answer
                                // arrives as a CITY_QUERY_RESULT broadcast.
                                intent.setClassName("com.melrolia.weatherservice",
                                        "com.melrolia.weatherservice.service.UpdateService");
                                mContext.startService(intent);
                                WeatherLog.i("xl", "query ACTION_CITY_QUERY-" + str);
                            }
                        }
                    } else {
                        WeatherLog.d(TAG, "str.trim().length() <= 1");
                        mHandler.sendEmptyMessage(SHOW_SEARCH_CITY_DIALOG);
                        mHandler.removeMessages(SHOW_NOT_FOUND_CITY_DIALOG);
                        mHandler.sendEmptyMessageDelayed(SHOW_NOT_FOUND_CITY_DIALOG, 1000);
                    }
                } else {
                    // With 10 or more cities stored, a list-full toast is shown and the chooser
                    // closes.
                    Toast.makeText(mContext, R.string.fih_weather_city_list_full_txt,
                            Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else {
                WeatherLog.d(TAG, "Open service CityList is full");
            }
        } else {
            WeatherLog.d(TAG, "####Connection fail");
            mHandler.sendEmptyMessage(SHOW_CONNECTION_FAIL_DIALOG);
        }
    }
};

private class ListViewClickListener implements AdapterView.OnItemClickListener {

    /**
     * Handles a tap on a local suggestion. It looks the city up in CitiesStorage to get its
     * English name, id and Chinese and Taiwanese names, and skips saving if the city is already
     * stored. The activity finishes in every case.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        WeatherLog.d(TAG, parent.getItemAtPosition(position) + "");

        if (-1 != position) {
            String city = parent.getItemAtPosition(position).toString();
            String citykeyname = "";
            String citycn = "";
            String citytw = "";
            String cityId = "";
            if (mStorage == null) {
                mStorage = new CitiesStorage(WeatherCityChooser.this);
            }
            Cursor cursor = mStorage.queryCityId(city);
            if (cursor != null && cursor.moveToFirst()) {
                getLocate();

                
                citykeyname = cursor.getString(cursor
                        .getColumnIndex("en_city"));
                cityId = cursor.getString(cursor
                        .getColumnIndex("city_id"));
                citycn = cursor.getString(cursor
                        .getColumnIndex("cn_city"));
                // Missing Chinese or Taiwanese names fall back to the English name, so the
                // duplicate check always receives three non-null names when the row was found.
                if (citycn == null) {
                    citycn = citykeyname;
                }
                citytw = cursor.getString(cursor
                        .getColumnIndex("tw_city"));
                if (citytw == null) {
                    citytw = citykeyname;
                }
                
                WeatherLog.i(TAG, "cityEnglish-->" + citykeyname);
                WeatherLog.i(TAG, "citycn-->" + citycn);
                WeatherLog.i(TAG, "citytw-->" + citytw);
                WeatherLog.i(TAG, "cityId-->" + cityId);
            }
            // If the lookup found nothing, cityId and the names stay empty strings and are still
            // passed to the duplicate checks.
            Util.closeCursor(cursor);
            
            if (Util.isSinaCurrentCityExisted(mContentResolver, cityId, cityId)) {
                mHandler.removeMessages(SHOW_LOCATION_EXISTED);
                mHandler.sendEmptyMessage(SHOW_LOCATION_EXISTED);
                WeatherLog.i(TAG, "isSinaCurrentCityExisted cityChinese,cityEnglish-->"
                        + city + " " + citykeyname);
            } else if (Util.isAutoCityExisted(mContentResolver, citykeyname,
                    citycn, citytw)) {
                mHandler
                        .removeMessages(SHOW_LOCATION_EXISTED);
                mHandler
                        .sendEmptyMessage(SHOW_LOCATION_EXISTED);
                WeatherLog.i(TAG, "isAutoCityExisted cityChinese,cityEnglish-->"
                        +  city + " " + citykeyname );

            } else {
                // A "Name,Area" suggestion is stored as "Name(Area)"; any other number of commas
                // leaves the text unchanged.
                String[] str = city.split(",");

                if (str.length == 2) {
                    city = str[0] + "(" + str[1] + ")";
                }

                openService(city, cityId, false);
            }
            finish();

        }

    }
}

private AdapterView.OnItemClickListener mCityClickListener = new AdapterView.OnItemClickListener() {

    // Handles a tap on a network result. The row's id comes from mTempCityIdList at the same
    // position, so the row is saved only when that list reaches the position. Otherwise nothing is
    // saved, but the activity still finishes.
    public void onItemClick(AdapterView<?> parent, final View v,
            int position, long id) {
        WeatherLog.d(TAG, "the item position" + position);
        if (-1 != position) {
            String string = parent.getItemAtPosition(position).toString();
            WeatherLog.d(TAG, "item showing string=" + string);
            if (mTempCityIdList != null && position < mTempCityIdList.size() ) {
                String cityId = mTempCityIdList.get(position);
                WeatherLog.d(TAG, "cityId===" + cityId);
                if (Util.isSinaCurrentCityExisted(mContentResolver, cityId, cityId)) {
                    mHandler.removeMessages(SHOW_LOCATION_EXISTED);
                    mHandler.sendEmptyMessage(SHOW_LOCATION_EXISTED);
                } else if (Util.isAutoCityExisted(mContentResolver, string, string, string)){
                    mHandler
                    .removeMessages(SHOW_LOCATION_EXISTED);
                    mHandler
                    .sendEmptyMessage(SHOW_LOCATION_EXISTED);
                } else {
                    String cityStr = "";
                    String areaStr;
                    // The stored text is built as name, optional (area), then country. For
                    // example, "Paris", area "Ile", country "France" gives "Paris(Ile),France".
                    // With an area of "null" it gives "Paris,France". With no country entry it
                    // gives "Paris,".
                    if (position < mTempCountryList.size()){
                        cityStr = mTempCountryList.get(position); //the city string ends with the country name
                    }

                    if (position < mTempAdminAreaList.size()) {
                        areaStr = mTempAdminAreaList.get(position);
                        if (areaStr != null && !areaStr.equalsIgnoreCase("null")) {
                            cityStr = string + "(" + areaStr + ")" + "," + cityStr;
                        } else {
                            cityStr = string + "," + cityStr;
                        }
                    } else {
                        cityStr = string + "," + cityStr;
                    }


                    openService(cityStr, cityId, false);
                }
            }

            WeatherLog.d(TAG, "CityId" + string);
            finish();

        }

    }

};

/*
 * query city will use this adapter
 */
public class WeatherCityListAdapter extends BaseAdapter {
    /**
     * These lists are the activity's temp lists themselves, not copies. The row count comes from
     * the name list, and the other lists may be shorter.
     */
    List<String> mCityNameList = null;
    List<String> mAdminAreaList = null;
    List<String> mCountryList = null;
    List<String> mCityIdList = null;
    
    public WeatherCityListAdapter(Context context,
            ArrayList<String> cityNameList,
            ArrayList<String> adminAreaList,
            ArrayList<String> countryList,
            ArrayList<String> cityIdList) {
        mCityNameList = cityNameList;
        mAdminAreaList = adminAreaList;
        mCountryList = countryList;
        mCityIdList = cityIdList;
        // The adapter has no context field of its own, so this writes the activity's mContext.
        mContext = context;

    }

    public void addItem(String item) {
        // Adds only a name, so the other lists fall behind by one; getView's size checks handle
        // that.
        mCityNameList.add(item);
        notifyDataSetChanged();
    }

    public int getCount() {
        WeatherLog.d(TAG, "size==" + mCityNameList.size());
        return mCityNameList.size();
    }

    public Object getItem(int position) {
        WeatherLog.d(TAG, "getItem===" + position);
        return mCityNameList.get(position);
    }

    /**
     * Clears all four shared lists, which also empties the activity's temp lists.
     */
    public void clearCityInfo() {
        mCityIdList.clear();
        mCityNameList.clear();
        mAdminAreaList.clear();
        mCountryList.clear();
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Make a view to hold each row.
     * 
     * @see android.widget.ListAdapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */

    public View getView(int position, View convertView, ViewGroup parent) {
        WeatherLog.d(TAG, "getView===>" + position);
        ViewHolder holder;
        // Rows are inflated once and reused through the ViewHolder tag, so each call must set
        // every field again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.searchcity_list_item, null);
            holder.city_name = (TextView) convertView
                    .findViewById(R.id.citynameiew);
            holder.currentcity = (TextView) convertView
                    .findViewById(R.id.admincountryview);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String cityName = mCityNameList.get(position).toString();

        // After a network query, the second line shows "area;country", only the area, only the
        // country, or turns invisible when neither exists. An area equal to the text "null" counts
        // as missing. Otherwise that line is removed altogether.
        if (mIsClickAction) {
            holder.currentcity.setVisibility(View.VISIBLE);
            holder.city_name.setText(cityName);
            String admin = null;
            String name = null;
            
            if (mAdminAreaList != null && position < mAdminAreaList.size()){
                admin = mAdminAreaList.get(position).toString();
            }
            if (mCountryList != null && position < mCountryList.size()) {
                name = mCountryList.get(position).toString();
            }
            if (admin != null && !admin.equalsIgnoreCase("null")) {
                if ( name != null) {
                    holder.currentcity.setText(admin + ";" + name);
                } else {
                    holder.currentcity.setText(admin);
                }
            } else {
                if ( name != null) {
                    holder.currentcity.setText(name);
                } else {
                    holder.currentcity.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            holder.currentcity.setVisibility(View.GONE);
            holder.city_name.setText(cityName);
        }
        return convertView;
    }

    /**
     * Caches the two text views of a row so reused rows skip findViewById.
     */
    class ViewHolder {
        TextView city_name;
        TextView currentcity;
    }

    }

}
