/*
 * Maps content URIs onto weather.db. The static UriMatcher turns a URI into a match code. table()
 * picks the table for that code, reading conditions through the view. selection() and
 * selectionArgs() add an _id filter when the URI ends in a number. query, insert, update and
 * delete all go through these helpers on one DatabaseHelper, and each write notifies observers of
 * the exact URI it was given. Creating the database also seeds the settings rows.
 */
package com.melrolia.weather.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The provider behind the Weather contract: the settings, selectedcities and conditions tables.
 * Conditions are read through the view_weather view, which adds each row's city names, so the
 * WEATHERVIEW_PROJECTION columns can be asked of Conditions.CONTENT_URI. Rows come back in the
 * order they were written unless the caller sorts them.
 */
public class WeatherProvider extends ContentProvider {
	private static final String DATABASE_NAME = "weather.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * Odd codes address a whole table. The following even code addresses one row of it, by a
	 * trailing numeric id.
	 */
	private static final int SETTINGS = 1;
	private static final int SETTING_ID = 2;
	private static final int CITIES = 3;
	private static final int CITY_ID = 4;
	private static final int CONDITIONS = 5;
	private static final int CONDITION_ID = 6;

	/**
	 * An unknown URI matches NO_MATCH, which table() rejects with IllegalArgumentException before
	 * any database work.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.Settings.TABLE_NAME, SETTINGS);
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.Settings.TABLE_NAME + "/#", SETTING_ID);
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.SelectedCities.TABLE_NAME, CITIES);
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.SelectedCities.TABLE_NAME + "/#", CITY_ID);
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.Conditions.TABLE_NAME, CONDITIONS);
		sUriMatcher.addURI(Weather.AUTHORITY, Weather.Conditions.TABLE_NAME + "/#", CONDITION_ID);
	}

	/**
	 * Each setting the app reads, with its first value. Util.updateSettingValue only updates
	 * rows, so every key has its row from the start.
	 */
	private static final String[][] DEFAULT_SETTINGS = {
			{ Weather.Settings.ITEM_CITY_SEQUENCE, "" },
			{ Weather.Settings.ITEM_REFRESH_ALL, "" },
			{ Weather.Settings.ITEM_UPDATE_FREQUENCY, "1" },
			{ Weather.Settings.ITEM_DEGREE_TYPE, "true" },
			{ Weather.Settings.ITEM_CURRENT_CITY_POSITION, "" } };

	/**
	 * Built in onCreate. The database file itself opens on the first query or write.
	 */
	private DatabaseHelper mOpenHelper;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " settingKey TEXT, settingValue TEXT)");
			// The column named index is quoted because INDEX is an SQL keyword. isAuto defaults to
			// 0, so a row inserted without it counts as not located.
			db.execSQL("CREATE TABLE selectedcities (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " cityName TEXT, engName TEXT, \"index\" INTEGER, isAuto INTEGER DEFAULT 0)");
			db.execSQL("CREATE TABLE conditions (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ " cityId INTEGER, condition TEXT, sunrise TEXT, sunset TEXT, currentDegree TEXT,"
					+ " highDegree TEXT, lowDegree TEXT, windCondition TEXT, imgIcon TEXT,"
					+ " updateTime TEXT, weatherURL TEXT)");
			// The inner join drops conditions rows whose cityId has no selectedcities row. So
			// after a city is deleted, its conditions rows stay in the table but no longer come
			// back from reads.
			db.execSQL("CREATE VIEW view_weather AS SELECT conditions.*,"
					+ " selectedcities.cityName AS cityName, selectedcities.engName AS engName"
					+ " FROM conditions JOIN selectedcities ON conditions.cityId = selectedcities._id");
			// The defaults are inserted during creation, so each key has a row before anything can
			// read or update it.
			for (String[] setting : DEFAULT_SETTINGS) {
				ContentValues values = new ContentValues();
				values.put(Weather.Settings.COLUMN_NAME_SETTINGKEY, setting[0]);
				values.put(Weather.Settings.COLUMN_NAME_SETTINGVALUE, setting[1]);
				db.insert(Weather.Settings.TABLE_NAME, null, values);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	/** The table a URI writes to, or for conditions the view it is read from. */
	private static String table(int match, boolean read) {
		// read switches to the view only for conditions. Writes always go to the base table,
		// because an SQLite view without triggers cannot be written.
		switch (match) {
		case SETTINGS:
		case SETTING_ID:
			return Weather.Settings.TABLE_NAME;
		case CITIES:
		case CITY_ID:
			return Weather.SelectedCities.TABLE_NAME;
		case CONDITIONS:
		case CONDITION_ID:
			return read ? Weather.Views.WEATHER : Weather.Conditions.TABLE_NAME;
		default:
			throw new IllegalArgumentException("Unknown URI");
		}
	}

	private static boolean isItem(int match) {
		return match == SETTING_ID || match == CITY_ID || match == CONDITION_ID;
	}

	private static String selection(int match, String selection) {
		// For an item URI the id test is ANDed onto the caller's selection. For example, isAuto !=
		// '1' on .../selectedcities/5 becomes (isAuto != '1') AND (_id=?). A null selection leaves
		// just the id test.
		return isItem(match) ? DatabaseUtils.concatenateWhere(selection, BaseColumns._ID + "=?") : selection;
	}

	private static String[] selectionArgs(Uri uri, int match, String[] selectionArgs) {
		// The id is appended after the caller's arguments, so it fills the ? that selection()
		// placed last. For example, args [x] on .../3 become [x, "3"].
		return isItem(match) ? DatabaseUtils.appendSelectionArgs(selectionArgs,
				new String[] { uri.getLastPathSegment() }) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		int match = sUriMatcher.match(uri);
		// With no sort order given, rows come back by _id ascending. Because the ids are
		// AUTOINCREMENT, that is the order the rows were written.
		Cursor cursor = mOpenHelper.getReadableDatabase().query(table(match, true), projection,
				selection(match, selection), selectionArgs(uri, match, selectionArgs), null, null,
				sortOrder == null ? BaseColumns._ID : sortOrder);
		// Ties the cursor to the queried URI, so the notifyChange calls in the write methods reach
		// whoever holds it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Any matching URI inserts into its table, item URIs included. The returned URI appends
		// the new id to the given URI. A failed insert returns -1 and still yields a URI ending in
		// -1.
		long rowId = mOpenHelper.getWritableDatabase().insert(table(sUriMatcher.match(uri), false),
				null, values);
		// Observers registered on a table URI with descendants enabled also hear about item URIs
		// under it.
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, rowId);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		int count = mOpenHelper.getWritableDatabase().update(table(match, false), values,
				selection(match, selection), selectionArgs(uri, match, selectionArgs));
		// Notifies observers even when count is 0.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = sUriMatcher.match(uri);
		int count = mOpenHelper.getWritableDatabase().delete(table(match, false),
				selection(match, selection), selectionArgs(uri, match, selectionArgs));
		// Notifies observers even when nothing matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}
}
