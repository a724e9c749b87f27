/*
 * Holds one forecast day's values: minimum and maximum temperature, day of week, icon URI and
 * condition text. Every value is a string, each accessor stores or returns it unchanged, and each
 * field is null until its setter runs.
 */
package com.melrolia.weather.database;

public class WeatherForecastInfo 
{
	/**
	 * Temperatures are kept as text, so ordering or unit conversion needs parsing by whoever reads
	 * them.
	 */
	private String mMinTemp;
	private String mMaxTemp;
	private String mDayOfWeek;
	private String mIconUri;
	private String mConditionInfo;
	
	public String getmMinTemp() {
		return mMinTemp;
	}
	public void setmMinTemp(String mMinTemp) {
		this.mMinTemp = mMinTemp;
	}
	public String getmMaxTemp() {
		return mMaxTemp;
	}
	public void setmMaxTemp(String mMaxTemp) {
		this.mMaxTemp = mMaxTemp;
	}
	public String getmDayOfWeek() {
		return mDayOfWeek;
	}
	public void setmDayOfWeek(String mDayOfWeek) {
		this.mDayOfWeek = mDayOfWeek;
	}
	public String getmIconUri() {
		return mIconUri;
	}
	public void setmIconUri(String mIconUri) {
		this.mIconUri = mIconUri;
	}
	public String getmConditionInfo() {
		return mConditionInfo;
	}
	public void setmConditionInfo(String mConditionInfo) {
		this.mConditionInfo = mConditionInfo;
	}
	
}
