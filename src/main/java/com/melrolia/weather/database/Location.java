/*
 * Holds one saved location: a display name, a numeric id, whether it was found automatically, an
 * English name and a woeid string. WeatherCityListAdapter reads the name, which it splits on
 * commas, along with the id and the auto flag. No accessor checks or converts its value.
 */
package com.melrolia.weather.database;

public class Location {
	private String mLocation;
	private int mLocation_id;
	private boolean mIsAuto;
    private String mEngLocationName;
    private String mWoeid;
	public boolean getmIsAuto() {
		return mIsAuto;
	}

	public void setmIsAuto(boolean mIsAuto) {
		this.mIsAuto = mIsAuto;
	}
	public String getmEngLocationName() {
		return mEngLocationName;
	}

	public void setmEngLocationName(String engLocationName) {
		this.mEngLocationName = engLocationName;
	}
	public String getmWoeid() {
		return mWoeid;
	}

	public void setmWoeid(String woeid) {
		this.mWoeid = woeid;
	}

	/**
	 * Leaves the English name and woeid null until their setters run.
	 */
	public Location(String mLocation, int mLocation_id, boolean isAuto) {
		super();
		this.mLocation_id = mLocation_id;
		this.mLocation = mLocation;
		this.mIsAuto=isAuto;
	}

	/**
	 * Leaves every field at its default: null strings, id 0 and auto false.
	 */
	public Location() {
	}

	public String getmLocation() {
		return mLocation;
	}

	public void setmLocation(String mLocation) {
		this.mLocation = mLocation;
	}

	public int getmLocation_id() {
		return mLocation_id;
	}

	public void setmLocation_id(int mLocation_id) {
		this.mLocation_id = mLocation_id;
	}

}
