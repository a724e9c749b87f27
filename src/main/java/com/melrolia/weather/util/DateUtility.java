/*
 * Fills a widget's RemoteViews with the current time, an AM/PM label and a date line, then returns
 * the same views object. The time pattern follows the device's 24-hour setting, the AM/PM view is
 * hidden in 24-hour mode, and the date pattern comes from a string resource.
 */
package com.melrolia.weather.util;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.melrolia.weather.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Date;

public class DateUtility {

	private static final String M12 = "hh:mm";
	private static final String M24 = "kk:mm";
	/**
	 * Reloaded from the string resource on every call; only setDateText reads it.
	 */
	private static String DATE_FORMAT;

	public static  RemoteViews setDateText(Context context,
			RemoteViews views,
			Calendar calendar) {		
		WeatherLog.d("ClOCK", "setDateSmall");
		// current time

		calendar.setTimeInMillis(System.currentTimeMillis());

		// The caller's calendar has just been reset to the current time, so the passed object is
		// changed as a side effect.
		String newTime;

		if (DateFormat.is24HourFormat(context)) {
			newTime = M24;
		} else {
			newTime = M12;
		}

		CharSequence str = DateFormat.format(newTime, calendar);

		// hours-min-sec
		views.setTextViewText(R.id.weather_time_tv, str);

		boolean isNoon;
		isNoon = DateFormat.is24HourFormat(context) ? true : false;

		// AM/PM indicator is shown only in 12 hour format
		views.setViewVisibility(R.id.noon_indicator, isNoon ? View.GONE
				: View.VISIBLE);

		DateFormatSymbols s = new DateFormatSymbols();
		String[] all = s.getAmPmStrings();

		// isNoon is reused: above it meant 24-hour mode, here it means the time is AM. all[0] is
		// the AM string and all[1] the PM string. The check reads a fresh Calendar, not the passed
		// one.
		isNoon = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM ? true : false;
		views.setTextViewText(R.id.noon_indicator, isNoon ? all[0] : all[1]);
		
		WeatherLog.d("CLOCK", s.getAmPmStrings()[0]
				+ "---;--" + s.getAmPmStrings()[1]);
		// The date text uses new Date() and does not depend on the passed calendar.
		String label = context.getResources().getString(R.string.full_wday_month_day_no_year);
		DATE_FORMAT = label;
		str = DateFormat.format(DATE_FORMAT, new Date());
		views.setTextViewText(R.id.date_tv, str);

		return views;
	}
}
