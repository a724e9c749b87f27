/*
 * Shared constants: intent action strings, extra and preference keys, message codes, timeouts, and
 * the class and package names of an update service. It also declares the result type of a city
 * query. Every field is static final, so nothing here changes at run time.
 */
package com.melrolia.weather.util;

public class ConstantValues {

	/* Action for weather service ready */ 
	public static final String ACTION_WEATHER_SERVICE_READY = "com.melrolia.action.SERVICE_READY"; 
	
	public static final String ACTION_REFRESH_CURRENT_CITY = "com.melrolia.action.REFRESH_CURRENT_CITY";
	
	public static final String ACTION_REFRESH_ALL_CITY_WEATHER = "com.melrolia.action.REFRESH_ALL_CITY_WEATHER";
	
	/* Action for city query */ 
	public static final String ACTION_CITY_QUERY = "com.melrolia.action.CITY_QUERY";
	
	public static final String ACTION_CITY_QUERY_RESULT = "com.melrolia.action.CITY_QUERY_RESULT";
	
	/* Action for set update frequency */
	public static final String ACTION_UPDATE_FREQUENCY = "com.melrolia.action.UPDATE_FREQUENCY";
	
	/* Action for set auto search current city */
	public static final String ACTION_AUTO_SEARCH_CURRENT_CITY = "com.melrolia.action.AUTO_SEARCH_CURRENT_CITY";
	
	/* Action for update service update status */
	public static final String ACTION_UPDATE_STATUS = "com.melrolia.action.UPDATE_STATUS";
	
	/* Message type to msg handler */ 
	public static final int MSG_UNREGISTER_CLIENT = 2;
	
	/**
	 * The message codes 2 and 3 must stay distinct for any handler that tells messages apart by
	 * code.
	 */
	public static final int MSG_SET_VALUE = 3;
	
	public static final String KEY_PACKAGE_STRING = "PackageName";
	
	/**
	 * Same string value as KEY_UPDATE_FREQUENCY, so either name reads and writes the same key.
	 */
	public static final String KEY_UPDATE_FREQU_STRING = "update_frequency";
	
	public static final String KEY_NETWORK_SEARCH_CITY = "key_network_search_city";
	
	public static final String KEY_CITY_NAME_STRING = "city_name";
	
	public static final String KEY_STATUS_STRING = "status";
	
	/**
	 * The class name begins with SERVICE_PACKAGE_NAME, so renaming one means updating the other to
	 * keep them paired.
	 */
	public static final String SERVICE_CLASS_NAME = "com.melrolia.weatherservice.service.UpdateService";

	public static final String SERVICE_PACKAGE_NAME = "com.melrolia.weatherservice";
	
	public static final String KEY_CITY_LIST = "city_list";
	
	public final static String CNCITYNAME_PRJ[] = {
		"cityName"
	};
	
	/*
	 * Key of city id list
	 * 
	 * */
	
	public final static String KEY_CITY_ID_LIST = "city_id_list";
	
	public final static String KEY_CITY_AREA_LIST = "city_area_list";
	
	public final static String KEY_CITY_COUNTRY_LIST = "city_country_list";
	
	/*
	 * Key of current latitude and longitude
	 * 
	 * */
	
	public final static String KEY_CURRENT_LATLONG = "currentlatlong";
	
	/*
	 * Key of current city name
	 * 
	 * */
	public final static String KEY_CURRENT_NAME = "currentcityname";
	
	/**
	 * 30 * 1000 = 30000, three times ParseWeatherAble.CONN_NETWORK_TIME_OUT (10000).
	 */
	public final static int CONNECT_TIMEOUT = 30 * 1000;
	
	public final static int DATA_TIMEOUT = 30 * 1000;

	public final static String KEY_CITY_NAME = "CITY_NAME";
	
	public final static String KEY_REFRESH_CURRENT_CITY = "refresh_current_city";
	
	public final static String KEY_REFRESH_ALL_CITY_WEATHER = "refresh_all_city_infomation";
	
	public final static String KEY_AUTO_SEARCH_CITY = "auto_search_current_city";
	
	public final static String KEY_UPDATE_FREQUENCY = "update_frequency";
	
	/**
	 * Return type of ParseWeatherAble.queryForZip: the city exists, the city does not exist, or
	 * the connection failed.
	 */
	public static enum QueryReturnType {
		QUERY_CITY_EXIST,
		QUERY_CITY_NOT_EXIST,
		QUERY_CONNECT_FAIL,
	}
	
}
