/*
 * Shows each selected city as a swipeable detail page, one WeatherCityDetailFragment per id in the
 * comma-separated "citySequence" setting. onCreate may launch LocationManageActivity with request
 * code 1, then builds the pager and adapter. Each onResume rebuilds every page from the setting
 * and picks the page to show. That page comes from intent extras, then saved instance state, then
 * a position stored on save or on a cancelled return from settings (request code 2), then a
 * position delivered through onNewIntent; each later source replaces the earlier one. The inner
 * adapter also reacts to swipes by moving the point indicator's focus and updating mPosition.
 */
package com.melrolia.weather.activity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v13.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.melrolia.weather.R;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.util.WeatherLog;
import com.melrolia.weather.view.FihPointView;
import com.melrolia.weather.view.WeatherCityDetailFragment;

import java.util.ArrayList;

public class WeatherDetailActivity extends Activity implements WeatherCityDetailFragment.NotifyPositionable {

	/**
	 * Bundle key under which onSaveInstanceState stores the pager's current page; onResume reads
	 * it back.
	 */
	private static final String VIEW_PAGER_POSITION = "view_pager_position";
	public static final String TAG = "WeatherDetailActivity";
	private Context mContext;
	/**
	 * Page index fed into refreshAdapterData; set from extras or saved state and kept current by
	 * onPageSelected.
	 */
	private int mPosition = 0;
	private ContentResolver mContentResolver = null;

	/**
	 * City ids split from "citySequence"; getItem passes element i to page i as "selectedid".
	 */
	private String[] mCityIdArray;
	private String mId; // the selected id need to display;
	public static final String KEY_SELECTED_POSITION = "selectedposition";
	public static final String KEY_WIDGET = "selectwidget";
	public static final int IS_HAS_WEATHER_DATA = 1;
	public static final int IS_HAS_WEATHERINFO_DATA = 2;
	private WeatherPagerAdapter mWeatherAdapter;
	private ViewPager mViewPager;
	private FihPointView mFihPointView = null;
	private int mViewPagerPosition = 0;

	/**
	 * Saved state from onCreate, held until the first onResume reads it and nulls it, so later
	 * resumes ignore it.
	 */
	private Bundle mTempBundle = null;
	/**
	 * Set by onNewIntent and cleared by the next refreshAdapterData, which then jumps to
	 * mSavePosition.
	 */
	private boolean mIsNewIntent = false;
	private int mSavePosition = 0;
	/**
	 * Page recorded on save or on a cancelled return from settings; used only while mIsSaved is
	 * true.
	 */
	private int mSavepos = 0;

