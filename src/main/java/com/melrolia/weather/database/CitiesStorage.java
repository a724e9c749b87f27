/*
 * Looks up city names through a content provider at one fixed content URI, so the provider owns
 * the database access. queryCity does a prefix search across the en_city, cn_city and tw_city
 * columns and can narrow the result to one language's column. queryCityId matches a full name
 * exactly and returns all three names plus city_id. Both hand back the provider's cursor, or null
 * if the query throws; the caller owns the cursor and must close it.
 */
package com.melrolia.weather.database;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.util.WeatherLog;

public class CitiesStorage {
	private static final String TABLE_FIELD_NAME_EN_CITY = "en_city";
	private static final String TABLE_FIELD_NAME_CN_CITY = "cn_city";
	private static final String TABLE_FIELD_NAME_TW_CITY = "tw_city";
	private static final String TABLE_FIELD_NAME_WOE_ID = "city_id";
	private static final int DATABASE_VERSION = 1;

	public static final String AUTHORITY = "com.melrolia.providers.accu";
	private static final String SCHEME = "content://";
	public static final String DATABASE_NAME = "accu_weather.db";
	private static final String TAG = "CitiesStorage";
	private static final boolean DEBUG = true;
	private static final String TABLE_NAME = "accu_weather_table";
	private static final String TABLE_NAME_URI = "/" + TABLE_NAME;
	private Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY + TABLE_NAME_URI);
	private Context mContext = null;
	private ContentResolver cr = null;
	private SQLiteDatabase db = null;

	String path = "/data/data/com.melrolia.weather/databases/accu_weather.db";

	public CitiesStorage(Context context) {
		mContext = context;
		// The resolver is fetched once here and reused by both queries.
		cr = mContext.getContentResolver();
	}

	/**
	 * lang QUERY_CHINESE projects cn_city, QUERY_TAIWAN tw_city and QUERY_ENGLISH en_city. Any
	 * other value leaves the projection null, so all columns come back. Rows match when any of
	 * the three names starts with cityname.
	 */
	public Cursor queryCity(String cityname, int lang) {
		String[] qProjection = null;
		Cursor cursor = null;
		if (lang == WeatherCityChooser.QUERY_CHINESE) {
			qProjection = new String[] { TABLE_FIELD_NAME_CN_CITY };
		} else if (lang == WeatherCityChooser.QUERY_TAIWAN) {
			qProjection = new String[] { TABLE_FIELD_NAME_TW_CITY };
		} else if (lang == WeatherCityChooser.QUERY_ENGLISH) {
			qProjection = new String[] { TABLE_FIELD_NAME_EN_CITY };
		}
		// All three name columns are searched whatever lang is, so input in one script can match a
		// row through another column.
		String qSelection = TABLE_FIELD_NAME_CN_CITY + " like ? or "
				+ TABLE_FIELD_NAME_EN_CITY + " like ? or "
				+ TABLE_FIELD_NAME_TW_CITY + " like ?";
		// Underscores become spaces and a trailing % turns the search into a prefix match; for
		// example, "New_Yo" becomes "New Yo%", which matches "New York". The value is bound as an
		// argument and never spliced into the SQL text.
		String[] qSelectionArgs = { cityname.replace("_", " ") + "%",
				cityname.replace("_", " ") + "%", cityname.replace("_", " ") + "%" };

		try {
			cursor = cr.query(CONTENT_URI, qProjection, qSelection,
					qSelectionArgs, null);
			WeatherLog.d("Weather", "selectionArgs = " + qSelectionArgs);
		} catch (Exception e) {
			WeatherLog.e(TAG, "queryCity error :" + e.getMessage());
		}
		return cursor;
	}

	/**
	 * Returns every row where any of the three name columns equals the given name, so a name
	 * shared by several rows returns all of them.
	 */
	public Cursor queryCityId(String mLocationName) {
		String[] qProjection = new String[] { TABLE_FIELD_NAME_CN_CITY,
				TABLE_FIELD_NAME_TW_CITY, TABLE_FIELD_NAME_EN_CITY,
				TABLE_FIELD_NAME_WOE_ID };
		String qSelection = TABLE_FIELD_NAME_CN_CITY + "=?" + " or "
				+ TABLE_FIELD_NAME_TW_CITY + "=?" + " or "
				+ TABLE_FIELD_NAME_EN_CITY + "=?";
		String qSelectionArgs[] = { mLocationName, mLocationName, mLocationName };
		Cursor cursor = null;
		try {
			cursor = cr.query(CONTENT_URI, qProjection, qSelection,
					qSelectionArgs, null);
		} catch (Exception e) {
			WeatherLog.e(TAG, "queryCity error :" + e.getMessage());
		}
		return cursor;
	}
}
