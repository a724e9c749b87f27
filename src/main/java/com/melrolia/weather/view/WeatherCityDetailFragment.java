/*
 * Shows one selected city's current weather and up to three forecast days, read from the weather
 * content provider. The lifecycle sets things up in order: onAttach registers a degree-unit
 * observer and a status broadcast receiver, onCreateView inflates the layout, onActivityCreated
 * binds the views, and onResume reads the city id from the arguments and fills the views through
 * updateItem and putValueToViews. The refresh button sets a shared "userupdate" preference flag,
 * swaps the refresh icon for a spinner and starts an external update service. The receiver ends
 * the spinner when an ending status arrives, re-reads the data, and uses the flag to decide
 * whether to show a toast. A change in degree unit also triggers a fresh query.
 */
package com.melrolia.weather.view;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrolia.weather.R;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.AccuMappingTable;
import com.melrolia.weather.util.MappingTable;
import com.melrolia.weather.util.SinaMappingTable;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherAnimation;
import com.melrolia.weather.util.WeatherLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * The hosting activity must be a WeatherDetailActivity, because the settings button casts
 * getActivity() to that class.
 */
public class WeatherCityDetailFragment extends Fragment{
	public static final String TAG = "WeatherDetailAFregment";
	/**
	 * Chosen in onAttach. It turns a condition string into a map index, and that index into text
	 * and icon resources.
	 */
	private MappingTable mMappingTable;
	private Context mContext;
	private ContentResolver mContentResolver;
	/**
	 * City id taken from the "selectedid" argument. It is matched against cityId in Conditions and
	 * against _id in SelectedCities. When it is null or empty, updateItem leaves the views
	 * untouched.
	 */
	private String mId;
	private View mParentView;
	private TextView mTodayWeatherView;
	private TextView mConditionView;
	private TextView mCurrentDegreeSymbolView;
	private TextView mCurrentDegreeSymbol2View;
	private TextView mLocationView;
	private TextView mUpdateTextView;
	private TextView mCurrentHighDegreeView;
	private TextView mCurrentHighLowDegreeView;
	private TextView mCurrentDegreeView;
	private TextView mLocalWeatherIndicator = null;
	private TextView mIndicatorView;
	private Toast mToast;
	private LinearLayout mLinearLayout;
	private LinearLayout mLocalLayout = null;
	private ImageView mUpdateWeatherIcon = null;
	private ImageView mSettingBtn;
	private RelativeLayout mNoWeatherInfoView = null;
	private ImageView mConditionbg = null;
	private ProgressBar mUpdateBar = null;
	/**
	 * Read from the "selectedposition" argument with a default of 0. It is only reported back
	 * through getItemPosition.
	 */
	private int mItemPosition = 0;
	private WeatherAnimation weatherAnimation = new WeatherAnimation();
	private ProgressDialog mSearchDialog = null;
	/**
	 * True between onAttach and onDetach. It keeps registration and unregistration paired, so a
	 * second onAttach without a detach does not register twice.
	 */
	private boolean mAttached = false;
	private NotifyPositionable mNotifyPositionChangeObserver;
	private ImageView mAccuLogoView = null;
	private TextView mMoreLogoView = null;
	/**
	 * Set by the host. It is called with mId after each updateItem, so the host learns which city
	 * this page shows.
	 */
	public void setNotifyPositionChangedObserver(
			NotifyPositionable notifychange) {
		mNotifyPositionChangeObserver = notifychange;
	}

	/**
	 * The only ID that showDialog acts on.
	 */
	private static final int DIALOG_UPDATE_WEATHERINFO = 100;

	public interface NotifyPositionable {
		public void notifyPosition(String mId);
	}

	/**
	 * Stops the spinner and queries again on any change it receives. Because
	 * deliverSelfNotifications returns true, it also gets changes it caused itself.
	 */
	private ContentObserver mUpdateSuccessObserver = new ContentObserver(
			new Handler()) {
		public boolean deliverSelfNotifications() {
			return true;
		}

		public void onChange(boolean selfChange) {
			stopUpdateAnimation();
			notifyDataSetChanged();
		}
	};
	/**
	 * Has the same effect as the success observer, so the spinner ends whichever way a run
	 * finishes. The only difference is the log line.
	 */
	private ContentObserver mUpdateFailObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			WeatherLog
					.d(TAG, "mUpdateFailObserver in the fragment");
			stopUpdateAnimation();
			notifyDataSetChanged();
		}
	};
	
/**
 * Registered in register for two actions, but it acts only on UPDATE_STATUS. A CITY_QUERY_RESULT
 * broadcast is logged and nothing more.
 */
