/*
 * Turns weather condition codes into Android resource ids for a description string and for icons
 * in four sizes. getConditionMapIndex parses a code string and returns it unchanged when it has
 * resources, otherwise -1. That index fits the text and icon lookups, which read five parallel
 * 45-entry tables. An index outside 0..44 falls back to a no-info icon, and -1 gets a
 * not-supported text. One shared object comes from getInstance.
 */
package com.melrolia.weather.util;

import com.melrolia.weather.R;

public class AccuMappingTable implements MappingTable {
	
    /**
     * Null until the first getInstance call, which sets it.
     */
    private static AccuMappingTable mInstance = null;
    /**
     * Equals the length of every table below (indexes 0 to 44), and each lookup bounds-checks
     * against it. A table grown without raising this count leaves its new entries unreachable.
     * Raising the count alone makes lookups throw ArrayIndexOutOfBoundsException.
     */
    private int mConditionCount = 45;

    /**
     * Log tag passed to WeatherLog by each lookup method.
     */
    private String TAG = "Weather Accu";	
	/**
	 * Large app icons indexed by condition code. Slots 9, 10, 27 and 28 hold -1, matching the
	 * codes getConditionMapIndex rejects. All five tables must keep the same slot order, so that
	 * one index picks matching entries everywhere.
	 */
	private int[] gFlatAppBigIcon = { 
			R.drawable.flat_fih_00_app_no_info, 
			R.drawable.flat_fih_01_app_sunny,
			R.drawable.flat_fih_02_app_mostly_sunny, 
			R.drawable.flat_fih_03_app_partly_sunny, 
			R.drawable.flat_fih_04_app_intermittent_clouds, 
			R.drawable.flat_fih_05_app_hazy_sunshine, 
			R.drawable.flat_fih_06_app_mostly_cloudy, 
			R.drawable.flat_fih_07_app_cloudy, 
			R.drawable.flat_fih_08_app_dreary,
			-1, 
			-1,
			R.drawable.flat_fih_11_app_fog, 
			R.drawable.flat_fih_12_app_showers,
			R.drawable.flat_fih_13_app_mostly_cloudy_with_showers,
			R.drawable.flat_fih_14_app_partly_sunny_with_showers, 
			R.drawable.flat_fih_15_app_thunderstorm,
			R.drawable.flat_fih_16_app_mostly_cloudy_with_thunder_showers,
			R.drawable.flat_fih_17_app_partly_sunny_with_thunder_showers, 
			R.drawable.flat_fih_18_app_rain, 
			R.drawable.flat_fih_19_app_flurries,
			R.drawable.flat_fih_20_app_mostly_cloudy_with_flurries,
			R.drawable.flat_fih_21_app_partly_sunny_with_flurries, 
			R.drawable.flat_fih_22_app_snow,
			R.drawable.flat_fih_23_app_mostly_cloudy_with_snow, 
			R.drawable.flat_fih_24_app_ice, 
			R.drawable.flat_fih_25_app_sleet,
			R.drawable.flat_fih_26_app_frezzing_rain, 
			-1, 
			-1,
			R.drawable.flat_fih_29_app_rain_and_snow_mix, 
			R.drawable.flat_fih_30_app_hot, 
			R.drawable.flat_fih_31_app_cold,			
			R.drawable.flat_fih_32_app_windy, 
			R.drawable.flat_fih_33_app_clear, 
			R.drawable.flat_fih_34_app_mostly_clear,
			R.drawable.flat_fih_35_app_partly_cloudy, 
			R.drawable.flat_fih_36_app_intermittent_clouds,
			R.drawable.flat_fih_37_app_hazy, 
			R.drawable.flat_fih_38_app_mostly_cloudy, 
			R.drawable.flat_fih_39_app_partly_cloudy_with_showers, 
			R.drawable.flat_fih_40_app_mostly_cloudy_with_showers, 
			R.drawable.flat_fih_41_app_partly_cloudy_with_thunder_shower, 
			R.drawable.flat_fih_42_app_mostly_cloudy_with_thunder_shower,
			R.drawable.flat_fih_43_app_mostly_cloudy_with_flurries,			
			R.drawable.flat_fih_44_app_mostly_cloudy_with_show};    
	/**
	 * Small counterpart of gFlatAppBigIcon, with the same slot layout including the -1 gaps.
	 */
	private int[] gFlatAppSmallIcon = { 
			R.drawable.flat_fih_00_app_sml_no_info,
			R.drawable.flat_fih_01_app_sml_sunny, 
			R.drawable.flat_fih_02_app_sml_mostly_sunny,
			R.drawable.flat_fih_03_app_sml_partly_sunny, 
			R.drawable.flat_fih_04_app_sml_intermittent_clouds, 
			R.drawable.flat_fih_05_app_sml_hazy_sunshine, 
			R.drawable.flat_fih_06_app_sml_mostly_cloudy, 
			R.drawable.flat_fih_07_app_sml_cloudy, 
			R.drawable.flat_fih_08_app_sml_dreary,
			-1,
			-1,
			R.drawable.flat_fih_11_app_sml_fog,
			R.drawable.flat_fih_12_app_sml_showers,
			R.drawable.flat_fih_13_app_sml_mostly_cloudy_with_showers,
			R.drawable.flat_fih_14_app_sml_partly_sunny_with_showers,
			R.drawable.flat_fih_15_app_sml_thunderstorm,
			R.drawable.flat_fih_16_app_sml_mostly_cloudy_with_thunder_showers,
			R.drawable.flat_fih_17_app_sml_partly_sunny_with_thunder_showers,
			R.drawable.flat_fih_18_app_sml_rain,
			R.drawable.flat_fih_19_app_sml_flurries, 
			R.drawable.flat_fih_20_app_sml_mostly_cloudy_with_flurries,
			R.drawable.flat_fih_21_app_sml_partly_sunny_with_flurries, 
			R.drawable.flat_fih_22_app_sml_snow,
			R.drawable.flat_fih_23_app_sml_mostly_cloudy_with_snow, 
			R.drawable.flat_fih_24_app_sml_ice, 
			R.drawable.flat_fih_25_app_sml_sleet,
			R.drawable.flat_fih_26_app_sml_frezzing_rain,
			-1, 
			-1, 
			R.drawable.flat_fih_29_app_sml_rain_and_snow_mix, 
			R.drawable.flat_fih_30_app_sml_hot,
			R.drawable.flat_fih_31_app_sml_cold,			
			R.drawable.flat_fih_32_app_sml_windy, 
			R.drawable.flat_fih_33_app_sml_clear, 
			R.drawable.flat_fih_34_app_sml_mostly_clear, 
			R.drawable.flat_fih_35_app_sml_partly_cloudy, 
			R.drawable.flat_fih_36_app_sml_intermittent_clouds,
			R.drawable.flat_fih_37_app_sml_hazy, 
			R.drawable.flat_fih_38_app_sml_mostly_cloudy, 
			R.drawable.flat_fih_39_app_sml_partly_cloudy_with_showers, 
			R.drawable.flat_fih_40_app_sml_mostly_cloudy_with_showers, 
			R.drawable.flat_fih_41_app_sml_partly_cloudy_with_thunder_shower, 
			R.drawable.flat_fih_42_app_sml_mostly_cloudy_with_thunder_shower, 
			R.drawable.flat_fih_43_app_sml_mostly_cloudy_with_flurries,			
			R.drawable.flat_fih_44_app_sml_mostly_cloudy_with_show};
	/**
	 * 4x2 widget icons in the same slot layout as the app tables.
	 */
	private int[] gFlatWidget4x2Icon = {
			R.drawable.flat_fih_00_widget_no_info,
			R.drawable.flat_fih_01_widget_sunny,
			R.drawable.flat_fih_02_widget_mostly_sunny, 			
			R.drawable.flat_fih_03_widget_partly_sunny,
			R.drawable.flat_fih_04_widget_intermittent_clouds,
			R.drawable.flat_fih_05_widget_hazy_sunshine,
			R.drawable.flat_fih_06_widget_mostly_cloudy,			
			R.drawable.flat_fih_07_widget_cloudy,
			R.drawable.flat_fih_08_widget_dreary, 						
			-1,
			-1,
			R.drawable.flat_fih_11_widget_fog, 			
			R.drawable.flat_fih_12_widget_showers,
			R.drawable.flat_fih_13_widget_mostly_cloudy_with_showers, 
			R.drawable.flat_fih_14_widget_partly_sunny_with_showers,
			R.drawable.flat_fih_15_widget_thunderstorm,
			R.drawable.flat_fih_16_widget_mostly_cloudy_with_thunder_showers,			
			R.drawable.flat_fih_17_widget_partly_sunny_with_thunder_showers,
			R.drawable.flat_fih_18_widget_rain,
			R.drawable.flat_fih_19_widget_flurries,			
			R.drawable.flat_fih_20_widget_mostly_cloudy_with_flurries, 
			R.drawable.flat_fih_21_widget_partly_sunny_with_flurries,
			R.drawable.flat_fih_22_widget_snow, 			
			R.drawable.flat_fih_23_widget_mostly_cloudy_with_snow,
			R.drawable.flat_fih_24_widget_ice, 
			R.drawable.flat_fih_25_widget_sleet,			
			R.drawable.flat_fih_26_widget_frezzing_rain, 
			-1,
			-1, 
			R.drawable.flat_fih_29_widget_rain_and_snow_mix, 						
			R.drawable.flat_fih_30_widget_hot,
			R.drawable.flat_fih_31_widget_cold, 
			R.drawable.flat_fih_32_widget_windy, 
			R.drawable.flat_fih_33_widget_clear, 			
			R.drawable.flat_fih_34_widget_mostly_clear, 
			R.drawable.flat_fih_35_widget_partly_cloudy,
			R.drawable.flat_fih_36_widget_intermittent_clouds,			
			R.drawable.flat_fih_37_widget_hazy, 
			R.drawable.flat_fih_38_widget_mostly_cloudy, 
			R.drawable.flat_fih_39_widget_partly_cloudy_with_showers,			
			R.drawable.flat_fih_40_widget_mostly_cloudy_with_showers, 
			R.drawable.flat_fih_41_widget_partly_cloudy_with_thunder_shower, 
			R.drawable.flat_fih_42_widget_mostly_cloudy_with_thunder_shower,
			R.drawable.flat_fih_43_widget_mostly_cloudy_with_flurries,  						
			R.drawable.flat_fih_44_widget_mostly_cloudy_with_show};
	/**
	 * 4x3 widget icons, again in the same slot layout.
	 */
	private int[] gFlatWidget4x3Icon = {
			R.drawable.flat_fih_00_widget_4x3_no_info,
			R.drawable.flat_fih_01_widget_4x3_sunny, 
			R.drawable.flat_fih_02_widget_4x3_mostly_sunny,
			R.drawable.flat_fih_03_widget_4x3_partly_sunny,
			R.drawable.flat_fih_04_widget_4x3_intermittent_clouds,
			R.drawable.flat_fih_05_widget_4x3_hazy_sunshine, 
			R.drawable.flat_fih_06_widget_4x3_mostly_cloudy, 
			R.drawable.flat_fih_07_widget_4x3_cloudy, 
			R.drawable.flat_fih_08_widget_4x3_dreary, 						
			-1,
			-1,
			R.drawable.flat_fih_11_widget_4x3_fog, 
			R.drawable.flat_fih_12_widget_4x3_showers, 
			R.drawable.flat_fih_13_widget_4x3_mostly_cloudy_with_showers, 
			R.drawable.flat_fih_14_widget_4x3_partly_sunny_with_showers, 
			R.drawable.flat_fih_15_widget_4x3_thunderstorm,
			R.drawable.flat_fih_16_widget_4x3_mostly_cloudy_with_thunder_showers, 
			R.drawable.flat_fih_17_widget_4x3_partly_sunny_with_thunder_showers,
			R.drawable.flat_fih_18_widget_4x3_rain,
			R.drawable.flat_fih_19_widget_4x3_flurries, 
			R.drawable.flat_fih_20_widget_4x3_mostly_cloudy_with_flurries, 
			R.drawable.flat_fih_21_widget_4x3_partly_sunny_with_flurries, 
			R.drawable.flat_fih_22_widget_4x3_snow, 
			R.drawable.flat_fih_23_widget_4x3_mostly_cloudy_with_snow,
			R.drawable.flat_fih_24_widget_4x3_ice, 
			R.drawable.flat_fih_25_widget_4x3_sleet, 
			R.drawable.flat_fih_26_widget_4x3_frezzing_rain,
			-1,
			-1,
			R.drawable.flat_fih_29_widget_4x3_rain_and_snow_mix, 
			R.drawable.flat_fih_30_widget_4x3_hot, 
			R.drawable.flat_fih_31_widget_4x3_cold, 
			R.drawable.flat_fih_32_widget_4x3_windy, 
			R.drawable.flat_fih_33_widget_4x3_clear,
			R.drawable.flat_fih_34_widget_4x3_mostly_clear, 
			R.drawable.flat_fih_35_widget_4x3_partly_cloudy, 
			R.drawable.flat_fih_36_widget_4x3_intermittent_clouds,
			R.drawable.flat_fih_37_widget_4x3_hazy, 
			R.drawable.flat_fih_38_widget_4x3_mostly_cloudy,
			R.drawable.flat_fih_39_widget_4x3_partly_cloudy_with_showers,             
			R.drawable.flat_fih_40_widget_4x3_mostly_cloudy_with_showers,              
			R.drawable.flat_fih_41_widget_4x3_partly_cloudy_with_thunder_shower,              
			R.drawable.flat_fih_42_widget_4x3_mostly_cloudy_with_thunder_shower,             
			R.drawable.flat_fih_43_widget_4x3_mostly_cloudy_with_flurries,              
			R.drawable.flat_fih_44_widget_4x3_mostly_cloudy_with_show};
	/**
	 * String resource ids per condition code. Unlike the icon tables, slot 0 here is also -1, and
	 * several codes share one string. For example, codes 1, 3, 33 and 34 all give the sunny text,
	 * and 13, 14, 39 and 40 all give chance of rain.
	 */
	private int[] gText = { -1, 
			R.string.fih_weather_condition_sunny_txt, 
			R.string.fih_weather_condition_mostly_sunny_txt, 
			R.string.fih_weather_condition_sunny_txt,
			R.string.fih_weather_condition_cloudy_txt, 
			R.string.fih_weather_hazy_sunshine_txt, 
			R.string.fih_weather_condition_mostly_cloudy_txt, 
			R.string.fih_weather_condition_cloudy_txt, 
			R.string.fih_weather_condition_cloudy_txt,
			-1,  
			-1,
			R.string.fih_weather_condition_fog_txt, 
			R.string.fih_weather_condition_showers_txt, 
			R.string.fih_weather_condition_chance_of_rain_txt, 
			R.string.fih_weather_condition_chance_of_rain_txt,
			R.string.fih_weather_condition_thunderstorm_txt, 
			R.string.fih_weather_condition_thunderstorm_txt, 
			R.string.fih_weather_condition_thunderstorm_txt, 
			R.string.fih_weather_condition_rain_txt, 
			R.string.fih_weather_condition_flurries_txt, 
			R.string.fih_weather_chance_of_flurries_txt, 
			R.string.fih_weather_chance_of_flurries_txt, 
			R.string.fih_weather_condition_snow_txt,
			R.string.fih_weather_condition_chance_of_snow_txt, 
			R.string.fih_weather_condition_icy_txt, 
			R.string.fih_weather_condition_sleet_txt, 
			R.string.fih_weather_condition_rain_txt,
			-1,
			-1,
			R.string.fih_weather_condition_rain_snow_txt, 
			R.string.fih_weather_hot_txt,
			R.string.fih_weather_cold_txt,			
			R.string.fih_weather_windy_txt, 
			R.string.fih_weather_condition_sunny_txt, 
			R.string.fih_weather_condition_sunny_txt, 
			R.string.fih_weather_condition_partly_cloudy_txt, 
			R.string.fih_weather_condition_cloudy_txt,
			R.string.fih_weather_condition_haze_txt, 
			R.string.fih_weather_condition_mostly_cloudy_txt, 
			R.string.fih_weather_condition_chance_of_rain_txt,
			R.string.fih_weather_condition_chance_of_rain_txt,
			R.string.fih_weather_condition_thunderstorm_txt,
			R.string.fih_weather_condition_thunderstorm_txt,
			R.string.fih_weather_chance_of_flurries_txt,
			R.string.fih_weather_condition_chance_of_snow_txt };
	//end of wx icon mapping table
	public static AccuMappingTable getInstance() {
		// Builds the object on the first call only; later calls return the same instance, so the
		// tables are allocated once.
		if (mInstance == null)
			mInstance = new AccuMappingTable();
		return mInstance;
	}

