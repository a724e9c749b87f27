/*
 * Static helpers for the weather screens and widget: temperature conversion and display,
 * update-time text, city-name lookups in string-array resources, and queries on the
 * selected-cities and settings providers. Temperatures come in as Fahrenheit strings. The
 * degreeType setting, read through getSettingValue, decides whether they are converted to Celsius
 * before getIntValue rounds them. setUpdatedTime writes a comma-separated stamp that getUpdateTime
 * later splits and formats against the system date format and the 12/24-hour setting. The city
 * translation methods take an index found in the CN or TW name array and read the value array at
 * the same index, so those arrays must line up.
 */
package com.melrolia.weather.util;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.melrolia.weather.R;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.database.Weather;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds only static methods and no fields, so every call reads settings, resources or the clock
 * afresh.
 */
public class Util {

	/**
	 * Builds "year,month,day-of-month,day-of-week,hour,minute" from the deprecated Date getters.
	 * Their month is 0-based and their year counts from 1900, hence the +1 and +1900. Hours are
	 * 0-23 and unpadded, so 9:05 ends in ",9,5". getUpdateTime reads fields 0, 1, 2, 4 and 5 of
	 * this layout.
	 */
	public static String setUpdatedTime() {
		Calendar mCal = Calendar.getInstance();
		int month = mCal.getTime().getMonth() + 1;
		int year = mCal.getTime().getYear() + 1900;

		return new StringBuilder(String.valueOf(year)).append(",")
				.append(month).append(",").append(mCal.getTime().getDate())
				.append(",").append(mCal.getTime().getDay()).append(",")
				.append(mCal.getTime().getHours()).append(",")
				.append(mCal.getTime().getMinutes()).toString();
	}