BroadcastReceiver mIntentReceiver = new BroadcastReceiver() {
	
		@Override
		public void onReceive(Context ctx, Intent i) {
		    String action = i.getAction();
		    WeatherLog.i(TAG, "Receiver action=" + action);
		    if(action.equals("com.melrolia.action.UPDATE_STATUS")){
		        Bundle extras = i.getExtras();
		        // Only intents that carry an int "status" are handled. Without that key nothing
		        // happens, not even the closing log.
		        if (extras.containsKey("status")) {
		            int status = extras.getInt("status");
		            // mUpdateListener sets this flag to true before it starts the service, which
		            // marks a run the user started by hand. When the flag is false, the run came
		            // from somewhere else and ends with no toast.
		            SharedPreferences	sharedata = ctx.getSharedPreferences("data", Context.MODE_PRIVATE);
					boolean userUpdate = sharedata.getBoolean("userupdate", false);
					WeatherLog.d(TAG, "User update is "+userUpdate);
		            // Status codes that end an update run
		            if (status == 31
		            		||status == 21
		            		||status == 11
		            		||status == 30
		            		||status == 20
		            		||status == 10
		    				||status == 0
		    				||status == 12
		            		) {
		            	// The spinner stops and the data is re-read for every listed status,
		            	// whether or not a toast follows.
		            	stopUpdateAnimation();
		            	notifyDataSetChanged();
		            	// Runs the user did not start end here, so they never show a toast.
		            	if (!userUpdate) {
							return;
						}
						// The flag is cleared before the toast is chosen, so one button press
						// yields at most one toast. commit writes the change synchronously, before
						// the next broadcast is handled.
						SharedPreferences.Editor sharedataedit = ctx
								.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
						sharedataedit.putBoolean("userupdate", false);
						sharedataedit.commit();
						// Status 0 shows the gps_closed text, 10 shows currentcity_fail, and 20 or
						// 30 show update_fail. The statuses 11, 12, 21 and 31 end the run silently
						// even for a manual update.
						if(status == 0){
							showToast(R.string.fih_weather_search_gps_closed_txt);			
						}else if(status == 10){
							showToast(R.string.fih_weather_search_currentcity_fail_txt);
						}else if(status == 20||status == 30){
							showToast(R.string.fih_weather_update_fail);
						}
		            }
		    		// A status outside the list only reaches this log, so the spinner stays
		    		// visible until an ending status arrives.
		    		WeatherLog.i(TAG + "xl", "ACTION_UPDATE_STATUS contain+" + status);
		        }
		    }
		}
};

	/**
	 * Registered on DEGREETYPE_CHANGED_URI. When the unit setting changes, it queries the current
	 * city's Conditions rows again so every temperature is reformatted. Unlike updateItem, it does
	 * not call notifyPosition.
	 */
	private ContentObserver mDegreeTypeChangedObserver = new ContentObserver(
			new Handler()) {
		public void onChange(boolean selfChange) {
			WeatherLog.d("Morgan", "mItemPosition="
					+ mItemPosition);
			// The id is wrapped in single quotes. For mId "12" the clause reads cityId='12'.
			String where = "cityId" + "=" + "'" + mId + "'";
			Cursor cursor = Util.getConditionCursor(mContentResolver,
					Weather.Conditions.CONTENT_URI, where);
			putValueToViews(cursor);
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WeatherLog.d(TAG,
				"WeatherCityDetailFragment.onCreate()");
	}

	/**
	 * The arguments are read on every resume, so arguments swapped in while the fragment was
	 * paused take effect here, before updateItem runs.
	 */
	public void onResume() {
		WeatherLog.d(TAG, "onResume()");
		Bundle bundle = getArguments();
		if (bundle != null) {
			mId = bundle.getString("selectedid");
			mItemPosition = bundle.getInt("selectedposition", 0);
			WeatherLog.d(TAG, "###mItemPosition="
					+ mItemPosition + ";mId==" + mId);
		} else {
			WeatherLog.d(TAG, "####bundle == null");
		}
		updateItem();
		super.onResume();
	}

	public void onDestroy() {
		WeatherLog.d(TAG, "onDestroy()");
		super.onDestroy();

	}

	/**
	 * Unregisters only what onAttach registered. It uses mContext, the activity captured at attach
	 * time.
	 */
	public void onDetach() {
		WeatherLog.d(TAG, "onDetach()");
		if (mAttached) {
			mContentResolver.unregisterContentObserver(mDegreeTypeChangedObserver);
			mAttached = false;
			if (mIntentReceiver != null) {
				mContext.unregisterReceiver(mIntentReceiver);
			}
		}
		super.onDetach();
	}

	/**
	 * An exact 480 by 728 pixel display gets weather_cell2. Any other size, for example 480 by 800
	 * or 728 by 480, gets weather_cell. The root is inflated without attaching it to the
	 * container.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		int screenWidth = getActivity().getWindowManager().getDefaultDisplay()
				.getWidth();
		int screenHeight = getActivity().getWindowManager().getDefaultDisplay()
				.getHeight();
        if (screenWidth == 480 && screenHeight == 728) {
        	mParentView = inflater.inflate(R.layout.weather_cell2, container,
			        false);
		} else {
			mParentView = inflater.inflate(R.layout.weather_cell, container,
			        false);
		}
		return mParentView;
	}

	/**
	 * Util.isHasGMS picks which mapping table is used. The chosen instance is stored in
	 * mMappingTable and also returned.
	 */
	private MappingTable getMappingTable(Context context) {
		if (Util.isHasGMS(context)) {
			mMappingTable = AccuMappingTable.getInstance();
		} else {
			mMappingTable = SinaMappingTable.getInstance(mContext);
		}
		return mMappingTable;
	}

	/**
	 * Only the first attach captures the context and resolver, picks the mapping table and
	 * registers the observer and receiver. register needs mContext and mContentResolver, so it
	 * must come after they are set.
	 */
	public void onAttach(Activity activity) {
		WeatherLog.d(TAG, "onAttach--->"
		        + activity.toString());
		if (!mAttached) {
			mContext = activity;
			mContentResolver = mContext.getContentResolver();
			mMappingTable = getMappingTable(mContext);
			register();
			mAttached = true;
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		initView();
		WeatherLog.d(TAG, "#####WeatherCityDetailFragment:"  + mItemPosition);
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * The refresh path shared by the observers and the receiver. It is synchronized on the
	 * fragment instance, so two refreshes never rebuild the views at the same time.
	 */
	private synchronized void notifyDataSetChanged() {
		WeatherLog.d(TAG + "xl", "onChanged");
		updateItem();
	}

	/**
	 * Does nothing for a null or empty id. Otherwise it queries Conditions for the city, hands the
	 * cursor to putValueToViews (which closes it), and then tells the position observer.
	 */
	private void updateItem() {
		WeatherLog.i(TAG, "updateItem--->" + mId);
		if (mId == null || mId.equals("")) {
			return;
		} else {
			String where = "cityId" + "=" + "'" + mId
					+ "'";
			Cursor mCursor = Util.getConditionCursor(mContentResolver,
					Weather.Conditions.CONTENT_URI, where);
			putValueToViews(mCursor);
			if (mNotifyPositionChangeObserver != null) {
				mNotifyPositionChangeObserver.notifyPosition(mId);
			}
		}
	}

	/**
	 * Passing true for notifyForDescendants means a change to any URI under DEGREETYPE_CHANGED_URI
	 * also fires the observer.
	 */
	private void register() {
		mContentResolver.registerContentObserver(
		        Weather.Settings.DEGREETYPE_CHANGED_URI, true,
		        mDegreeTypeChangedObserver);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melrolia.action.UPDATE_STATUS");
		filter.addAction("com.melrolia.action.CITY_QUERY_RESULT");
		mContext.registerReceiver(mIntentReceiver,filter);
	}

	/**
	 * Every lookup runs against mParentView. putValueToViews later uses these views without null
	 * checks, except for mLinearLayout.
	 */
	private void initView() {
		WeatherLog.d("Morgan", "initView in fragment");
		mLocationView = (TextView) mParentView
		        .findViewById(R.id.weather_current_location);
		mTodayWeatherView = (TextView) mParentView
		        .findViewById(R.id.today_weather);
		mConditionView = (TextView) mParentView
		        .findViewById(R.id.weather_current_weather_info);
		mCurrentHighLowDegreeView = (TextView) mParentView
		        .findViewById(R.id.weather_current_low);
		mCurrentHighDegreeView = (TextView) mParentView
		        .findViewById(R.id.weather_current_high);
		mCurrentDegreeView = (TextView) mParentView
		        .findViewById(R.id.weather_current_degree);
		mCurrentDegreeSymbolView = (TextView) mParentView
		        .findViewById(R.id.current_degree_symbol);
		mCurrentDegreeSymbol2View = (TextView) mParentView
                .findViewById(R.id.current_degree_symbol2);
		mIndicatorView = (TextView) mParentView
		        .findViewById(R.id.forecast_indicator);
		mLocalLayout = (LinearLayout) mParentView
		        .findViewById(R.id.localweather_layout);
		mLocalWeatherIndicator = (TextView) mParentView
		        .findViewById(R.id.current_location_indicator);
		mConditionbg = (ImageView) mParentView
		        .findViewById(R.id.condition_image);
		mUpdateTextView = (TextView) mParentView
		        .findViewById(R.id.widget_last_update);
		mLinearLayout = (LinearLayout) mParentView.findViewById(R.id.multidays);
		mUpdateWeatherIcon = (ImageView) mParentView
		        .findViewById(R.id.widget_update_icon);
		mNoWeatherInfoView = (RelativeLayout) mParentView
		        .findViewById(R.id.no_weather_info_layout);
		mUpdateBar = (ProgressBar) mParentView
		        .findViewById(R.id.weather_detail_reloading_progress);
		// Clicking the refresh icon runs mUpdateListener, which starts a service run.
		mUpdateWeatherIcon.setOnClickListener(mUpdateListener);
		mSettingBtn = (ImageView) mParentView
                .findViewById(R.id.setting_button);
		mSettingBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((WeatherDetailActivity)getActivity()).goSettingActivity();
			}
		});
		mAccuLogoView = (ImageView) mParentView
				.findViewById(R.id.accu_logo_view);
		mMoreLogoView = (TextView) mParentView
				.findViewById(R.id.accu_more_view);
	}

	/**
	 * Starts a refresh of the current city by an explicitly named service class in another
	 * package. The spinner it starts is stopped later by the receiver or the content observers,
	 * not here.
	 */
	private View.OnClickListener mUpdateListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			WeatherLog.i("xl", "mUpdateListener");
			// The refresh goes ahead only when Util.vaildateDataLink returns false. When it
			// returns true, the connection-failure toast is shown and nothing is started.
			if (!Util.vaildateDataLink(mContext)) {
				// The flag is written before the service starts, so it is already set when the
				// ending status broadcast comes back.
				SharedPreferences.Editor sharedata = mContext.getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				sharedata.putBoolean("userupdate", true);
				sharedata.commit();
				startUpdateAnimation();
				// SelectedCities rows are keyed by _id, while Conditions rows use cityId, which is
				// why this clause differs from the one in updateItem.
				String where = "_id" + "=" + "'" + mId + "'";
				boolean isAutoLocation = Util.isAutoLocation(Weather.SelectedCities.CONTENT_URI, mContentResolver, where);
				// The fallback when no SelectedCities row or engName value is found.
				// putValueToViews maps this same literal to a localized "current city" label.
				String strCityStringEng = "Current city";
                Cursor cur = Util.getCityNameFromDB(mContentResolver,
                        Weather.SelectedCities.CONTENT_URI, where);
                if (cur != null && cur.moveToFirst()) {
                	strCityStringEng = cur.getString(cur.getColumnIndex("engName"));
                }
                Util.closeCursor(cur);
				WeatherLog.i("xl", "isAuto +" + isAutoLocation + "mId =" + mId);

				Settings.Secure.isLocationProviderEnabled(getActivity().getContentResolver(), "network");

				// A city marked for auto location asks the service to find the current city again.
				// Any other city is refreshed by its English name.
				if (isAutoLocation) {
					
                    WeatherLog.i(TAG + "xl", "ACTION_REFRESH_Auto CURRENT_CITY+");
                    Intent intent = new Intent("com.melrolia.action.AUTO_SEARCH_CURRENT_CITY");
                    Bundle me = new Bundle();
					// In this path the package name goes in through a Bundle, while the other path
					// uses putExtra. Both deliver the same "PackageName" extra.
					me.putString("PackageName", mContext.getPackageName());
					intent.putExtras(me);
					intent.setClassName("com.melrolia.weatherservice","com.melrolia.weatherservice.service.UpdateService");
                    mContext.startService(intent);
                    WeatherLog.i(TAG + "xl", "ACTION_REFRESH_Auto CURRENT_CITY-" + mContext.getPackageName());
                } 
                else {
					// The searching text replaces the last-update label until the next
					// putValueToViews writes it again.
					mUpdateTextView.setText(mContext.getResources().getString(R.string.fih_weather_city_searching_txt));
					
					WeatherLog.i(TAG + "xl", "ACTION_REFRESH_CURRENT_CITY+city name=" + strCityStringEng);
					Intent intent = new Intent("com.melrolia.action.REFRESH_CURRENT_CITY");
					intent.putExtra("PackageName", mContext.getPackageName());
					intent.putExtra("city_name", strCityStringEng);
					WeatherLog.i(TAG +"xl" , "startService");
					intent.setClassName("com.melrolia.weatherservice","com.melrolia.weatherservice.service.UpdateService");
					mContext.startService(intent);
					WeatherLog.i(TAG + "xl", "ACTION_REFRESH_CURRENT_CITY-" + mContext.getPackageName());
				}
			}
			else {
				showToast(R.string.fih_weather_city_connection_fail_txt);
				return;
				}
		}
	};

	/**
	 * Hides the refresh icon and shows the progress bar in its place. The null checks allow a call
	 * before initView has run.
	 */
	private void startUpdateAnimation() {
		if (mUpdateWeatherIcon != null) {
			mUpdateWeatherIcon.setVisibility(View.GONE);
		}
		if (mUpdateBar != null) {
			mUpdateBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The reverse of startUpdateAnimation. It brings back the refresh icon so the user can start
	 * another run.
	 */
	private void stopUpdateAnimation() {
		if (mUpdateWeatherIcon != null) {
			mUpdateWeatherIcon.setVisibility(View.VISIBLE);
		}
		if (mUpdateBar != null) {
			mUpdateBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Acts only for DIALOG_UPDATE_WEATHERINFO. It builds a cancelable, indeterminate progress
	 * dialog with the searching text. Any exception thrown while building or showing it is caught
	 * and dropped, so the call then has no effect.
	 */
	public void showDialog(int ID) {
		if (ID == DIALOG_UPDATE_WEATHERINFO) {
			try {
				mSearchDialog = new ProgressDialog(mContext);
				mSearchDialog.setMessage(getResources().getString(
				        R.string.fih_weather_city_searching_txt));
				mSearchDialog.setCancelable(true);
				mSearchDialog.setIndeterminate(true);
				mSearchDialog.show();
				WeatherLog
						.w(TAG,
								"ShowDialog(int Id)");
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Decodes the drawable resource off the main thread and puts it into imageView when the
	 * decoding finishes.
	 */
	private void loadBitmap(int resId, ImageView imageView) {
		BitmapWorkerTask bitmapWorkerTask = new BitmapWorkerTask(imageView);
		bitmapWorkerTask.execute(resId);
	}

	/**
	 * Holds the target view only weakly, so a pending decode does not keep a discarded view alive.
	 */
	class BitmapWorkerTask extends AsyncTask<Integer, ImageView, Bitmap> {
		private final WeakReference<ImageView> imageViewReference;
		private int data = 0;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}
		@Override
        protected Bitmap doInBackground(Integer... params) {
	        // The resource id is stored in data and passed to Util.readBitMap on the background
	        // thread.
	        data = params[0];
	        return Util.readBitMap(mContext, data);
        }
		
		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// The bitmap is set only when decoding produced one and the view has not been
			// collected in the meantime.
			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}
	}

	/**
	 * Fills the view from a Conditions cursor. Row 0 supplies the headline: city, condition,
	 * temperatures and update time. Rows 1 to 3 each become a forecast tile in mLinearLayout, with
	 * divider images between them. The cursor is closed on the early exits and at the end.
	 */
	public void putValueToViews(Cursor cursor) {
		// A fragment that is being removed or is detached only closes the cursor and does not
		// touch any views.
		if (isRemoving() || isDetached() ) {
			Util.closeCursor(cursor);
			return;
		}
		if (mLinearLayout == null) {
			WeatherLog.i(TAG,
					"mLinearLayout is null");
		} else {
			WeatherLog.i(TAG,
					"mLinearLayout is not null");
			// The forecast row is cleared before the cursor is checked. An empty result therefore
			// leaves no tiles, while the headline views keep their earlier values.
			mLinearLayout.removeAllViews();
		}
		if (cursor == null || !cursor.moveToFirst()) {
			Util.closeCursor(cursor);
			return;
		}
		// At most four rows are used. For a cursor with 6 rows, size becomes 4: row 0 fills the
		// headline and rows 1 to 3 become tiles.
		int size = cursor.getCount();
		if (size > 4) {
			size = 4;
		}
		String days[] = null;
		for (int i = 0; i < size; i++) {
			cursor.moveToPosition(i);
			if (i == 0) {
				String cityname = cursor.getString(Weather.READ_WEATHERVIEW_CITYNAME_INDEX);
				WeatherLog.d(TAG,
				        "Fragment cityname-->" + cityname);
				// Only the text before the first comma is shown, so "Paris,France" displays
				// "Paris". The literal "Current city" is replaced by a localized string.
				String[] split = cityname.split(",");
				String where = "_id" + "=" + "'" + mId
						+ "'";
				// The local-weather indicator is shown only for a city marked for auto location in
				// SelectedCities.
				boolean isAuto = Util.isAutoLocation(
						Weather.SelectedCities.CONTENT_URI, mContentResolver,
						where);
				if (isAuto) {
					mLocalLayout.setVisibility(View.VISIBLE);
					mLocalWeatherIndicator.setVisibility(View.VISIBLE);
					mLocalWeatherIndicator
							.setText(R.string.fih_weather_local_weather_txt);
					if (split[0] == null) {
						return;
					} else {
						if (split[0].equalsIgnoreCase("Current city")) {
							mLocationView.setText(R.string.fih_weather_current_city_txt);
						} else {
							mLocationView.setText(split[0]);
						}
					}
				}
				else{
					if (split[0] == null) {
						return;
					} else {
						if (split[0].equalsIgnoreCase("Current city")) {
							mLocationView.setText(R.string.fih_weather_current_city_txt);
						} else {
							mLocationView.setText(split[0]);
						}
					}
					mLocalLayout.setVisibility(View.GONE);
					mLocalWeatherIndicator.setVisibility(View.GONE);
				}
				// The logo views are always shown, but a click listener is set only when the
				// matching URL is non-empty. Otherwise any listener from an earlier call stays on
				// the view.
				mAccuLogoView.setVisibility(View.VISIBLE);
	            mMoreLogoView.setVisibility(View.VISIBLE);
	            // The logo link comes from the URL column, and the "more" link from the IMGICON
	            // column.
	            final String accuUrl = cursor.getString(Weather.READ_WEATHERVIEW_WEATHER_URL_INDEX);
	            final String accuMoreUrl = cursor.getString(Weather.READ_WEATHERVIEW_IMGICON_INDEX);
	            if (accuUrl != null && !accuUrl.equals("")) {
	                mAccuLogoView.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View arg0) {
	                        Uri uri = Uri.parse(accuUrl);
	                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	                        startActivity(intent);
	                    }
	                });
	            }
	            if (accuMoreUrl != null && !accuMoreUrl.equals("")) {
	                mMoreLogoView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
	                mMoreLogoView.setOnClickListener(new View.OnClickListener() {
	                    
	                    @Override
	                    public void onClick(View arg0) {
	                        String launchUrlString = accuMoreUrl;
	                        String localStr = Util.getLocate(mContext);
	                        WeatherLog.d(TAG, "localStr = " + localStr);
	                        // The "en-us" part of the link is replaced according to the locale
	                        // from Util.getLocate. With "tw", ".../en-us/..." becomes
	                        // ".../zh-tw/...". Other locales keep the link as it is.
	                        if (localStr.equalsIgnoreCase("cn")) {
	                            if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh");
                                }
                            } else if (localStr.equalsIgnoreCase("tw")) {
                                if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh-tw");
                                }
                            } else if (localStr.equalsIgnoreCase("hk")) {
                                if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh-hk");
                                }
                            }
                            Uri uri = Uri.parse(launchUrlString);
                            WeatherLog.d("taylor", "1"+launchUrlString);
                            WeatherLog.d("taylor", "2"+uri);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }

				// An empty or null condition leaves the condition text and background image as
				// they were.
				String conditionStr = cursor.getString(Weather.READ_WEATHERVIEW_CONDITION_INDEX);
				WeatherLog.d(TAG, "conditionStr;" + conditionStr);
				if (conditionStr != null && !conditionStr.equals("")) {
					try {
						// The lookup is wrapped in a try block, so an unknown condition only logs
						// an error and keeps the old text.
						mConditionView.setText(getResources().getString(
						        mMappingTable.getWeatherText(mMappingTable
						                .getConditionMapIndex(conditionStr))));
					} catch (Exception e) {
						WeatherLog.e(TAG, "mConditionView"
						        + e.getMessage());
					}
					int iconBitmapId = mMappingTable
					        .getFlatAppLargeIcon(mMappingTable
					                .getConditionMapIndex(conditionStr));

					// A mapping result of -1 means no large icon exists for the condition, so the
					// no-info drawable is shown instead.
					if (iconBitmapId != -1) {
						mConditionbg
								.setImageResource(iconBitmapId);
					} else {
						mConditionbg.setImageResource(R.drawable.flat_fih_00_app_no_info);
					}
				}
				String currentdegree = cursor.getString(Weather.READ_WEATHERVIEW_CURRENTDEGREE_INDEX);
				String updatetime = Util.getUpdateTime(mContext, cursor
				        .getString(Weather.READ_WEATHERVIEW_UPDATETIME_INDEX), false);
				int updatetimelength = updatetime.length();
				int prestringLength = mContext.getResources().getString(
				        R.string.fih_weather_detail_last_update_date_txt)
				        .length();
				TextAppearanceSpan tasTime = new TextAppearanceSpan(mContext,
				        R.style.flat_ap_text_update_time);
				SpannableString spannTimeString = new SpannableString(updatetime);
				// The style is applied from the length of the last-update prefix string to the
				// end. If the prefix is 13 characters and updatetime is 18, characters 13 to 17
				// get the time style.
				spannTimeString.setSpan(tasTime, prestringLength,
				        updatetimelength,
				        0);
				mUpdateTextView.setText(spannTimeString);
				String lowDegree = cursor.getString(Weather.READ_WEATHERVIEW_LOWDEGREE_INDEX);
				String highDegree = cursor.getString(Weather.READ_WEATHERVIEW_HIGHDEGREE_INDEX);
				// An empty low temperature counts as having no weather data. The temperature views
				// are hidden and the no-info panel is shown.
				if (lowDegree == null || lowDegree.equals("")) {
					mIndicatorView.setVisibility(View.GONE);
					mCurrentHighLowDegreeView.setVisibility(View.GONE);
					mCurrentHighDegreeView.setVisibility(View.GONE);
					mCurrentDegreeView.setVisibility(View.GONE);
					mNoWeatherInfoView.setVisibility(View.VISIBLE);
					mUpdateTextView.setVisibility(View.GONE);
					mLocalLayout.setVisibility(View.GONE);
					mLocalWeatherIndicator.setVisibility(View.GONE);
					mAccuLogoView.setVisibility(View.GONE);
					mMoreLogoView.setVisibility(View.GONE);
				} else {
					mNoWeatherInfoView.setVisibility(View.GONE);
					mTodayWeatherView.setVisibility(View.VISIBLE);
					mIndicatorView.setVisibility(View.VISIBLE);
					mCurrentHighLowDegreeView.setVisibility(View.VISIBLE);
					mCurrentHighDegreeView.setVisibility(View.VISIBLE);
					mCurrentDegreeView.setVisibility(View.VISIBLE);
					mUpdateTextView.setVisibility(View.VISIBLE);
					// The indicator text depends on the number of tiles: size 4 gives three days,
					// 3 gives two, and 2 gives one. With size 1, whatever text was set before
					// stays.
					if (size == 4) {
						mIndicatorView
						        .setText(R.string.fih_weather_future_days_info_txt);
					} else if (size == 3) {
						mIndicatorView
						        .setText(R.string.fih_weather_two_future_days_info_txt);
					} else if (size == 2){
					    mIndicatorView
                                .setText(R.string.fih_weather_one_future_days_info_txt);
					}
					// Util converts the stored values into the unit currently selected, which is
					// why the degree observer only needs to run this method again.
					mCurrentHighLowDegreeView.setText(Util.getCurrentDegree(
					        mContentResolver, lowDegree)
					        + " - ");
                   
					mCurrentHighDegreeView.setText(Util.getCurrentDegree(
					        mContentResolver, highDegree));
					currentdegree = Util.getCurrentDegreeNum(mContentResolver,
					        currentdegree);
					String degreeSymbol = Util.getCurrentDegreeSymbol(mContentResolver);
					
					mCurrentDegreeView.setText(currentdegree);
                    // The degree sign and the unit symbol sit in separate views next to the
                    // number.
                    mCurrentDegreeSymbolView.setText("\u00b0");
                    mCurrentDegreeSymbol2View.setText(degreeSymbol);
				}
				// A single space from getWeekDayString counts as unknown and leaves days null.
				// Otherwise Util.getWeek builds the short day names used by the tiles.
				String currentWeek = Util.getWeekDayString();
				if (currentWeek != null && !currentWeek.equals(" ")) {
					days = Util.getWeek(currentWeek, mContext.getResources()
							.getStringArray(R.array.fih_weather_weekshort_txt));
				} else {
					days = null;
				}
			} else {
				// Each forecast row is inflated as a separate tile and added straight into
				// mLinearLayout.
				LayoutInflater layoutInflater = (LayoutInflater) mContext
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View convertView = layoutInflater.inflate(
				        R.layout.weather_list_item, null);
				TextView date = (TextView) convertView.findViewById(R.id.week);
				ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
				TextView highlow = (TextView) convertView
				        .findViewById(R.id.highandlow);
				TextView higthDegree = (TextView) convertView.findViewById(R.id.high_degree);
				int iconRes = mMappingTable
						.getFlatAppSmallIcon(mMappingTable.getConditionMapIndex(cursor
								.getString(Weather.READ_WEATHERVIEW_CONDITION_INDEX)));
				icon.setImageResource(iconRes);
				// Tile i takes days[i - 1], so cursor row 1 is labelled with days[0].
				date.setText(days[i - 1]);
				String low = cursor.getString(Weather.READ_WEATHERVIEW_LOWDEGREE_INDEX);
				low = Util.getCurrentDegree(mContentResolver, low);
				String high = cursor.getString(Weather.READ_WEATHERVIEW_HIGHDEGREE_INDEX);
				high = Util.getCurrentDegree(mContentResolver, high);
				highlow.setText(low);
				higthDegree.setText(high);
				// The tile's link goes through the same locale rewriting as the "more" link. An
				// empty link makes the click do nothing.
				final String uriStr = cursor.getString(Weather.READ_WEATHERVIEW_IMGICON_INDEX);
				convertView
						.setBackgroundResource(R.drawable.fih_weather_button_highlight_button);
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (uriStr != null && !uriStr.equals("")) {
                            String launchUrlString = uriStr;
                            String localStr = Util.getLocate(mContext);
                            WeatherLog.d(TAG, "localStr = " + localStr);
                            if (localStr.equalsIgnoreCase("cn")) {
                                if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh");
                                }
                            } else if (localStr.equalsIgnoreCase("tw")) {
                                if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh-tw");
                                }
                            } else if (localStr.equalsIgnoreCase("hk")) {
                                if (launchUrlString.contains("en-us")) {
                                    launchUrlString = launchUrlString.replace(
                                            "en-us", "zh-hk");
                                }
                            }
                            Uri uri = Uri.parse(launchUrlString);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
					}
				});
				mLinearLayout.addView(convertView);
				// These parameters are used only for the divider images. Tiles are added with the
				// layout's default parameters.
				int screenOritation = mContext.getResources().getConfiguration().orientation;
				LinearLayout.LayoutParams params;
				if (screenOritation == Configuration.ORIENTATION_PORTRAIT) {
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					params.setMargins(0, 10, 0, 10);
				} else {
					params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					params.setMargins(0, 0, 0, 10);
				}
				// A divider follows tile 1 when there are at least two tiles, and tile 2 when
				// there are three. With size 4 the children are tile, line, tile, line, tile.
				if ((size >= 3 && i == 1) || (size == 4 && i == 2)) {
					ImageView imageV = new ImageView(mContext);
					if (screenOritation == Configuration.ORIENTATION_PORTRAIT) {
						imageV.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
						imageV.setImageResource(R.drawable.flat_line_p);
					} else {
						imageV.setImageResource(R.drawable.flat_line_l);
					}
					mLinearLayout.addView(imageV, params);
				}
			}
		}
		// Every child gets weight 1, dividers included, so with size 4 the five children share the
		// row equally.
		for (int i = 0; i < mLinearLayout.getChildCount(); i++) {
			View view = mLinearLayout.getChildAt(i);
			LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
			p.weight = 1;
			view.setLayoutParams(p);
		}
		Util.closeCursor(cursor);
	}

	/**
	 * Returns the position from the arguments, or 0 before onResume has read them.
	 */
	public int getItemPosition() {
		return mItemPosition;
	}

	/**
	 * A single Toast is reused, so a new message replaces the visible one instead of being queued
	 * behind it.
	 */
	private void showToast(int strId) {
		if (mToast == null) {
			mToast = Toast.makeText(mContext, strId, Toast.LENGTH_SHORT);
		} else {
			mToast.setDuration(Toast.LENGTH_SHORT);
			mToast.setText(strId);
		}
		mToast.show();
	}

	/**
	 * A list adapter backed by mWeatherListInfo, which builds rows from weather_list_item through
	 * a ViewHolder.
	 */
	private class WeatherCityListAdapter extends BaseAdapter {
		public ArrayList<WeatherListInfo> mWeatherListInfo = new ArrayList<WeatherListInfo>();

		/**
		 * The context argument is ignored. getView takes its inflater from getActivity().
		 */
		public WeatherCityListAdapter(Context contexts) {
		}

		public int getCount() {
			return mWeatherListInfo.size();
		}

		/**
		 * Returns the position index, not the WeatherListInfo element.
		 */
		public Object getItem(int position) {
			WeatherLog.d(TAG,
			        "DetailFragment:getItem(int position),position="
			                + position);
			return position;
		}

		public long getItemId(int position) {
			WeatherLog.d(TAG,
			        "getItemId(int position)");
			return position;
		}

		/**
		 * Empties the list and then adds info's elements in their original order.
		 */
		public void resetInfo(ArrayList<WeatherListInfo> info) {
			WeatherListInfo[] weatherListInfo = info
			        .toArray(new WeatherListInfo[info.size()]);
			clear();
			for (int i = 0; i < info.size(); i++) {
				mWeatherListInfo.add(weatherListInfo[i]);
			}
		}

		public void clear() {
			mWeatherListInfo.clear();
		}

		/**
		 * An inflated row is reused when convertView is passed in, and its child views come from
		 * the tag instead of new lookups.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) getActivity()
				        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mInflater.inflate(R.layout.weather_list_item,
				        null);
				holder = new ViewHolder();
				holder.date = (TextView) convertView.findViewById(R.id.week);
				holder.icon = (ImageView) convertView.findViewById(R.id.icon);
				holder.highandlow = (TextView) convertView
				        .findViewById(R.id.highandlow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.date.setText(mWeatherListInfo.get(position).week);
			holder.icon.setImageResource(mWeatherListInfo.get(position).info);
			holder.highandlow.setText(mWeatherListInfo.get(position).highandlow);
			return convertView;
		}
	}

	/**
	 * Caches a row's child views so that getView looks them up only once per inflated row.
	 */
	class ViewHolder {
		TextView date;
		ImageView icon;
		TextView highandlow;
	}

	/**
	 * info holds a drawable resource id, which getView passes to setImageResource.
	 */
	class WeatherListInfo {
		public String week;
		public int info;
		public String highandlow;

		WeatherListInfo(String mweek, int minfo, String mhighlowformat) {
			week = mweek;
			info = minfo;
			highandlow = mhighlowformat;
		}
	}

}