	private boolean mIsSaved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView adds content, or Android throws.
		removeTitleBar();
		setContentView(R.layout.detail_city);
		mContext = this;
		mContentResolver = mContext.getContentResolver();
		checkStartActivity();
		// Kept for onResume, because the saved page can only be applied after the adapter is
		// rebuilt there.
		mTempBundle = savedInstanceState;
		initViews();
		WeatherLog.d(TAG,"onCreate()");
	}

	private void startAutoLocation() {
		WeatherLog.i(TAG, "startAutoLocation");
		// Starts the other package's update service with "auto_search_current_city" only when
		// Util.vaildateDataLink returns false and Util.ifNeedAutoLocation returns true.
		if (!Util.vaildateDataLink(mContext)
				&& Util.ifNeedAutoLocation(getContentResolver())) {
			Intent intent = new Intent();
			intent.setClassName("com.melrolia.weatherservice",
					"com.melrolia.weatherservice.service.UpdateService");
			intent.putExtra("auto_search_current_city", true);
			startService(intent);
		}

	}

	private void removeTitleBar() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		WeatherLog.e(TAG,"requestCode="+requestCode+";resultCode"+resultCode);
		// Request 1 is the city management screen started by checkStartActivity; cancelling it
		// closes this activity too.
		if (requestCode == 1) {
			if (resultCode == RESULT_CANCELED) {
				WeatherLog.e(TAG,"RESULT_CANCELED");
				finish();
			} else {
				WeatherLog.e(TAG,"RESULT_OK-1");

			}

		} else if (requestCode == 2) {
			if (resultCode == RESULT_CANCELED) {
				WeatherLog.e(TAG,"222RESULT_CANCELED");
				int count = Util.getCityCount(
						Weather.SelectedCities.CONTENT_URI, mContentResolver,
						null);
				WeatherLog.e(TAG,"222count"+count);
				// With no selected cities left the activity closes; otherwise the current page is
				// recorded so the rebuild in onResume returns to it.
				if(count<1){
					finish();
				}else{
				    // save data
					mIsSaved = true;
					mSavepos = mViewPager.getCurrentItem();
					WeatherLog.d(TAG,"onActivityResult==="+mSavepos);
					
				}

			} else {
				WeatherLog.e(TAG,"222RESULT_OK");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		WeatherLog.d(TAG,"savedInstanceState");
		if (bundle != null) {
			// Missing extras fall back to page 0 and id "1".
			mPosition = bundle.getInt("selectedcityposition", 0);
			mId = bundle.getString("selectedid", "1");
			WeatherLog.d(TAG,"mPosition==="+mPosition+";id="+mId);
		}else{
			WeatherLog.d(TAG," onResume() bundle is null");
		}

		// A saved pager position overrides the extras, but only on the first resume after
		// recreation.
		if (mTempBundle != null) {
			// recovery from exist store.
			mViewPagerPosition = mTempBundle.getInt(VIEW_PAGER_POSITION, 0);
			WeatherLog.d(TAG, "onResume() mViewPagerPosition-->"
					+ mViewPagerPosition);
			mPosition = mViewPagerPosition;
			mTempBundle = null;
		} else {
			WeatherLog.d(TAG, "mTempBundle == null");
		}

		// Old pages and cached fragments are dropped before one page per city is re-added, so a
		// changed city list or order shows on every resume.
		mWeatherAdapter.removeAllTabs(getFragmentManager());
		refreshAdapterData();
		mWeatherAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		WeatherLog.v(TAG, "onSaveInstanceState" + mPosition);
		if (outState == null) {
			WeatherLog.v(TAG, "outState == null");
			outState = new Bundle();
		}
		outState.putInt("selectedcityposition", mPosition);
		// Besides the bundle, mSavepos and mIsSaved are set so the next rebuild keeps this page
		// even when no state is restored.
		outState.putInt(VIEW_PAGER_POSITION, mViewPager.getCurrentItem());
		mSavepos = mViewPager.getCurrentItem();
		mIsSaved = true;
		WeatherLog.i(TAG,"mViewPager getCurrentItem-->"+mViewPager.getCurrentItem());
		super.onSaveInstanceState(outState);

	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		if(intent!=null){
			
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// getIntent() still returns the first intent because setIntent is not called, so
				// these fields carry the new page to the refreshAdapterData run by the following
				// onResume.
				mSavePosition = bundle.getInt("selectedcityposition", 0); 
				mId = bundle.getString("selectedid", "1");
				mIsNewIntent = true;
				WeatherLog.d(TAG,"OnNewIntent,mId ="+mId+",mPosition=" +mPosition +";Save="+mSavePosition);
			}
			
		}
		super.onNewIntent(intent);
	}



	private void setPosition(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mPosition = savedInstanceState.getInt("selectedcityposition", 0);
			WeatherLog.e(TAG, "mPosition------>" + mPosition);
		} else {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.getBoolean(KEY_WIDGET)) {
					mPosition = bundle.getInt("selectedcityposition", 0);
				}
			}
		}
	}

	/**
	 * Launches LocationManageActivity for request 1 when the _id query gives a null or empty
	 * cursor; the returned flag is set only inside the first branch, and the cursor is closed on
	 * both paths.
	 */
	private boolean checkStartActivity() {
		Cursor cursor = null;
		boolean flag = false;
		cursor = Util.getCityNameFromDB(mContentResolver, new String[] { "_id" }, null);
		if (cursor != null && cursor.moveToFirst()) {
			WeatherLog.e(TAG, "cursor != null");
			try {

				if (cursor.getCount() < 1) {
					WeatherLog.i(TAG, "checkStartAcitivity");
					Intent i = new Intent();
					i.setClass(this, LocationManageActivity.class);
					startActivityForResult(i, 1);
					flag = true;
				}
			} finally {

				if (cursor != null) {
					cursor.close();
				}
			}

		} else {
			WeatherLog.d(TAG,"cursor == null");
			if (cursor != null) {
				cursor.close();
			}
			Intent i = new Intent();
			i.setClass(this, LocationManageActivity.class);
			startActivityForResult(i, 1);
		}
		return flag;
	}


	/**
	 * Init all views.
	 * */
	private void initViews() {
		mViewPager = (ViewPager) findViewById(R.id.weather_detail_pager);
		mWeatherAdapter = new WeatherPagerAdapter(this, mViewPager);
		mFihPointView = (FihPointView) findViewById(R.id.pointview);
	}

	/**
	 * When the setting is null nothing is added and the pager keeps no pages.
	 */
	private void refreshAdapterData() {
		String citySequence = Util.getSettingValue(mContentResolver,"citySequence");
		WeatherLog.d(TAG,"refreshAdapterData()"+citySequence);
		if (citySequence != null) {
			mCityIdArray = citySequence.split(",");
			int count = mCityIdArray.length;
			WeatherLog.w(TAG,"Activity--count" + count);
			int position=0;
			for (int i=0;count > i;i++) {
				if(i==0){
					position=mPosition;
				}
				Bundle bundle = new Bundle();

				WeatherLog.e(TAG,"activity-->"+mCityIdArray[i]+";"+mPosition);
				// This page index is a placeholder; getItem overwrites it with the real page
				// index.
				bundle.putInt(KEY_SELECTED_POSITION, mPosition);
					mWeatherAdapter.addTab(WeatherCityDetailFragment.class,
							bundle);
			}

			mFihPointView.setVisibility(View.GONE);
			mFihPointView.setVisibility(View.VISIBLE);

			mFihPointView.invalidate();
			
			// One indicator point per city.
			mFihPointView.setTotalPoint(count);
			WeatherLog.d(TAG, "mPosition--->" + position);
		
			if(mIsSaved){
			    WeatherLog.d(TAG, "mIsSaved==true");
		        WeatherLog.d(TAG, "temp--->" + position+";count="+count);
		        mIsSaved=false;
		        position=mSavepos;
		    }
			
			// Keeps the page in range: a saved page 4 with 3 cities becomes 0. The onNewIntent
			// position below is applied after this check.
			if(position>=count){
			   position=0;
		    }
			
			WeatherLog.d(TAG, "temp--->" + position+";count="+count);
			
			if(mIsNewIntent){
                WeatherLog.d(TAG, "mIsNewIntent="+mIsNewIntent);
                mIsNewIntent=false;
                position = mSavePosition;
			}
            
			WeatherLog.d(TAG, "temp==" + position+";mSavepos="+mSavepos+";=="+mSavePosition);
	        mFihPointView.setFocusPoint(position);
            mViewPager.setCurrentItem(position);
			mViewPager.invalidate();
		}
	}

	

	@Override
	public void notifyPosition(String id) {
	}
	
	/**
	 * Its result is handled as request 2 in onActivityResult.
	 */
	public void goSettingActivity() {
		Intent bIntent = new Intent(mContext, WeatherSettingActivity.class);
		startActivityForResult(bIntent,2);
	}

	

	/**
	 * Holds one PageInfo per page plus a cache of fragments it has created, and listens to the
	 * pager for page changes.
	 */
	public class WeatherPagerAdapter extends FragmentStatePagerAdapter
			implements ViewPager.OnPageChangeListener {

		private ArrayList<PageInfo> mPages = new ArrayList<PageInfo>();
		private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
		private Context mContext;
		private ViewPager mViewPager;

		/**
		 * Installs itself as the pager's adapter and page listener, so initViews only has to
		 * construct it.
		 */
		public WeatherPagerAdapter(Activity activity, ViewPager pager) {
			super(activity.getFragmentManager());
			mContext = activity;
			mViewPager = pager;
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}
		
		
		
		/**
		 * Notifies on every addition, so rebuilding N cities fires N change notifications.
		 */
		public void addTab(Class<?> clss, Bundle args) {
			WeatherLog.d(TAG, "addTab");

			PageInfo info = new PageInfo(clss, args);
			mPages.add(info);
			notifyDataSetChanged();

		}

		/**
		 * Removes each cached fragment in its own committed transaction and empties both lists;
		 * getCount stays 0 until tabs are added again.
		 */
		public void removeAllTabs(FragmentManager fragmentManager) {
			if (mPages != null) {
				mPages.clear();
			}

			if (mFragmentList != null) {
				for (Fragment fm : mFragmentList) {
					fragmentManager.beginTransaction().remove(fm).commit();
				}
				mFragmentList.clear();
			}
			WeatherLog.d(TAG, "removeAllTabs");
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public Fragment getItem(int position) {
			WeatherLog.d(TAG,"getItem(int position);"+position);
			PageInfo info = mPages.get(position);
			// Writes the real page index and city id into the page's shared args before lookup:
			// position 2 gets mCityIdArray[2].
			info.args.putInt(KEY_SELECTED_POSITION, position);
			WeatherLog.d(TAG,"Seleted id=="+mCityIdArray[position]);
			info.args.putString("selectedid", mCityIdArray[position]);
			int size = mFragmentList.size();
			// A cached fragment made for the same position is reused instead of creating a second
			// one.
			for (int i = 0; i < size; i++) {
				Fragment fm = mFragmentList.get(i);
				if (position == fm.getArguments().getInt(KEY_SELECTED_POSITION)) {
					return fm;
				}
			}
			Fragment fm = Fragment.instantiate(mContext, info.name.getName(),
					info.args);
			mFragmentList.add(fm);
			return fm;
		}

		/**
		 * POSITION_NONE makes the pager treat every existing fragment as gone on each
		 * notifyDataSetChanged, so all pages are asked for again through getItem after a rebuild.
		 */
		@Override
		public int getItemPosition(Object object) {
			WeatherLog.d(TAG, "getItemPosition=" + object);
			return POSITION_NONE;
		}
		
		@Override
		public void notifyDataSetChanged() {
		    WeatherLog.d(TAG, "notifyDataSetChanged");
		    super.notifyDataSetChanged();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mFihPointView.setFocusPoint(position);
			mFihPointView.invalidate();
			// mPosition is what onSaveInstanceState stores under "selectedcityposition".
			mPosition = position;
			WeatherLog.e(TAG, "onPageSelected(int position);position="
					+ position);
		}

		/**
		 * Pairs the fragment class with its argument bundle; getItem changes that same bundle in
		 * place.
		 */
		class PageInfo {

			private Class<?> name;
			private Bundle args;

			PageInfo(Class<?> _name, Bundle _args) {
				name = _name;
				args = _args;
			}
		}

	}

	@Override
	protected void onDestroy() {
		mViewPagerPosition = 0;
		super.onDestroy();
	}

}
