/*
 * Lists city names from a search result. Only the city-name list feeds the count, the items and
 * the row text. A missing list is treated as empty, and positions past its end give null items or
 * blank rows.
 */
package com.melrolia.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrolia.weather.R;
import com.melrolia.weather.util.WeatherLog;

import java.util.ArrayList;

public class WeatherCityQueryListAdapter extends BaseAdapter {
	private static final String TAG = "WeatherCityQueryListAdapter";
	private Context mContext;
	private ArrayList<String> mCityNameList;
	private ArrayList<String> mAdminAreaList;
	private ArrayList<String> mCountryList;
	private ArrayList<String> mCityIdList;

	/**
	 * Leaves every field null, including the context, so getCount returns 0 and getItem returns
	 * null.
	 */
	public WeatherCityQueryListAdapter(Context context) {
	}

	public WeatherCityQueryListAdapter(Context context,
			ArrayList<String> arrCityName, ArrayList<String> arrAdminArea,
			ArrayList<String> arrCountry, ArrayList<String> arrCityId) {
		mCityNameList = arrCityName;
		mAdminAreaList = arrAdminArea;
		mCountryList = arrCountry;
		mCityIdList = arrCityId;
		mContext = context;
	}

	@Override
	public String getItem(int position) {

		// Returns null when no list was given or the position is at or past its size.
		if (null != mCityNameList && mCityNameList.size() > position) {
			return mCityNameList.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		if (mCityNameList == null) {
			return 0;
		}
		return mCityNameList.size();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WeatherLog.d(TAG, "getView()");
		if (null == view) {
			WeatherLog.d(TAG, "convertView == null");
			view = LayoutInflater.from(mContext).inflate(
					R.layout.city_storage_list_item, null);
		} else {
			WeatherLog.d(TAG, "convertView != null");
		}

		TextView cityTv = (TextView) view.findViewById(R.id.autocomplete_tv);
		// Defaults to an empty string, so a recycled row outside the list shows blank text rather
		// than its old name.
		String cityContent = "";
		if (null != mCityNameList && position < mCityNameList.size()) {
			cityContent = mCityNameList.get(position);
		}

		cityTv.setText(cityContent);
		WeatherLog.d(TAG, "return");
		return view;
	}

}