	/**
	 * Decodes the raw resource straight from its stream, so resId must name encoded image data;
	 * decodeStream returns null when the data cannot be decoded.
	 */
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 and drops alpha, halving
		// bitmap memory.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// 获取资源图片
		InputStream is = context.getResources().openRawResource(resId);
		// The finally block closes the stream whether decoding returns or throws; an IOException
		// from close is ignored so it cannot replace the result.
		try {
			return BitmapFactory.decodeStream(is, null, opt);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Gives an unrounded Celsius string: "77" becomes (77-32)*5/9 = "25.0", and "50" becomes
	 * "10.0". Null or empty input gives "--", which getIntValue cannot parse and turns into null.
	 * Other non-numeric text throws NumberFormatException from parseFloat.
	 */
	public static String fahrenheitToCelsius(String t_Fahrenheit) {

		String str = "--";

		if (t_Fahrenheit == null || t_Fahrenheit.equals("")) {

			str = "--";

			return str;
		}

		float n_unit1 = Float.parseFloat(t_Fahrenheit) - 32;
		n_unit1 = 5 * n_unit1;
		str = String.valueOf(n_unit1 / 9);

		WeatherLog.v("1", "celsiusToFahrenheit=str" + str);

		return str;

	}

	public static boolean isAllEnglishCharacter(String str) {
		boolean flag = false;
		// Compares the char count with the byte count in the platform default charset, which each
		// multi-byte character raises. "Oslo" is 4 chars and 4 bytes, so true; a two-character
		// Chinese name is 6 bytes in UTF-8, so false. An empty string gives 0 >= 0, true.
		if (str.length() >= str.getBytes().length) {
			flag = true;
		}
		return flag;
	}

	/**
	 * Returns the country code of the current configuration locale, such as "CN" or "US"; it can
	 * be empty when the locale has no country.
	 */
	public static String getLocate(Context context) {
		String country = null;
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		country = config.locale.getCountry();
		return country;
	}

	/**
	 * 
	 * return float value to integer string
	 * 
	 * eg: 26.5F return 27 "26.2" return 26
	 */

	public static String getIntValue(String tmpValue) {

		String str = null;
		if (tmpValue != null) {

			float fData = 0;
			int nData = 0;
			try {
				fData = Float.parseFloat(tmpValue);
				// Math.round rounds halves toward positive infinity, so "-2.5" gives "-2" and
				// "25.0" gives "25"; unparseable text such as "--" leaves str null.
				nData = Math.round(fData);
				str = String.valueOf(nData);
			} catch (NumberFormatException e) {
			}

		}
		return str;
	}

	/*****
	 * convert Celsius to Fahrenheit
	 * */

	public static String celsiusToFahrenheit(String tCelsius) {

		String str = "";
		if (tCelsius.equals("")) {

			str = "";
			return str;

		} else {

			// Only the empty string returns early; any other text goes to parseFloat, so "25"
			// gives 25*9/5+32 = "77.0", unrounded.
			float fCelsius = Float.parseFloat(tCelsius);

			fCelsius = fCelsius * 9;
			fCelsius = fCelsius / 5;

			float unit = 32 + fCelsius;
			str = String.valueOf(unit);

			WeatherLog.v("1", "celsiusToFahrenheit=str" + str);

			return str;
		}

	}

	/***
	 * Depend current condition ,temperacterUnit is fahrenheit or celsius
	 ***/

	public static String getDegreeTypeString(ContentResolver cr, Context cxt,
			boolean isHighDegree, String temperature) {

		// As in the getCurrent* methods, "true" or a missing setting means Celsius.
		String degreeStr = Util.getSettingValue(cr, "degreeType");
		if (degreeStr == null) {
			degreeStr = "true";
		}

		// The input is treated as Fahrenheit. With Celsius chosen, "77" becomes "-25°C" when
		// isHighDegree is set and "25" otherwise. With Fahrenheit chosen, a high value gets "-"
		// and "°F", while a low value comes back unchanged and unrounded.
		if (degreeStr.equals("true")) {

			if (isHighDegree) {

				String astr = fahrenheitToCelsius(temperature);

				String bstr = getIntValue(astr);

				temperature = "-" + bstr + "°C";

			} else {

				String astr = fahrenheitToCelsius(temperature);

				temperature = getIntValue(astr);

			}

		} else {

			if (isHighDegree) {

				temperature = "-" + temperature + "°F";

			}

		}
		return temperature;
	}

	/**
	 * Rounds and labels a Fahrenheit value: with Celsius set, "77" gives "25°C"; with Fahrenheit
	 * set, "77.6" gives "78°F". Null or empty input gives "--" plus the unit.
	 */
	public static String getCurrentDegree(ContentResolver cr,
			String temperature) {

		String str = null;

		String degreeStr = Util.getSettingValue(cr, "degreeType");
		if (degreeStr == null) {
			degreeStr = "true";
		}

		if (degreeStr.equals("true")) {

			if (temperature == null || temperature.equals("")) {

				str = "--°C";

			} else {
				
				String astr = fahrenheitToCelsius(temperature);

				String bstr = getIntValue(astr);

				str = bstr + "°C";
			}

		} else {

			if (temperature == null || temperature.equals("")) {

				str = "--°F";

			} else {
				
				String bstr = getIntValue(temperature);
				
				str = bstr + "°F";
			}

		}
		
		return str;
	}

	/**
	 * Same conversion and rounding as getCurrentDegree but with no unit, so "77" gives "25" or
	 * "77", and missing input gives "--".
	 */
	public static String getCurrentDegreeNum(ContentResolver cr,
			String temperature) {

		String str = null;

		String degreeStr = Util.getSettingValue(cr, "degreeType");
		if (degreeStr == null) {
			degreeStr = "true";
		}

		if (degreeStr.equals("true")) {

			if (temperature == null || temperature.equals("")) {

				str = "--";

			} else {

				String astr = fahrenheitToCelsius(temperature);

				str = getIntValue(astr);

			}

		} else {

			if (temperature == null || temperature.equals("")) {

				str = "--";

			} else {
				
				str = getIntValue(temperature);

			}

		}
		
		return str;
	}

	/**
	 * Applies the same rule as the other degree methods: a stored "true" or no stored value means
	 * "C"; any other value, including "false", gives "F".
	 */
	public static String getCurrentDegreeSymbol(ContentResolver cr) {
		String degreeStr = Util.getSettingValue(cr, "degreeType");
		if (degreeStr == null) {
			degreeStr = "true";
		}

		if (degreeStr.equals("true")) {

			return "C";

		} else {

			return "F";

		}

	}

	/**
	 * Returns true when the system reports no active network, and false whenever any network info
	 * is returned, without checking whether it is connected.
	 */
	public static boolean vaildateDataLink(Context cxt) {

		ConnectivityManager connectivityManager = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info == null) {
			return true;
		}

		return false;

	}

	/**
	 * CLEAR_TOP closes the activities above an existing WeatherDetailActivity in the task before
	 * showing it, instead of stacking another copy over them.
	 */
	public static void returnToWeatherDetail(Context mContext) {
		Intent intent = new Intent(mContext, WeatherDetailActivity.class);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(intent);
	}

