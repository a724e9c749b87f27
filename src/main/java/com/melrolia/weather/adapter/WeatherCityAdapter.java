/*
 * Turns a cursor of city names into list rows, reading each row's text from one name column chosen
 * by the query flag given at construction. getCount and getView treat a null cursor as empty.
 * createItem and getView both move the shared cursor before reading, so after any call the cursor
 * sits on the last row read. createItem works on whatever cursor it is handed, but uses this
 * adapter's flag to pick the column.
 */
package com.melrolia.weather.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrolia.weather.R;
import com.melrolia.weather.activity.WeatherCityChooser;

/**
 * Adapter over a city-name cursor. mQueryFlag picks the column: QUERY_TAIWAN reads tw_city,
 * QUERY_CHINESE reads cn_city, and any other value reads en_city. These are the lang values of
 * CitiesStorage.queryCity, which project only that column.
 */
public class WeatherCityAdapter extends BaseAdapter {
	private Context mContext;
	private Cursor mCursor;
	private int mQueryFlag;

	public WeatherCityAdapter(Context context, Cursor cursor, int queryFlag) {
		mCursor = cursor;
		mContext = context;
		mQueryFlag = queryFlag;
	}

	@Override
	public int getCount() {
		if (mCursor == null) {
			return 0;
		}
		return mCursor.getCount();
	}

	@Override
	public String getItem(int position) {
		return createItem(mCursor, position);
	}

	/**
	 * Returns null instead of throwing when the cursor is null or closed, the position is at or
	 * past the row count, or moveToPosition fails; for example, with 3 rows, position 3 yields
	 * null. Moving the given cursor is a side effect callers will see.
	 */
	public String createItem(Cursor cursor, int position) {
		if (cursor == null || (cursor != null && cursor.isClosed())
				|| cursor.getCount() <= position || !cursor.moveToPosition(position)) {
			return null;
		}
        String city = null;
		if(mQueryFlag == WeatherCityChooser.QUERY_TAIWAN){
			city = cursor.getString(cursor.getColumnIndex("tw_city"));
		}else if(mQueryFlag == WeatherCityChooser.QUERY_CHINESE){
			city = cursor.getString(cursor.getColumnIndex("cn_city"));
		}else {
			city = cursor.getString(cursor.getColumnIndex("en_city"));
		}
		return  city;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow list order rather than any database
		// key.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A null or closed cursor, or a position at or past the count, makes this return null with
		// no view.
		if (mCursor == null || (mCursor != null && mCursor.isClosed())
				|| mCursor.getCount() <= position) {
			return null;
		}
		// A recycled row view is reused as it is; otherwise a new one is inflated with no parent.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(
					R.layout.city_storage_list_item, null);
		} else {
			view = convertView;
		}
		// getString reads the current row, so the cursor has to be moved to this position first.
		mCursor.moveToPosition(position);
		TextView cityTv = (TextView) view.findViewById(R.id.autocomplete_tv);
		String city = null ; 
		if(mQueryFlag == WeatherCityChooser.QUERY_TAIWAN){
			city = mCursor.getString(mCursor.getColumnIndex("tw_city"));
		}else if(mQueryFlag == WeatherCityChooser.QUERY_CHINESE){
			city = mCursor.getString(mCursor.getColumnIndex("cn_city"));
		}else {
			city = mCursor.getString(mCursor.getColumnIndex("en_city"));
		}
		cityTv.setText(city);
		return view;
	}

}
