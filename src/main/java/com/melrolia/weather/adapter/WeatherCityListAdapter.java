/*
 * Shows the user's saved locations as list rows, each bound from a Location in an ArrayList the
 * adapter holds itself rather than in ArrayAdapter's own storage. getCount, getItem and clear all
 * use that list, so setCityList and resetCities change what is shown; neither calls
 * notifyDataSetChanged. getView splits each location name on commas, using the first part as the
 * city label and the second as a subtitle, and hides the delete button for auto-located rows.
 * Tapping delete passes the row's id and full name to the listener supplied at construction.
 */
package com.melrolia.weather.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrolia.weather.R;
import com.melrolia.weather.database.Location;
import com.melrolia.weather.util.WeatherLog;

import java.util.ArrayList;

public class WeatherCityListAdapter extends ArrayAdapter<Location> {
	private Context mContext;
	private ArrayList<Location> mCitys = new ArrayList<Location>();
	/**
	 * getView calls this listener on a delete tap without a null check, so it must be set by then.
	 */
	private CityItemClickListner mListner;

	public interface CityItemClickListner {
		public void onCityItemClick(int id, String item);
	}

	public WeatherCityListAdapter(Context context,
			ArrayList<Location> cityNameSequence, CityItemClickListner listner) {
		// ArrayAdapter gets resource id 0 and no items, because row data comes from mCitys and
		// views come from getView.
		super(context, 0);
		mContext = context;
		mCitys = cityNameSequence;
		mListner = listner;
	}

	public void setCityList(ArrayList<Location> list) {
		mCitys = list;
	}

	/**
	 * Keeps the four child views on the row's tag, so a recycled row skips findViewById.
	 */
	class ViewHolder {
		TextView city_name;
		TextView currentcity;
		ImageView deleteBtn;
		ImageView rearrageBtn;
	}

	@Override
	public int getCount() {
		return mCitys.size();
	}

	@Override
	public Location getItem(int position) {
		return mCitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Location getCityNameSequence(int position) {
		return mCitys.get(position);
	}

	public void resetCities(ArrayList<Location> cityNameSequence) {
		mCitys = cityNameSequence;
	}

	/**
	 * Empties mCitys, which is the very list object the caller passed in, so the caller's list is
	 * emptied too.
	 */
	@Override
	public void clear() {
		mCitys.clear();
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		WeatherLog.d("WeatherAdapter", "getView");

		ViewHolder viewHolder;
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.city_list_item, null);

			viewHolder.city_name = (TextView) view
					.findViewById(R.id.cityname_itemview);
			viewHolder.currentcity = (TextView) view
					.findViewById(R.id.currentcity_indicator);
			viewHolder.deleteBtn = (ImageView) view
					.findViewById(R.id.delete_city_imageview);
			viewHolder.rearrageBtn = (ImageView) view
					.findViewById(R.id.rearrage_city_imageview);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		final String name=mCitys.get(position).getmLocation();
		// For example, "Taipei,Taiwan" splits into "Taipei" and "Taiwan", giving a label and a
		// subtitle. "Taipei," gives only "Taipei", because split drops trailing empty strings.
		String[] nameSequence = name.split(",");
		final int id = mCitys.get(position).getmLocation_id();
		boolean isAuto = mCitys.get(position).getmIsAuto();
		
		// Recycled rows keep their old visibility, so each branch here and below sets it
		// explicitly.
		if (isAuto) {
			viewHolder.deleteBtn.setVisibility(View.GONE);
			viewHolder.currentcity.setVisibility(View.VISIBLE);
		} else {
			viewHolder.deleteBtn.setVisibility(View.VISIBLE);
		}
		
		// A name equal to "Current city" in any letter case shows the failure string instead and
		// hides the subtitle.
		if (name.equalsIgnoreCase("Current city")) {
			viewHolder.city_name
					.setText(R.string.fih_weather_search_currentcity_fail_txt);
			viewHolder.currentcity.setVisibility(View.GONE);
		} else {
			viewHolder.city_name.setText(nameSequence[0]);
			try {
				// If a second part exists and is non-empty, it becomes the subtitle. If it is
				// empty, the subtitle is hidden unless the row is auto-located. If there is only
				// one part, auto rows show the current-location label and all other rows hide the
				// subtitle.
				if (nameSequence.length > 1) {
					if (nameSequence[1]==null || nameSequence[1].equals("")){
						if (!isAuto){
							viewHolder.currentcity.setVisibility(View.GONE);
						}
					}else{
						viewHolder.currentcity.setVisibility(View.VISIBLE);
						viewHolder.currentcity.setText(nameSequence[1]);
					}
				} else if (isAuto) {
					viewHolder.currentcity.setVisibility(View.VISIBLE);
					viewHolder.currentcity
							.setText(R.string.fih_weather_current_location_txt);
				} else {
					viewHolder.currentcity.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				if (!isAuto){
					viewHolder.currentcity.setVisibility(View.GONE);
				}
				WeatherLog.d("WeatherAdapter",
						"happen exception:" + e.getMessage());
			}
		}

		// A new listener is attached on every bind, so a recycled row reports its current id and
		// name, captured above as finals.
		viewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListner.onCityItemClick(id, name);
			}
		});

		return view;
	}
}