	/**
	 * getUpdateTime compares this setting against a few fixed patterns only. A null or empty
	 * setting becomes "yyyy-MM-dd", which takes the year-first branches.
	 */
	public static String getDateFormat(ContentResolver cr) {

		String dateFormat = android.provider.Settings.System.getString(cr,
				android.provider.Settings.System.DATE_FORMAT);

		WeatherLog.d("Robin", "DateFormate==" + dateFormat);
		
		if(dateFormat==null || TextUtils.isEmpty(dateFormat)){
			
			dateFormat = "yyyy-MM-dd";
		}

		return dateFormat;

	}

	// update:Year,Month,Day,Week,Hour,Min
	public static String getUpdateTime(Context cxt, String tmp, boolean isWidget) {

		// Puts the localized last-update label before a stamp from setUpdatedTime, or returns ""
		// when tmp is null. Today's updates show the time and yesterday's show the yesterday text;
		// outside widgets, yesterday's text is followed by the time. Older updates show a date.
		// Today and yesterday are decided by month and day-of-month alone. Yesterday means aCurDay
		// - 1 in the same month, so an update on the last day of the previous month shows as a
		// date. tmp needs all six fields or the array indexing throws.
		String aReturnTimeSGTV = "";

		ContentResolver aCr = cxt.getContentResolver();
		String dateFormat = getDateFormat(aCr);

		Resources aSource = cxt.getResources();

		@SuppressWarnings("deprecation")
		Calendar aCal = Calendar.getInstance();
		int aCurMonth = aCal.getTime().getMonth() + 1;
		int aCurDay = aCal.getTime().getDate();
		aCal.getTime().getYear();

		String aAMString = aSource
				.getString(R.string.fih_weather_am_txt);
		String aPMString = aSource
				.getString(R.string.fih_weather_pm_txt);
		// Follows the user's 12/24-hour system setting and chooses between "15:07" and "3:07"
		// followed by the AM/PM string.
		boolean aIs24Hour = DateFormat.is24HourFormat(cxt);

		if (tmp != null) {

			// Fields 4 and 5 are hour and minute, which getFormatString zero-pads, so hour 9 and
			// minute 5 become "09" and "05". Field 3, the day of week, is never read here.
			String[] aStr = tmp.split(",");
			String aUpdateTimeHour = getFormatString(aStr[4]);
			String aUpdateTimeMin = getFormatString(aStr[5]);

			String aMonth = getFormatString(aStr[1]);
			String aDay = getFormatString(aStr[2]);
			String aYear = getFormatString(aStr[0]);

			String updateTimeString = aSource
					.getString(R.string.fih_weather_detail_last_update_date_txt);

			int Month = 0;
			int Day = 0;
			int Year = 0;

			// getFormatString has already parsed these fields, so they are digit strings such as
			// "03". A failure here would leave 0, which matches no current month.
			try {

				Month = Integer.parseInt(aMonth);
				Day = Integer.parseInt(aDay);
				Year = Integer.parseInt(aYear);
			} catch (Exception e) {
				WeatherLog.e("TIME", "Happen parse excetion");
			}

			WeatherLog.v("TIME", "iMonth=" + Month + ",iYear" + Year
					+ ";iDay" + Day);

			// The widget text leaves out the time for yesterday, and the year and time for older
			// updates, so it stays shorter than the detail-screen text.
			if (isWidget) { // for widget

				if (Month == aCurMonth && Day == aCurDay) {

					WeatherLog.v("TIME", "boolean->" + aIs24Hour);

					if (aIs24Hour) {

						// 15:07
						aReturnTimeSGTV = new StringBuilder(updateTimeString)
								.append(aUpdateTimeHour).append(":")
								.append(aUpdateTimeMin).toString();

					} else {

						int iHour = Integer.parseInt(aStr[4]);
						// Hours from 12 on take the PM string, e.g. 15:07 becomes "3:07", and hour 0
						// shows as 12 with AM. Here the hour is unpadded, while the non-widget AM
						// path uses the padded hour.
						if (iHour >= 12) {

							aReturnTimeSGTV = new StringBuilder(
									updateTimeString).append(iHour == 12 ? 12 : iHour - 12)
									.append(":").append(aUpdateTimeMin)
									.append(aPMString).toString();
						} else {

							aReturnTimeSGTV = new StringBuilder(
									updateTimeString).append(iHour == 0 ? 12 : iHour).append(":")
									.append(aUpdateTimeMin).append(aAMString)
									.toString();
						}

					}

				} else if (Month == aCurMonth && Day == aCurDay - 1) {

					// yesterday
					aReturnTimeSGTV = new StringBuilder(updateTimeString)
							.append(aSource
									.getString(R.string.fih_weather_update_status_yesterday_txt))
							.toString();

				} else {

					// Only the two day-first system formats put the day before the month, so under
					// the default "yyyy-MM-dd" month 3 day 9 shows as "03/09".
					if (!dateFormat.equals("dd-MM-yyyy")
							&& !dateFormat.equals("EE-d-MMM-yyyy")) {
						// month/day
						aReturnTimeSGTV = new StringBuilder(
								updateTimeString).append(" ")
								.append(aMonth).append("/").append(aDay)
								.toString();

					} else {
						// day/month
						aReturnTimeSGTV = new StringBuilder(
								updateTimeString).append(" ")
								.append(aDay).append("/").append(aMonth)
								.toString();

					}

				}

			} else {

				// On the detail screen the AM case appends the zero-padded hour, so 9:05 in
				// 12-hour mode gives "09:05" followed by the AM string, while 0:30 gives "12:30".
				if (Month == aCurMonth && Day == aCurDay) {

					int iHour = Integer.parseInt(aStr[4]);
					if (aIs24Hour) {

						// 15:07
						aReturnTimeSGTV = new StringBuilder(updateTimeString)
								.append(aUpdateTimeHour).append(":")
								.append(aUpdateTimeMin).toString();

					} else {

						// Hour 15 minute 7 gives "3:07" with the PM string; hour 12 stays 12,
						// since noon counts as PM.
						if (iHour >= 12) {

							aReturnTimeSGTV = new StringBuilder(
									updateTimeString).append(iHour == 12 ? 12 : iHour - 12)
									.append(":").append(aUpdateTimeMin)
									.append(aPMString).toString();

						} else {

							aReturnTimeSGTV = new StringBuilder(
									updateTimeString).append(iHour == 0 ? "12" : aUpdateTimeHour)
									.append(":").append(aUpdateTimeMin)
									.append(aAMString).toString();

						}

					}

				} else if (Month == aCurMonth && Day == aCurDay - 1) {

					// 昨天 １５:０７
					String tmpTime = "";
					// Builds the time exactly as for today's update, then places it after the
					// yesterday text with a space on each side.
					int iHour = Integer.parseInt(aStr[4]);
					if (aIs24Hour) {
						tmpTime = new StringBuilder(aUpdateTimeHour)
								.append(":").append(aUpdateTimeMin).toString();
					} else {

						if (iHour >= 12) {

							tmpTime = new StringBuilder().append(iHour == 12 ? 12 : iHour - 12)
									.append(":").append(aUpdateTimeMin)
									.append(aPMString).toString();
						} else {

							tmpTime = new StringBuilder(iHour == 0 ? "12" : aUpdateTimeHour)
									.append(":").append(aUpdateTimeMin)
									.append(aAMString).toString();

						}
					}

					aReturnTimeSGTV = new StringBuilder(updateTimeString)
							.append(" ")
							.append(aSource
									.getString(R.string.fih_weather_update_status_yesterday_txt))
							.append(" ").append(tmpTime).toString();
				} else {
					// full date followed by the time
					String tmpTime = "";

					// Older updates get the full date, in an order chosen by the system format,
					// followed by the time built the same way as above.
					int iHour = Integer.parseInt(aStr[4]);
					if (aIs24Hour) {
						tmpTime = new StringBuilder(aUpdateTimeHour)
								.append(":").append(aUpdateTimeMin).toString();
					} else if (iHour >= 12) {

						tmpTime = new StringBuilder().append(iHour == 12 ? 12 : iHour - 12)
								.append(":").append(aUpdateTimeMin)
								.append(aPMString).toString();
					} else {

						tmpTime = new StringBuilder(iHour == 0 ? "12" : aUpdateTimeHour)
								.append(":").append(aUpdateTimeMin)
								.append(aAMString).toString();

					}

					// Day-first formats give "09/03/" plus the year, month-first formats give
					// "03/09/", and every other format, the default included, puts the year first.
					if (dateFormat.equals("dd-MM-yyyy")
							|| dateFormat.equals("EE-d-MMM-yyyy")) {

						aReturnTimeSGTV = new StringBuilder(updateTimeString)
								.append(aDay).append("/").append(aMonth)
								.append("/").append(aYear).append(" ")
								.append(tmpTime).toString();

					} else if (dateFormat.equals("MM-dd-yyyy")
							|| dateFormat.equals("EE-MMM-d-yyyy")) {
						aReturnTimeSGTV = new StringBuilder(updateTimeString)
								.append(aMonth).append("/").append(aDay)
								.append("/").append(aYear).append(" ")
								.append(tmpTime).toString();

					} else {
						aReturnTimeSGTV = new StringBuilder(updateTimeString)
								.append(aYear).append("/").append(aMonth)
								.append("/").append(aDay).append(" ")
								.append(tmpTime).toString();

					}

				}

			}

		}

		return aReturnTimeSGTV;

	}

