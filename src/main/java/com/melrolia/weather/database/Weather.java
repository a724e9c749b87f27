package com.melrolia.weather.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the weather provider: authority, tables, columns, content URIs and the cursor
 * indices of the projections below.
 */
public class Weather {
	public static final String AUTHORITY = "com.melrolia.providers.weather";
	private static final String SCHEME = "content://";

	/**
	 * Column indices into WEATHERVIEW_PROJECTION. They must follow its order, e.g. index 2 is the
	 * selected city name and 11 the weather URL. Reordering the array means renumbering these.
	 */
	public final static int READ_WEATHERVIEW_ID_INDEX = 0;
	public final static int READ_WEATHERVIEW_CITYNAME_ID_INDEX = 1;
	public final static int READ_WEATHERVIEW_CITYNAME_INDEX = 2;
	public final static int READ_WEATHERVIEW_ENGNAME_INDEX = 3;
	public final static int READ_WEATHERVIEW_CONDITION_INDEX = 4;
	public final static int READ_WEATHERVIEW_CURRENTDEGREE_INDEX = 5;
	public final static int READ_WEATHERVIEW_HIGHDEGREE_INDEX = 6;
	public final static int READ_WEATHERVIEW_LOWDEGREE_INDEX = 7;
	public final static int READ_WEATHERVIEW_IMGICON_INDEX = 8;
	public final static int READ_WEATHERVIEW_WINDCONDITION_INDEX = 9;
	public final static int READ_WEATHERVIEW_UPDATETIME_INDEX = 10;
	public final static int READ_WEATHERVIEW_WEATHER_URL_INDEX = 11;

	/**
	 * Column indices into SELECTEDCITIES_PROJECTION: 0 is _id and 3 is isAuto.
	 */
	public final static int READ_SELECTEDCITY_ID_CITY_INDEX = 0;
	public final static int READ_SELECTEDCITY_CITYNAME_INDEX = 1;
	public final static int READ_SELECTEDCITY_ENGCITYNAME_INDEX = 2;
	public final static int READ_SELECTEDCITY_IS_AUTOLOCATION = 3;

	/**
	 * Column indices into SETTING_PROJECTION: key first, then value.
	 */
	public final static int READ_SETTINGS_KEY_INDEX = 0;
	public final static int READ_SETTINGS_VALUE_INDEX = 1;

	/**
	 * Columns come from both Conditions and SelectedCities. The order must match the
	 * READ_WEATHERVIEW indices above.
	 */
	public final static String[] WEATHERVIEW_PROJECTION = new String[] {
			BaseColumns._ID, Conditions.COLUMN_NAME_CITY_ID,
			SelectedCities.COLUMN_NAME_CITY_NAME,
			SelectedCities.COLUMN_NAME_CITY_ENGLISHNAME,
			Conditions.COLUMN_NAME_CONDITION,
			Conditions.COLUMN_NAME_CURRENTDEGREE,
			Conditions.COLUMN_NAME_HIGHDEGREE,
			Conditions.COLUMN_NAME_LOWDEGREE, Conditions.COLUMN_NAME_IMGICON,
			Conditions.COLUMN_NAME_WINDCONDITIN,
			Conditions.COLUMN_NAME_UPDATETIME,
			Conditions.COLUMN_NAME_WEATHER_URL };

	public final static String[] SETTING_PROJECTION = new String[] {
			Settings.COLUMN_NAME_SETTINGKEY, Settings.COLUMN_NAME_SETTINGVALUE };

	/**
	 * The order must match the READ_SELECTEDCITY indices above.
	 */
	public final static String[] SELECTEDCITIES_PROJECTION = new String[] {
			BaseColumns._ID, SelectedCities.COLUMN_NAME_CITY_NAME,
			SelectedCities.COLUMN_NAME_CITY_ENGLISHNAME,SelectedCities.COLUMN_NAME_IS_AUTOLOCATION };
	
	public interface Views {
		public static final String WEATHER = "view_weather";
	}

	public final static class Settings implements BaseColumns {
		public final static String TABLE_NAME = "settings";
		public static final String COLUMN_NAME_SETTINGKEY = "settingKey";
		public static final String COLUMN_NAME_SETTINGVALUE = "settingValue";
		/**
		 * Values stored in the settingKey column. Each pairs with a row's settingValue.
		 */
		public static final String ITEM_CITY_SEQUENCE = "citySequence";
		public static final String ITEM_REFRESH_ALL = "isnotRefreshall";
		public static final String ITEM_UPDATE_FREQUENCY = "updateFre";
		public static final String ITEM_DEGREE_TYPE = "degreeType";
		public static final String ITEM_CURRENT_CITY_POSITION = "currentPos";

		/**
		 * This class cannot be instantiated
		 */
		private Settings() {
		}

		/**
		 * The path for the {@link #CONTENT_URI}
		 * 
		 * @hide
		 */
		private static final String PATH_SETTING = "/settings";

