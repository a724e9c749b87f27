/*
 * Serves a read-only city table as a content provider. onCreate only builds an SQLiteOpenHelper.
 * The first query opens the database, and that first open creates accu_weather_table and loads it
 * from a raw resource, one tab-separated line per city. query then passes every request straight
 * to that table. The write methods change nothing and return null or 0.
 */
package com.melrolia.weather.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.melrolia.weather.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The city list that CitiesStorage reads: table accu_weather_table in accu_weather.db, filled on
 * first open from res/raw/accu_cities, one city a line with its id, English, simplified Chinese
 * and traditional Chinese names, tab separated. The list is read only.
 */
public class CitiesProvider extends ContentProvider {
	private static final String TABLE_NAME = "accu_weather_table";

	private SQLiteOpenHelper mOpenHelper;

	@Override
	public boolean onCreate() {
		final Context context = getContext();
		// Version 1 with an onUpgrade that does nothing means the resource is read once per
		// database file. That happens on the first getReadableDatabase call in query, not when the
		// provider starts.
		mOpenHelper = new SQLiteOpenHelper(context, CitiesStorage.DATABASE_NAME, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE_NAME + " (_id INTEGER PRIMARY KEY,"
						+ " city_id TEXT, en_city TEXT, cn_city TEXT, tw_city TEXT)");
				try {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							context.getResources().openRawResource(R.raw.accu_cities), "UTF-8"));
					try {
						String line;
						while ((line = reader.readLine()) != null) {
							// Each line must give at least four fields. A shorter line makes
							// city[3] throw ArrayIndexOutOfBoundsException inside onCreate. This
							// includes a line whose last name is empty, because split drops
							// trailing empty strings.
							String[] city = line.split("\t");
							ContentValues values = new ContentValues();
							values.put("city_id", city[0]);
							values.put("en_city", city[1]);
							values.put("cn_city", city[2]);
							values.put("tw_city", city[3]);
							db.insert(TABLE_NAME, null, values);
						}
					} finally {
						// Closes the reader even when an insert or a read throws.
						reader.close();
					}
				} catch (IOException e) {
					// onCreate cannot throw IOException, so the failure is wrapped. Because
					// onCreate does not finish, the helper records no version, and the next open
					// runs onCreate again.
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// The URI is ignored, so every URI of this provider reads the same table. Grouping and
		// having are always null.
		return mOpenHelper.getReadableDatabase().query(TABLE_NAME, projection, selection,
				selectionArgs, null, null, sortOrder);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}
}
