/*
 * Holds one weather result: a current-conditions object, a location and a list of forecast
 * entries. The getters hand back the stored objects themselves, so a caller that edits them
 * changes this holder.
 */
package com.melrolia.weather.database;

import java.util.ArrayList;

public class WeatherInfo {

	private int mDayCount = 5;
	private WeatherCurrentInfo mWeatherCurrentInfo = new WeatherCurrentInfo();
	private Location mLocation = new Location();
	/**
	 * The capacity of 5 is only an initial size; the list can hold any number of entries.
	 */
	private ArrayList<WeatherForecastInfo> mWeatherForecastInfos = new ArrayList<WeatherForecastInfo>(
			mDayCount);

	public Location getmLocation() {
		return mLocation;
	}

	public void setmLocation(Location mLocation) {
		this.mLocation = mLocation;
	}

	public void setweatherCurrentInfo(WeatherCurrentInfo mWeatherCurrentInfo) {
		this.mWeatherCurrentInfo = mWeatherCurrentInfo;
	}
	public WeatherCurrentInfo getWeatherCurrentInfo() {
		return mWeatherCurrentInfo;
	}
	
	/**
	 * Throws IndexOutOfBoundsException when the forecast list is empty, because the index size() -
	 * 1 is then -1.
	 */
	public WeatherForecastInfo getLastWeatherForecastInfo() {
		//get last forecast
		return mWeatherForecastInfos.get(getWeatherForecastInfos().size() -1);
	}
	public ArrayList<WeatherForecastInfo> getWeatherForecastInfos() {
		return mWeatherForecastInfos;
	}

	public void setWeatherForecastInfos(ArrayList<WeatherForecastInfo> mWeatherForecastInfos) {
		this.mWeatherForecastInfos = mWeatherForecastInfos;
	}
	
	public void clearForecastInfo() {
		if(!mWeatherForecastInfos.isEmpty()){
			mWeatherForecastInfos.clear();
		}
	}

}