		/**
		 * The path for the {@link #CONTENT_ID_URI_BASE}
		 * 
		 * @hide
		 */
		private static final String PATH_SETTING_ID = "/settings/";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_SETTING);
		/**
		 * Built from literal strings that repeat the authority, so a change to AUTHORITY does not
		 * reach them.
		 */
		public static final Uri CITYSEQUENCY_CHANGED_URI = Uri
				.parse("content://com.melrolia.providers.weather/citysequency_changed");
		public static final Uri DEGREETYPE_CHANGED_URI = Uri
				.parse("content://com.melrolia.providers.weather/degreetype_changed");

		/**
		 * The content URI for a single setting. Append the id to this URI to
		 * retrieve a setting
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_SETTING_ID);

		/**
		 * The content URI match pattern for a single setting, specified by its
		 * ID. Use this to match incoming URIs or to construct an Intent.
		 */
		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + PATH_SETTING_ID + "/#");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * settings.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.settings";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * setting.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.settings";

		/**
		 * The path segment index for the ID of a setting
		 * 
		 * @hide
		 */
		public static final int SETTING_ID_PATH_POSITION = 1;

	}

	public final static class SelectedCities implements BaseColumns {
		/**
		 * This class cannot be instantiated
		 */
		private SelectedCities() {
		}
		public final static String TABLE_NAME = "selectedcities";
		public static final String COLUMN_NAME_CITY_NAME = "cityName";
		public static final String COLUMN_NAME_CITY_ENGLISHNAME = "engName";
		/**
		 * "index" is an SQLite keyword, so the column name has to be quoted wherever it appears in
		 * SQL text.
		 */
		public static final String COLUMN_NAME_INDEX = "index";
		public static final String COLUMN_NAME_IS_AUTOLOCATION="isAuto";
		/**
		 * The path for the {@link #CONTENT_URI}
		 * 
		 * @hide
		 */
		private static final String PATH_CITIES = "/selectedcities";

		/**
		 * The path for the {@link #CONTENT_ID_URI_BASE}
		 * 
		 * @hide
		 */
		private static final String PATH_CITY_ID = "/selectedcities/";

		/**
		 * The path segment index for the ID of a city
		 * 
		 * @hide
		 */
		public static final int CITY_ID_PATH_POSITION = 1;

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_CITIES);

		/**
		 * The content URI for a single city. Append an ID to this URI to
		 * retrieve a city
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_CITY_ID);

		/**
		 * The content URI match pattern for a single city, specified by its ID.
		 * Use this to match incoming URIs or to construct an Intent.
		 */
		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + PATH_CITY_ID + "/#");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of cities.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.selectedcities";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * city.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.selectedcities";
	}

	public final static class Conditions implements BaseColumns {
		/**
		 * This class cannot be instantiated
		 */
		private Conditions() {
		}

		public final static String TABLE_NAME = "conditions";
		public static final String COLUMN_NAME_CONDITION = "condition";
		public static final String COLUMN_NAME_SUNRISE = "sunrise";
		public static final String COLUMN_NAME_SUNSET = "sunset";
		public static final String COLUMN_NAME_CITY_ID = "cityId";
		public static final String COLUMN_NAME_CURRENTDEGREE = "currentDegree";
		public static final String COLUMN_NAME_HIGHDEGREE = "highDegree";
		public static final String COLUMN_NAME_LOWDEGREE = "lowDegree";
		public static final String COLUMN_NAME_WINDCONDITIN = "windCondition";
		public static final String COLUMN_NAME_IMGICON = "imgIcon";
		public static final String COLUMN_NAME_UPDATETIME = "updateTime";
		public static final String COLUMN_NAME_WEATHER_URL = "weatherURL";
		/**
		 * The path for the {@link #CONTENT_URI}
		 * 
		 * @hide
		 */
		private static final String PATH_CONDITIONS = "/conditions";

		/**
		 * The path for the {@link #CONTENT_ID_URI_BASE}
		 * 
		 * @hide
		 */
		private static final String PATH_CONDITION_ID = "/conditions/";

		/**
		 * The path segment index for the ID of a condition
		 * 
		 * @hide
		 */
		public static final int CONDITION_ID_PATH_POSITION = 1;

		/**
		 * The default sort order for this table
		 */
		public static final String DEFAULT_SORT_ORDER = "updateTime DESC";

		/**
		 * The content:// style URL for this table
		 */
		public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
				+ PATH_CONDITIONS);
		/**
		 * Built from literal strings that repeat the authority, so a change to AUTHORITY does not
		 * reach them.
		 */
		public static final Uri CONDITION_URI_UPDATE_FAIL = Uri
				.parse("content://com.melrolia.providers.weather/weather_update_fail");
		public static final Uri CONDITION_URI_UPDATE_SUCCESS = Uri
				.parse("content://com.melrolia.providers.weather/weather_update_success");

		/**
		 * The content URI for a single condition. Append an ID to this URI to
		 * retrieve a condition
		 */
		public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
				+ AUTHORITY + PATH_CONDITION_ID);

		/**
		 * The content URI match pattern for a single condition, specified by
		 * its ID. Use this to match incoming URIs or to construct an Intent.
		 */
		public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME
				+ AUTHORITY + PATH_CONDITION_ID + "/#");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of
		 * conditions.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.conditions";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * condition.
		 */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.condition";

	}
}