	/**
	 * Conditions without a mapping (unparsable, 0, 9, 10, 27, 28 or 45 and
	 * above) map to -1.
	 * 
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.melrolia.weather.util.MappingTable#getConditionMapIndex(java.lang.String
	 * )
	 */
	@Override
	public int getConditionMapIndex(String condition) {
		WeatherLog.i(TAG, "getConditionMapIndex...condition : " + condition);
		// iCond starts at -1, so null, empty or unparsable input falls through the range test
		// below and the method returns -1 without throwing.
		int iCond = -1;
		int gwicn = -1;
		if (condition != null && !condition.equals("")) {
			try {
				iCond = Integer.parseInt(condition);
			} catch (NumberFormatException e) {
				WeatherLog.i(TAG, "condition parseInt error:  " + condition);
			}
			// Accepts 1–8, 11–26 and 29–44, which are exactly the slots holding real icons. For
			// example, "12" returns 12, while "-3" returns -1 like the other rejected codes.
			if ((iCond > 0 && iCond < 9) || (iCond > 10 && iCond < 27)
					|| (iCond > 28 && iCond < 45)) {
				gwicn = iCond;
			}
		}
		return gwicn;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melrolia.weather.util.MappingTable#getWeatherText(int)
	 */
	@Override
	public int getWeatherText(int condition) {
		WeatherLog.i(TAG, "getWeatherText...condition : " + condition);
		// res stays 0 for anything outside 0..44 other than -1, so 50 or -2 return 0 rather than a
		// string id.
		int res = 0;
		int count = mConditionCount;
		WeatherLog.i(TAG, "index = " + condition);
		// An in-range value is returned straight from the table, so 0, 9, 10, 27 and 28 give -1
		// here, not the not-supported text.
		if (condition >= 0 && condition < count) {			
			res = gText[condition];
		}
		// -1 is the value getConditionMapIndex returns for unsupported input, and it gets a
		// readable not-supported string. This check only fires for -1, which the range test above
		// always rejects, so the two branches never overlap.
		if (condition == -1) {
			res = R.string.fih_weather_info_not_support_txt;
		}
		return res;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melrolia.weather.util.MappingTable#getFlatWidget4x2Icon(int)
	 */
	@Override
	public int getFlatWidget4x2Icon(int condition) {
		WeatherLog.i(TAG, "getFlatWidget4x2Icon...condition : " + condition);
		int iconIndex;
		int count = mConditionCount;

		// Any index outside 0..44, including -1 from getConditionMapIndex, gives the no-info
		// widget icon, while 15 gives the thunderstorm icon. Gap slots 9, 10, 27 and 28 are in
		// range, so they return the table's -1.
		if (condition >= 0 && condition < count) {
			iconIndex = gFlatWidget4x2Icon[condition];
		} else {
			iconIndex = R.drawable.flat_fih_00_widget_no_info;
		}

		return iconIndex;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.melrolia.weather.util.MappingTable#getFlatWidget4x3Icon(int)
	 */
	@Override
	public int getFlatWidget4x3Icon(int condition) {
		WeatherLog.i(TAG, "getFlatWidget4x3Icon...condition : " + condition);
		int iconIndex;
		int count = mConditionCount;

		// Same bounds rule as the 4x2 lookup, with the 4x3 no-info icon as the fallback.
		if (condition >= 0 && condition < count) {
			iconIndex = gFlatWidget4x3Icon[condition];
		} else {
			iconIndex = R.drawable.flat_fih_00_widget_4x3_no_info;
		}

		return iconIndex;
	}

	@Override
	public int getFlatAppLargeIcon(int imageId) {
		WeatherLog.i(TAG, "getFlatAppLargeIcon...imageId : " + imageId);
		int iconResId;
		// Same bounds rule: -1 and 45 both give the large no-info icon.
		if (imageId >= 0 && imageId < mConditionCount)
			iconResId = gFlatAppBigIcon[imageId];
		else
			iconResId = R.drawable.flat_fih_00_app_no_info;
		return iconResId;
	}

	@Override
	public int getFlatAppSmallIcon(int imageId) {
		WeatherLog.i(TAG, "getFlatAppSmallIcon...imageId : " + imageId);
		int iconResId;
		// These nested checks amount to the single 0 <= imageId < 45 test used by the other
		// lookups. Both failing branches give the same small no-info icon.
		if (imageId >= 0)
			if (imageId < mConditionCount)
				iconResId = gFlatAppSmallIcon[imageId];
			else {
				// index is out of bound
				iconResId = R.drawable.flat_fih_00_app_sml_no_info;
			}
		else
			iconResId = R.drawable.flat_fih_00_app_sml_no_info;
		return iconResId;
	}
}