	/**
	 * Zero-pads values below 10 from the parsed number: "5" gives "05" and "007" gives "07", while
	 * "15" comes back as given. Non-numeric input throws NumberFormatException.
	 */
	public static String getFormatString(String aStr) {
		String tmpStr = null;

		if (Integer.parseInt(aStr) < 10) {

			tmpStr = "0" + Integer.parseInt(aStr);

		} else {
			tmpStr = aStr;
		}

		return tmpStr;

	}

	/**
	 * Local hours 8 through 20 inclusive count as day, so 20:59 is day and the hours from 21:00
	 * until 7:59 are night.
	 */
	public static boolean isNight() {

		Calendar mCal = Calendar.getInstance();

		if (mCal.getTime().getHours() >= 8 && mCal.getTime().getHours() <= 20) {

			return false;

		} else {

			return true;
		}

	}

	/****
	 * Returns the names of the three days after the day following
	 * currentWeek, taken from getWeek (which starts with Sunday).
	 *******/
	public static String[] getWeek(String currentWeek, String[] getWeek) {

		// getWeek must hold seven names with Sunday at index 0, so "Thursday" picks indices 5, 6
		// and 0, wrapping to Sunday. Full and three-letter English names both match,
		// case-sensitively; any other name returns null.
		String[] weekString = null;

		if (currentWeek.equals("Monday")) {

			weekString = new String[] { getWeek[2], getWeek[3], getWeek[4] };

		} else if (currentWeek.equals("Tuesday")) {

			weekString = new String[] { getWeek[3], getWeek[4], getWeek[5] };
		} else if (currentWeek.equals("Wednesday")) {
			weekString = new String[] { getWeek[4], getWeek[5], getWeek[6] };
		} else if (currentWeek.equals("Thursday")) {
			weekString = new String[] { getWeek[5], getWeek[6], getWeek[0] };
		} else if (currentWeek.equals("Friday")) {
			weekString = new String[] { getWeek[6], getWeek[0], getWeek[1] };
		} else if (currentWeek.equals("Saturday")) {
			weekString = new String[] { getWeek[0], getWeek[1], getWeek[2] };
		} else if (currentWeek.equals("Sunday")) {
			weekString = new String[] { getWeek[1], getWeek[2], getWeek[3] };
		} else if (currentWeek.equals("Mon")) {
			weekString = new String[] { getWeek[2], getWeek[3], getWeek[4] };

		} else if (currentWeek.equals("Tue")) {
			weekString = new String[] { getWeek[3], getWeek[4], getWeek[5] };

		} else if (currentWeek.equals("Wed")) {
			weekString = new String[] { getWeek[4], getWeek[5], getWeek[6] };
		} else if (currentWeek.equals("Thu")) {
			weekString = new String[] { getWeek[5], getWeek[6], getWeek[0] };
		} else if (currentWeek.equals("Fri")) {
			weekString = new String[] { getWeek[6], getWeek[0], getWeek[1] };
		} else if (currentWeek.equals("Sat")) {
			weekString = new String[] { getWeek[0], getWeek[1], getWeek[2] };
		} else if (currentWeek.equals("Sun")) {
			weekString = new String[] { getWeek[1], getWeek[2], getWeek[3] };
		}
		return weekString;
	}

