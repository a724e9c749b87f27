/*
 * Carries one city's current conditions as settable fields, nearly all strings; only the Celsius
 * temperature is an int and the city-exists flag a boolean. Each getter and setter stores or
 * returns its field exactly as given, with no parsing, checks or conversion. Unset strings read as
 * null, the int as 0 and the flag as false, so a reader cannot tell a 0 °C reading from one that
 * was never set.
 */
package com.melrolia.weather.database;

/**
 * 
 * WeatherCurrentInfo class implementation
 * This class is the plain object for current hours weather info.
 * It contains DayofWeek,temperature degree, Icon, condition, humidity and wind info.
 *
 */
public class WeatherCurrentInfo {
	private String mDayofWeek = null;
	/**
	 * Numeric temperature, 0 until set; it is separate from the string temperature fields below,
	 * and nothing here keeps them in step.
	 */
	private int mTempCelcius;
	private String mIconURL = null;
	private String mCondition = null;
	/**
	 * Read and written through getWindCondition and setWindCondition.
	 */
	private String mWind = null;
	private String mHumidity = null;
	/**
	 * The current, high and low temperatures are held as text, so any reader has to parse them to
	 * compare or convert.
	 */
	private String mTemperature = null;
	private String mHighTemperature = null;
	private String mLowTemperature = null;
	private String mCurrentWeather = null;
	private String mIssue_date = null;
	private String mForecast_date = null;
	/**
	 * Stays false until setmCityExisted is called, so a fresh object reports the city as not
	 * found.
	 */
	private boolean mCityExisted = false;
	private String mCityAccuLogoUrl=null;
	
	public String getmCityAccuLogoUrl() {
		return mCityAccuLogoUrl;
	}

	public void setmCityAccuLogoUrl(String CityAccuLogoUrl) {
		this.mCityAccuLogoUrl = CityAccuLogoUrl;
	}
	
	public boolean getmCityExisted() {
		return mCityExisted;
	}

	public void setmCityExisted(boolean mCityExisted) {
		this.mCityExisted = mCityExisted;
	}

	public String getDayofWeek() {
		return mDayofWeek;
	}
	public void setDayofWeek(String dayofWeek) {
		this.mDayofWeek = dayofWeek;
	}
	public int getTempCelcius() {
		return mTempCelcius;
	}
	public void setTempCelcius(int tempCelcius) {
		this.mTempCelcius = tempCelcius;
	}
	public String getIconURL() {
		return mIconURL;
	}
	public void setIconURL(String iconURL) {
		this.mIconURL = iconURL;
	}
	public String getCondition() {
		return mCondition;
	}
	public void setCondition(String condition) {
		this.mCondition = condition;
	}
	public String getWindCondition() {
		return mWind;
	}
	public void setWindCondition(String windCondition) {
		this.mWind = windCondition;
	}
	public String getHumidity() {
		return mHumidity;
	}
	public void setHumidity(String humidity) {
		this.mHumidity = humidity;
	}
	public String getmTemperature() {
		return mTemperature;
	}

	public void setmTemperature(String mTemperature) {
		this.mTemperature = mTemperature;
	}

	public String getmHighTemperature() {
		return mHighTemperature;
	}

	public void setmHighTemperature(String mHighTemperature) {
		this.mHighTemperature = mHighTemperature;
	}

	public String getmLowTemperature() {
		return mLowTemperature;
	}

	public void setmLowTemperature(String mLowTemperature) {
		this.mLowTemperature = mLowTemperature;
	}

	public String getCurrentWeather() {
		return mCurrentWeather;
	}

	public void setCurrentWeather(String mCurrentWeather) {
		this.mCurrentWeather = mCurrentWeather;
	}

	public String getIssue_date() {
		return mIssue_date;
	}

	public void setIssue_date(String mIssue_date) {
		this.mIssue_date = mIssue_date;
	}

	public String getForecast_date() {
		return mForecast_date;
	}

	public void setForecast_date(String mForecast_date) {
		this.mForecast_date = mForecast_date;
	}
}
