/*
 * Lets the user view, reorder and delete the selected weather cities. Their display order is kept
 * as a comma-separated "citySequence" setting of row ids. On create the activity reads that
 * setting and looks up each id's name and auto-location flag in the selected-cities table to build
 * the Location list the adapter shows. An observer rebuilds the list whenever that table's URI
 * reports a change, a drag rotates ids in the in-memory sequence and writes it back, and a
 * confirmed delete removes both the row and its id. Leaving the screen sets the activity result
 * from whether any city remains.
 */
package com.melrolia.weather.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.melrolia.weather.R;
import com.melrolia.weather.adapter.WeatherCityListAdapter;
import com.melrolia.weather.database.Location;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.ConstantValues;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;
import com.melrolia.weather.view.TouchInterceptor;

import java.util.ArrayList;
import java.util.Arrays;

public class LocationManageActivity extends Activity implements
		WeatherCityListAdapter.CityItemClickListner {
	public static final String TAG = "WeatherCityManager";
	public static final String KEY_ENTER_CITY_CHOOSE = "citychooseactivity";
	/**
	 * The only dialog id onCreateDialog builds.
	 */
	private static final int DELETEQA = 1;

	private ContentResolver mContentResolver;
	private Cursor mCursor;
	private ArrayList<Location> mCitys = new ArrayList<Location>();
	private WeatherCityListAdapter mCityListAdapter;
	private TouchInterceptor mListView;
	/**
	 * Row ids as strings in display order. It may hold empty entries or ids with no matching name,
	 * which the list leaves out, so its indexes can differ from list positions.
	 */
	private String[] mCitySequence;
	private Context mContext;
	/**
	 * The Handler is created while the activity is constructed, so onChange is posted to that
	 * thread and never runs in the middle of a click or drop handler running there.
	 */
	private ContentObserver mCityObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			notifyDataSetChanged();
		}
	};
	private TextView mNoCityIndicator;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.weather_location_adjusting);
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		mCursor = Util.getCityNameFromDB(mContentResolver,
				Weather.SelectedCities.CONTENT_URI, null);

		registerObserver();
		initView();
		putDataToView();
		showNoCityIndicator();
		debugSequence();
	}
	
	private void showNoCityIndicator() {
		if( mCitys.isEmpty() ) {
			mListView.setVisibility(View.GONE);
			mNoCityIndicator.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mNoCityIndicator.setVisibility(View.GONE);
		}
	}

	private void initView() {
		mListView = (TouchInterceptor) findViewById(R.id.citylist);
		mNoCityIndicator = (TextView) findViewById(R.id.nocity_indicator);
		mListView.setDropListener(mDropListener);

	}

	private void putDataToView() {
		generateData(true);
		updateAdapter(mCitys);
		setAdapterForListView();
	}

	private void setAdapterForListView() {
		mListView.setAdapter(mCityListAdapter);
	}

	private void debugSequence() {
		if (mCitySequence != null) {
			int count = mCitySequence.length;
			for (int i = 0; i < count; i++) {
				WeatherLog.i(TAG, "--->" + mCitySequence[i]);
			}
		}
	}

	/**
	 * Replaces the held cursor with a fresh query, closing the old one first so only one stays
	 * open. It then rebuilds mCitys from a freshly read sequence and refreshes the list and the
	 * empty indicator.
	 */
	private synchronized void notifyDataSetChanged() {
		Util.closeCursor(mCursor);
		WeatherLog.i(TAG, "onChange");
		mCursor = Util.getCityNameFromDB(mContentResolver,
				Weather.SelectedCities.CONTENT_URI, null);
		WeatherLog.d(TAG, "count===" + mCursor.getCount());
		generateData(true);
		mCityListAdapter.notifyDataSetChanged();
		showNoCityIndicator();
	}
	

	/**
	 * True rereads and splits the setting; false reuses mCitySequence as already edited in memory,
	 * as after a drop. mCitys is emptied and refilled in place, and that same list object is the
	 * one handed to the adapter. If the setting is null the list stays empty, mCitySequence keeps
	 * its previous value and the empty indicator is shown.
	 */
	private void generateData(boolean needQuerySequence) {

		if (mCitys != null) {
			mCitys.clear();
		} else {
			mCitys = new ArrayList<Location>();
		}

		if (needQuerySequence) {
			String str = Util.getSettingValue(mContentResolver,
					"citySequence");
			WeatherLog.d(TAG,"Location.str" + str);
			if (str == null) {
				showNoCityIndicator();
				return;
			}
			mCitySequence = str.split(",");
		}

		int count = mCitySequence.length;
		WeatherLog.e(TAG,"Location.count==" + count);

		int id;
		for (int i = 0; i < count; i++) {
			// Empty entries come from splits such as "3,,5" or an empty setting. Every other entry
			// must parse as an int or Integer.valueOf throws. An id whose name lookup returns null
			// is skipped in the list but stays in the sequence.
			if (!mCitySequence[i].equals("")) {
				id = Integer.valueOf(mCitySequence[i]);
				String selection_clause = "_id='" + id
						+ "'";
				String name = Util.getCityName(
						Weather.SelectedCities.CONTENT_URI, mContentResolver,
						selection_clause, ConstantValues.CNCITYNAME_PRJ, "cityName");
				boolean isAutoLocation = Util.isAutoLocation(Weather.SelectedCities.CONTENT_URI, mContentResolver, selection_clause);
				WeatherLog.d(TAG,"isAutoLocation==" + isAutoLocation);
				if (name != null) {
					Location city = new Location(name, id,isAutoLocation);
					mCitys.add(city);
				}
			}
		}
		WeatherLog.d(TAG, "mCitys>size=" + mCitys.size());
	}

	/**
	 * The first call creates the adapter; later calls clear it and hand it the list again.
	 */
	private void updateAdapter(ArrayList<Location> mCityList) { 
		if (mCityListAdapter != null) {
			mCityListAdapter.clear();
			mCityListAdapter.setCityList(mCityList);
			WeatherLog.i(TAG, "adapter is not null");
		} else {
			mCityListAdapter = new WeatherCityListAdapter(mContext,mCityList,this);
		}

	}

	private void registerObserver() {
		mContentResolver.registerContentObserver(
				Weather.SelectedCities.CONTENT_URI, true, mCityObserver);
	}

	private void unRegisterObserver() {
		mContentResolver.unregisterContentObserver(mCityObserver);
	}

	@Override
	public void onBackPressed() {
		returnResult();
		finish();
	}

	protected void onResume() {
		super.onResume();
		// Only redraws the current contents; nothing is requeried.
		if (mCityListAdapter != null) {
			mCityListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		returnResult();
		// Runs after returnResult. The observer is unregistered so no later onChange reaches this
		// destroyed activity.
		Util.closeCursor(mCursor);
		unRegisterObserver();
		super.onDestroy();
	}

	/**
	 * RESULT_OK when at least one selected-city row exists, otherwise RESULT_CANCELED. Called from
	 * both onBackPressed and onDestroy.
	 */
	private void returnResult() {
		int count = Util.getCityCount(Weather.SelectedCities.CONTENT_URI,
				mContentResolver, null);
		debugSequence();
		if (count > 0) {
			setResult(Activity.RESULT_OK);
		} else {
			setResult(Activity.RESULT_CANCELED);
		}
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialog.setOwnerActivity(this);
	}
	
	/**
	 * An overload called directly by onCityItemClick rather than through showDialog, so the city
	 * id and name reach the listeners. It returns null for any id but DELETEQA, or when building
	 * the dialog throws.
	 */
	protected Dialog onCreateDialog(int id,int cityId,String cityName) {
		Dialog myDialog = null;
		switch (id) {
		case DELETEQA:
			try {
				myDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.fih_weather_city_action_delete_txt)
						.setIcon(R.drawable.alert_dialog_icon)
						.setMessage(getResources().getString(R.string.fih_weather_delete_city_prompt_txt) + " " + cityName+"?")
						.setPositiveButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										// Single quotes are doubled so the SQL literal stays
										// closed: A'b becomes 'A''b'. Rows with isAuto '1' never
										// match, so the auto-located city cannot be deleted here.
										String selection_clause = "cityName='"
												+ cityName.replace("'", "''")
												+ "' and isAuto != '1'";
										mContentResolver.delete(
												Weather.SelectedCities.CONTENT_URI,
												selection_clause, null);
										// The id leaves the sequence after the row delete. Because
										// the table observer posts to this thread, its reread of
										// the setting runs only after this handler returns, when
										// the setting is already updated.
										String str = updateArray(cityId,
												mCitySequence, true);

										Util.updateSettingValue(
												mContentResolver, str,
												"citySequence");
										mContentResolver
												.notifyChange(
														Weather.Settings.CITYSEQUENCY_CHANGED_URI,
														null);
									}
								})
						.setNegativeButton(android.R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int whichButton) {

										/* User clicked Cancel */
									}
								}).setCancelable(true).create();
			} catch (Exception e) {
			}
			break;

		}
		return myDialog;
	}


	TouchInterceptor.DropListener mDropListener = new TouchInterceptor.DropListener() {
		public void drop(int from, int to) {
			WeatherLog.e(TAG, "Drop:from=" + from + ";to=" + to);
			
			// Equal positions change nothing and skip the write.
			if( from != to )
			{
				// The list skips empty and nameless entries, so its positions become the
				// sequence's positions of the same cities.
				from = Arrays.asList(mCitySequence).indexOf(
						String.valueOf(mCitys.get(from).getmLocation_id()));
				to = Arrays.asList(mCitySequence).indexOf(
						String.valueOf(mCitys.get(to).getmLocation_id()));
				// move the dragged entry to its new position, shifting the others
				String tempId = mCitySequence[from];
				WeatherLog.d(TAG, ""+mCitySequence[from]+";"+mCitySequence[to]);
				// With sequence [3,5,7], from 0 to 2 shifts entries 1..2 left to give [5,7,7],
				// then slot 2 gets 3, giving [5,7,3]. From 2 to 0 shifts entries 0..1 right and
				// yields [7,3,5].
				if (from<to)
				{
					for (int i=from+1;i<=to;i++)
					{
						mCitySequence[i-1] = mCitySequence[i];
					}
					mCitySequence[to] = tempId;
				}
				else
				{
					for (int i=from-1;i>=to;i--)
					{
						mCitySequence[i+1] = mCitySequence[i];
					}
					mCitySequence[to] = tempId;
				}
				
				debugSequence();
				
				// When delete is false cityId only reaches the log, so every entry is joined
				// unchanged.
				String str = updateArray(0, mCitySequence, false);
				WeatherLog.d(TAG, "str="+str);
				Util.updateSettingValue(mContentResolver, str,
						"citySequence");
				mContentResolver.notifyChange(
						Weather.Settings.CITYSEQUENCY_CHANGED_URI, null);
				// Rebuilds from the edited array instead of rereading the setting, so the list
				// shows the new order at once.
				generateData(false);
				mCityListAdapter.notifyDataSetChanged();
			}
		}
	};

	
	 /**
	  * Joins a sequence back into the setting format. With delete true, every entry equal to
	  * cityId's string is dropped, and validIndex counts kept entries so a comma precedes all but
	  * the first: "3,5,7" without 5 gives "3,7". With delete false all entries, empty ones
	  * included, are joined in order. An empty array yields an empty string.
	  */
	 private String updateArray(int cityId, String[] ctiesSeqSource,boolean delete){  
         
	        String s=String.valueOf(cityId);  
	        WeatherLog.d(TAG,"updateArray-->"+cityId);
	          
	        int len = ctiesSeqSource.length;  
	        StringBuffer sb=new StringBuffer();  
	        if(delete){
	        	int validIndex = 0;
           	 	for (int i=0;i<len;i++){  
	                 if(!ctiesSeqSource[i].equals(s)){  
	                	 validIndex++;
	                	 if( validIndex ==1 ) {
	                		 sb.append(ctiesSeqSource[i]);
	                	 } else {
	                		 sb.append(",");  
	                		 sb.append(ctiesSeqSource[i]);
	                	 }
	                 }
           	 	}
	        }else{
	          for (int i=0;i<len;i++){ 
	        	  if( len == 1 || i == 0 ) {
	                 sb.append(ctiesSeqSource[i]);  
	        	  } else {
	        		  sb.append(","+ctiesSeqSource[i]);
	        	  }

	          }
	        }
	        WeatherLog.d(TAG,"sb==="+sb.toString());
	        return sb.toString();      
	    }

		class CityNameSequence {
			public String cityIndex;
			public String cityName;

			CityNameSequence(String cityindex, String cityname) {
				this.cityIndex = cityindex;
				this.cityName = cityname;
			}
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			super.onCreateOptionsMenu(menu);
			// Enables the up affordance that onOptionsItemSelected handles as android.R.id.home.
			getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			getMenuInflater().inflate(R.menu.menu_add_city, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			switch (item.getItemId()) {
			// Up acts like Back: the result is set from the remaining city count and the activity
			// finishes.
			case android.R.id.home:
				onBackPressed();
				break;

			case R.id.add_city:
				Intent intent = new Intent();
				intent.setClass(this, WeatherCityChooser.class);
				// The chooser starts in a new task, with KEY_ENTER_CITY_CHOOSE set to true.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(KEY_ENTER_CITY_CHOOSE, true);
				mContext.startActivity(intent);
				break;
			default:
				return super.onOptionsItemSelected(item);
			}
			return true;
		}

		@Override
		public void onCityItemClick(int id, String cityName) {
			WeatherLog.d(TAG,"id="+id+"name="+cityName );
		   Dialog deletedialog = onCreateDialog(DELETEQA,id,cityName);
		   deletedialog.show();
			
		}

}