	/*****
	 * translate a Chinese or Taiwanese city name to its US value
	 * 
	 */
	public static String translateCNorTWToUS(String mWorldCity, Context cxt) {

		String[] searchUSValue = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_value_txt);

		String[] searchCNStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_txt);

		String[] searchTWStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_tw_txt);

		// Compares whole array entries with the city name. A later match overwrites an earlier
		// one, so a TW match wins over a CN match. The index is then used in the value array.
		int index = -1;
		String result = null;
		for (int i = 0; i < searchCNStr.length; i++) {
			if (mWorldCity.equals(searchCNStr[i])) {
				index = i;
			}
		}

		for (int i = 0; i < searchTWStr.length; i++) {
			if (mWorldCity.equals(searchTWStr[i])) {
				index = i;
			}
		}

		if (index != -1) {
			result = searchUSValue[index];
		} else {
			result = mWorldCity;
		}

		return result;
	}

	/**
	 * Compares only the text before the first comma of each entry. Returns the last matching
	 * index, checking TW after CN, or -1 when nothing matches.
	 */
	public static int getCityIndex(Context cxt, String cityStr) {

		String[] searchCNStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_txt);

		String[] searchTWStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_tw_txt);

		int index = -1;

		for (int i = 0; i < searchCNStr.length; i++) {

			String[] tmpStr = searchCNStr[i].split(",");

			if (cityStr.equals(tmpStr[0])) {
				index = i;
			}
		}

		for (int i = 0; i < searchTWStr.length; i++) {

			String[] tmpStr = searchTWStr[i].split(",");

			if (cityStr.equals(tmpStr[0])) {
				index = i;
			}
		}

		return index;
	}

	/**
	 * Goes through getCityIndex, so it matches the first comma field rather than the whole entry
	 * as translateCNorTWToUS does; unknown names come back unchanged.
	 */
	public static String translateCNCityToPingYin(Context cxt, String cityStr) {

		String[] searchUSValue = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_value_txt);

		String result = null;
		int index = getCityIndex(cxt, cityStr);

		if (index != -1) {
			result = searchUSValue[index];
		} else {
			result = cityStr;
		}

		return result;

	}

	/**
	 * 
	 * Return ture when city is existed in table else return false
	 */
	public static boolean isCityExistedInTable(String mWorldCity, Context cxt) {

		String[] searchUSValue = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_value_txt);

		String[] searchCNStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_cn_txt);

		String[] searchTWStr = cxt
				.getResources()
				.getStringArray(
						R.array.fih_weather_country_array_other_tw_txt);

		// Returns at the first match. CN and TW names compare case-sensitively, while value-array
		// names compare ignoring case, so an English name in any letter case is found.
		for (int i = 0; i < searchCNStr.length; i++) {

			String[] tmpValue = searchCNStr[i].split(",");

			if (mWorldCity.equals(tmpValue[0])) {

				return true;
			}

		}

		for (int i = 0; i < searchTWStr.length; i++) {

			String[] tmpValue = searchTWStr[i].split(",");

			if (mWorldCity.equals(tmpValue[0])) {

				return true;
			}

		}

		for (int i = 0; i < searchUSValue.length; i++) {

			String[] tmpValue = searchUSValue[i].split(",");

			if (mWorldCity.equalsIgnoreCase(tmpValue[0])) {

				return true;
			}

		}

		return false;

	}

	public static String operateCityName(Context cxt, String orginalEngCityName) {
		String rtnString = orginalEngCityName;

		// if cityName is not equal to null, and the length of cityName is
		// greater than 2
		// and the tail of cityName end with "*城" or "*县", we cut this tail
		// out.
		if (orginalEngCityName != null
				&& !TextUtils.isEmpty(orginalEngCityName)) {
			// Removes exactly one trailing character when the name has at least three characters
			// and ends with either suffix string, so a three-character name ending in one becomes
			// two characters.
			int length = orginalEngCityName.length();
			WeatherLog.d("operateCityName", "len-->" + length);
			if (length >= 3
					&& (orginalEngCityName.endsWith(cxt
							.getString(R.string.fih_weather_city_txt)) || orginalEngCityName
							.endsWith(cxt
									.getString(R.string.fih_weather_xian_txt)))) {
				WeatherLog.d("operateCityName",
						"length bigger than 3 and end with .. or **");
				rtnString = orginalEngCityName.substring(0, length - 1);
				WeatherLog.d("operateCityName", "after cut-->" + rtnString);
			}
		}

		return rtnString;

	}

	public static void launchLocationService(Context context) {
		Intent intent = new Intent();
		// Starting an activity from a context that is not an Activity needs
		// FLAG_ACTIVITY_NEW_TASK. If the settings screen is missing, the exception is caught and
		// logged and nothing opens.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			intent.setComponent(new ComponentName("com.android.settings",
					"com.android.settings.Settings$LocationSettingsActivity"));
			context.startActivity(intent);
		} catch (Exception e) {
			WeatherLog.i("Util", "activity not found...");
		}
	}

	/***
	 * judge is have GMS on the cellphone
	 **/
	public static boolean isHasGMS(Context cxt) {

		Geocoder mGeocoder = new Geocoder(cxt);

		// The result comes from Geocoder.isPresent, which reports whether a geocoding backend is
		// installed on the device.
		return mGeocoder != null && Geocoder.isPresent();

	}

	/***
	 * judge have auto location city
	 * 
	 * **/
	public static boolean ifNeedAutoLocation(ContentResolver cr) {

		boolean returnValule;
		// True only when some row has cityName "Current city" and isAuto "1"; both paths close the
		// cursor through the null-safe closeCursor.
		String[] mProjection = { "_id", "isAuto" };
		String mSelection = "cityName=? and isAuto=?";

		String selectionAuto[] = new String[] { "Current city", "1" };

		Cursor cursor = cr.query(Weather.SelectedCities.CONTENT_URI,
				mProjection, mSelection, selectionAuto, null);

		if (cursor != null && cursor.moveToFirst()) {

			Util.closeCursor(cursor);
			returnValule = true;

		} else {

			Util.closeCursor(cursor);
			returnValule = false;
		}

		return returnValule;

	}

	/**
	 * 
	 * Find is currentCity existed in databases or not
	 */
	public static boolean isSinaCurrentCityExisted(ContentResolver cr,
			String cityChinese, String cityEnglish) {
		boolean result = false;
		String[] mProjection = { "_id" };
		// In SQLite, COLLATE NOCASE binds only to the last term, engName=?, so the other three
		// comparisons are case-sensitive. Both names are checked against both columns.
		String mSelection = "cityName=? or cityName=? or engName=? or engName=? COLLATE NOCASE";

		String selectionArg[] = new String[] { cityChinese, cityEnglish,
				cityChinese, cityEnglish };

		Cursor cursor = cr.query(Weather.SelectedCities.CONTENT_URI,
				mProjection, mSelection, selectionArg, null);
		int count = 0;
		WeatherLog.d("Weather", "cursor.getCount() == " + cursor.getCount());
		WeatherLog.d("Weather", "selection == " + mSelection);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				count = cursor.getCount();
			}
			cursor.close();
		}
		result = count > 0 ? true : false;
		return result;
	}

	/**
	 * Return ture if auto location City is keep one
	 * 
	 */

	public static boolean isAutoCityExisted(ContentResolver cr,
			String cityEnglish, String cityChinese, String cityTW) {
		boolean result = false;
		// Counts matching rows whose isAuto is "1", so a city that is listed but not auto-located
		// gives false; COLLATE NOCASE again binds only to the last cityName term.
		String[] mProjection = { "_id", "isAuto" };
		String mSelection = "cityName=? or cityName=? or cityName=? COLLATE NOCASE";

		String selectionArg[] = new String[] { cityEnglish, cityChinese,
				cityTW };
		WeatherLog.d("Weather", "selection == " + mSelection);
		Cursor cursor = cr.query(Weather.SelectedCities.CONTENT_URI,
				mProjection, mSelection, selectionArg, null);
		int count = 0;
		WeatherLog.d("Weather", "cursor.getCount() == " + cursor.getCount());
		if (cursor != null) {
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				if (cursor.getString(
						cursor.getColumnIndex("isAuto"))
						.equalsIgnoreCase("1")) {
					count++;
				}
			}
		}
		WeatherLog.d("Weather", "count == " + count);
		cursor.close();
		result = count > 0 ? true : false;
		return result;

	}

	public static int getCityCount(Uri mUri, ContentResolver cr, String mSelect) {

		String[] mProjection = { "cityName" };

		int count = 0;

		// mSelect is raw SQL with no arguments, so callers must do their own quoting; an empty
		// result or a null cursor gives 0.
		Cursor cur = cr.query(mUri, mProjection, mSelect, null, null);

		if (cur != null) {

			if (cur.moveToFirst()) {

				count = cur.getCount();

			}

			cur.close();
		}

		return count;
	}

	public static String getCityName(Uri mUri, ContentResolver cr,
			String mSelect, String[] mProjection, String mType) {

		// mType must be one of the columns in mProjection. Only the first row is read, and null
		// comes back when nothing matches.
		Cursor cur = cr.query(mUri, mProjection, mSelect, null, null);

		String cityCNStr = null;

		if (cur != null) {

			if (cur.moveToFirst()) {

				cityCNStr = cur.getString(cur.getColumnIndex(mType));

			}

			cur.close();
		}

		return cityCNStr;

	}

	/**
	 * Return true if the first matching city is auto located
	 * */
	public static boolean isAutoLocation(Uri mUri, ContentResolver cr,
			String mSelect) {

		String[] mProjection = { "isAuto" };

		// Reads only the first matching row; a stored value other than "1", or no match at all,
		// gives false.
		Cursor cur = cr.query(mUri, mProjection, mSelect, null, null);

		boolean boolValue = false;

		if (cur != null) {

			int count = 0;

			if (cur.moveToFirst()) {

				count = cur.getCount();
			}

			if (count > 0) {
				String isAutoStr = cur.getString(cur
						.getColumnIndex("isAuto"));

				if (isAutoStr.equals("1")) {

					boolValue = true;
				} else {

					boolValue = false;
				}
			}

			cur.close();
		}

		return boolValue;
	}

	public static int getCityId(Uri mUri, ContentResolver cr, String mSelect) {

		String[] mProjection = { "_id" };

		// Returns the _id of the first matching row, or -1 when nothing matches or the cursor is
		// null.
		Cursor cur = cr.query(mUri, mProjection, mSelect, null,
				null);
		WeatherLog.d("Robin", "open cursor");
		int cityId = -1;

		if (cur != null) {

			int count = 0;

			if (cur.moveToFirst()) {

				count = cur.getCount();
			}

			if (count > 0) {

				cityId = cur.getInt(cur
						.getColumnIndex("_id"));
			}

			cur.close();
			WeatherLog.d("Robin", "close cursor");
		}
		return cityId;

	}

	
	/**
	 * Returns the open cursor; the caller owns it and must close it, for example with closeCursor.
	 */
	public static Cursor getCityNameFromDB(ContentResolver cr, String[] mProjection,
			String selection) {
		return cr.query(Weather.SelectedCities.CONTENT_URI, mProjection,
				selection, null, null);
	}
	
	public static Cursor getCityNameFromDB(ContentResolver cr, Uri mUri,
			String selection) {
		// Always queries the selected-cities table with SELECTEDCITIES_PROJECTION and hands the
		// open cursor to the caller to close.
		return cr.query(Weather.SelectedCities.CONTENT_URI, Weather.SELECTEDCITIES_PROJECTION,
				selection, null, null);
	}

	public static Cursor getConditionCursor(ContentResolver cr, Uri mUri,
			String mSelection) {
		// Queries mUri with WEATHERVIEW_PROJECTION, as getCurrentConditionCursor also does, and
		// returns the open cursor for the caller to close.
		return cr.query(mUri, Weather.WEATHERVIEW_PROJECTION, mSelection,
				null, null);
	}

	public static Cursor getCurrentConditionCursor(ContentResolver cr, Uri mUri,
			String mSelection) {
		return cr.query(mUri, Weather.WEATHERVIEW_PROJECTION, mSelection,
				null, null);
	}

	/**
	 * update weather setting
	 * 
	 * */
	public static void updateSettingValue(ContentResolver cr, String str,
			String key) {

		ContentValues values = new ContentValues();

		WeatherLog.d("Robin", "enable==" + str);
		
		values.put("settingValue", str);

		// Sets settingValue in every row whose settingKey equals key; when no such row exists,
		// update changes nothing and no row is added.
		cr.update(Weather.Settings.CONTENT_URI, values,
				"settingKey=?", new String[] { key });
	}

	public static void updateSettingValue(Uri uri, ContentResolver cr,
			String str, String whereStr) {
		// whereStr is raw SQL with no arguments. Any exception from the provider is logged and
		// swallowed, so callers get no sign of failure.
		try {
			ContentValues values = new ContentValues();

			values.put("settingValue", str);

			cr.update(uri, values, whereStr, null);
		} catch (Exception e) {
			WeatherLog.d("weatherUtil", "updateSettingValue err " + e.getMessage());
		}
	}

	public static String getSettingValue(ContentResolver cr, String key) {

		// Returns the settingValue of the first row whose settingKey equals key, or null when none
		// matches; the degree methods above treat that null as "true".
		Cursor cur = cr.query(Weather.Settings.CONTENT_URI,
				Weather.SETTING_PROJECTION, "settingKey=?",
				new String[] { key }, null);

		String settingStr = null;
		if ((cur != null) && cur.moveToFirst()) {
			settingStr = cur.getString(cur
					.getColumnIndex("settingValue"));
		}

		closeCursor(cur);
		return settingStr;
	}

	public static void closeCursor(Cursor cursor) {
		// Checking isClosed lets callers pass a cursor that may be null or already closed.
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
	
	public static String getWeekDayString(){
		// Returns an English name whatever the locale, the same full names getWeek accepts;
		// DAY_OF_WEEK 4 is Wednesday and maps to days[3].
		String[] days = new String[] { "Sunday", "Monday", "Tuesday",
                "Wednesday", "Thursday", "Friday", "Saturday" }; 
		Calendar calendar = Calendar.getInstance();  
		Date date = new Date();
		calendar.setTime(date);
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		return days[dayOfWeek -1]; /* DAY_OF_WEEK starts at 1 for Sunday */
	}

}
