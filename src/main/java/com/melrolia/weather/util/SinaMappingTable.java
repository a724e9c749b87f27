/*
 * Turns a weather condition string into a shared condition slot index, then turns that index into
 * a drawable or string resource id for display. The constructor loads 38 localized strings into
 * mConditionArray. getConditionMapIndex compares an incoming condition with them and returns one
 * of the slots 0 to 21 used by the five static tables, or -1. Each getter then range-checks the
 * index against mConditionCount and reads the matching table, falling back to a no-info or
 * not-supported resource. getInstance keeps one shared instance, built from the first Context it
 * receives.
 */
package com.melrolia.weather.util;

import android.content.Context;
import android.content.res.Resources;

import com.melrolia.weather.R;

/**
 * The five tables below are parallel, so they must keep the same order: one index from
 * getConditionMapIndex picks the same condition slot in each of them.
 */
public class SinaMappingTable implements MappingTable{
    /**
     * Large app icons, one per slot. Several slots share a drawable: fog for 6, 9 and 17, and
     * thunderstorm for 2, 19 and 21. These repeated entries keep every later position aligned with
     * the other tables.
     */
    private static final int gFlatAppBigIcon[] = {
        R.drawable.flat_fih_13_app_mostly_cloudy_with_showers,          // 0         mostly_cloudy_with_showers
        R.drawable.flat_fih_23_app_mostly_cloudy_with_snow,             // 1         mostly_cloudy_with_snow
        R.drawable.flat_fih_15_app_thunderstorm,                        // 2         thunderstorm
        R.drawable.flat_fih_07_app_cloudy,                              // 3         cloudy
        R.drawable.flat_fih_08_app_dreary,                              // 4         dreary
        R.drawable.flat_fih_19_app_flurries,                            // 5         flurries
        R.drawable.flat_fih_11_app_fog,                                 // 6         fog
        R.drawable.flat_fih_37_app_hazy,                                // 7         hazy
        R.drawable.flat_fih_24_app_ice,                                 // 8         ice
        R.drawable.flat_fih_11_app_fog,                                 // 9         mist
        R.drawable.flat_fih_02_app_mostly_sunny,                        // 10        mostly_sunny
        R.drawable.flat_fih_06_app_mostly_cloudy,                       // 11        mostly_cloudy
        R.drawable.flat_fih_35_app_partly_cloudy,                       // 12        partly_cloudy
        R.drawable.flat_fih_29_app_rain_and_snow_mix,                   // 13        rain_snow
        R.drawable.flat_fih_18_app_rain,                                // 14        rain
        R.drawable.flat_fih_12_app_showers,                             // 15        showers
        R.drawable.flat_fih_25_app_sleet,                               // 16        sleet
        R.drawable.flat_fih_11_app_fog,                                 // 17        smoke
        R.drawable.flat_fih_22_app_snow,                                // 18        snow
        R.drawable.flat_fih_15_app_thunderstorm,                        // 19        storm
        R.drawable.flat_fih_01_app_sunny,                               // 20        sunny
        R.drawable.flat_fih_15_app_thunderstorm,                        // 21        thunderstorm
    };

    /**
     * Small app icons, aligned slot for slot with gFlatAppBigIcon and read only by
     * getFlatAppSmallIcon.
     */
    private static final int gFlatAppSmallIcon[] = {
        R.drawable.flat_fih_13_app_sml_mostly_cloudy_with_showers,          // 0         mostly_cloudy_with_showers
        R.drawable.flat_fih_23_app_sml_mostly_cloudy_with_snow,             // 1         mostly_cloudy_with_snow
        R.drawable.flat_fih_15_app_sml_thunderstorm,                        // 2         thunderstorm
        R.drawable.flat_fih_07_app_sml_cloudy,                              // 3         cloudy
        R.drawable.flat_fih_08_app_sml_dreary,                              // 4         dreary
        R.drawable.flat_fih_19_app_sml_flurries,                            // 5         flurries
        R.drawable.flat_fih_11_app_sml_fog,                                 // 6         fog
        R.drawable.flat_fih_37_app_sml_hazy,                                // 7         hazy
        R.drawable.flat_fih_24_app_sml_ice,                                 // 8         ice
        R.drawable.flat_fih_11_app_sml_fog,                                 // 9         mist
        R.drawable.flat_fih_02_app_sml_mostly_sunny,                        // 10        mostly_sunny
        R.drawable.flat_fih_06_app_sml_mostly_cloudy,                       // 11        mostly_cloudy
        R.drawable.flat_fih_35_app_sml_partly_cloudy,                       // 12        partly_cloudy
        R.drawable.flat_fih_29_app_sml_rain_and_snow_mix,                   // 13        rain_snow
        R.drawable.flat_fih_18_app_sml_rain,                                // 14        rain
        R.drawable.flat_fih_12_app_sml_showers,                             // 15        showers
        R.drawable.flat_fih_25_app_sml_sleet,                               // 16        sleet
        R.drawable.flat_fih_11_app_sml_fog,                                 // 17        smoke
        R.drawable.flat_fih_22_app_sml_snow,                                // 18        snow
        R.drawable.flat_fih_15_app_sml_thunderstorm,                        // 19        storm
        R.drawable.flat_fih_01_app_sml_sunny,                               // 20        sunny
        R.drawable.flat_fih_15_app_sml_thunderstorm,                        // 21        thunderstorm
    };

    /**
     * Icons for the 4x2 widget, in the same slot order as the app tables and with the same shared
     * fog and thunderstorm slots.
     */
    private static final int gFlatWidget4x2Icon[] = {
        R.drawable.flat_fih_13_widget_mostly_cloudy_with_showers,           // 0         mostly_cloudy_with_showers
        R.drawable.flat_fih_23_widget_mostly_cloudy_with_snow,              // 1         mostly_cloudy_with_snow
        R.drawable.flat_fih_15_widget_thunderstorm,                         // 2         thunderstorm
        R.drawable.flat_fih_07_widget_cloudy,                               // 3         cloudy
        R.drawable.flat_fih_08_widget_dreary,                               // 4         dreary
        R.drawable.flat_fih_19_widget_flurries,                             // 5         flurries
        R.drawable.flat_fih_11_widget_fog,                                  // 6         fog
        R.drawable.flat_fih_37_widget_hazy,                                 // 7         hazy
        R.drawable.flat_fih_24_widget_ice,                                  // 8         ice
        R.drawable.flat_fih_11_widget_fog,                                  // 9         mist
        R.drawable.flat_fih_02_widget_mostly_sunny,                         // 10        mostly_sunny
        R.drawable.flat_fih_06_widget_mostly_cloudy,                        // 11        mostly_cloudy
        R.drawable.flat_fih_35_widget_partly_cloudy,                        // 12        partly_cloudy
        R.drawable.flat_fih_29_widget_rain_and_snow_mix,                    // 13        rain_snow
        R.drawable.flat_fih_18_widget_rain,                                 // 14        rain
        R.drawable.flat_fih_12_widget_showers,                              // 15        showers
        R.drawable.flat_fih_25_widget_sleet,                                // 16        sleet
        R.drawable.flat_fih_11_widget_fog,                                  // 17        smoke
        R.drawable.flat_fih_22_widget_snow,                                 // 18        snow
        R.drawable.flat_fih_15_widget_thunderstorm,                         // 19        storm
        R.drawable.flat_fih_01_widget_sunny,                                // 20        sunny
        R.drawable.flat_fih_15_widget_thunderstorm,                         // 21        thunderstorm
    };

    /**
     * Icons for the 4x3 widget, in the same slot order; getFlatWidget4x3Icon falls back to the 4x3
     * no-info drawable when an index is rejected.
     */
    private static final int gFlatWidget4x3Icon[] = {
        R.drawable.flat_fih_13_widget_4x3_mostly_cloudy_with_showers,       // 0        mostly_cloudy_with_showers
        R.drawable.flat_fih_23_widget_4x3_mostly_cloudy_with_snow,          // 1        mostly_cloudy_with_snow
        R.drawable.flat_fih_15_widget_4x3_thunderstorm,                     // 2        thunderstorm
        R.drawable.flat_fih_07_widget_4x3_cloudy,                           // 3        cloudy
        R.drawable.flat_fih_08_widget_4x3_dreary,                           // 4        dreary
        R.drawable.flat_fih_19_widget_4x3_flurries,                         // 5        flurries
        R.drawable.flat_fih_11_widget_4x3_fog,                              // 6        fog
        R.drawable.flat_fih_37_widget_4x3_hazy,                             // 7        hazy
        R.drawable.flat_fih_24_widget_4x3_ice,                              // 8        ice
        R.drawable.flat_fih_11_widget_4x3_fog,                              // 9        mist
        R.drawable.flat_fih_02_widget_4x3_mostly_sunny,                     // 10       mostly_sunny
        R.drawable.flat_fih_06_widget_4x3_mostly_cloudy,                    // 11       mostly_cloudy
        R.drawable.flat_fih_35_widget_4x3_partly_cloudy,                    // 12       partly_cloudy
        R.drawable.flat_fih_29_widget_4x3_rain_and_snow_mix,                // 13       rain_snow
        R.drawable.flat_fih_18_widget_4x3_rain,                             // 14       rain
        R.drawable.flat_fih_12_widget_4x3_showers,                          // 15       showers
        R.drawable.flat_fih_25_widget_4x3_sleet,                            // 16       sleet
        R.drawable.flat_fih_11_widget_4x3_fog,                              // 17       smoke
        R.drawable.flat_fih_22_widget_4x3_snow,                             // 18       snow
        R.drawable.flat_fih_15_widget_4x3_thunderstorm,                     // 19       storm
        R.drawable.flat_fih_01_widget_4x3_sunny,                            // 20       sunny
        R.drawable.flat_fih_15_widget_4x3_thunderstorm,                     // 21       thunderstorm
    };

    /**
     * String resource ids for the condition text shown to the user, aligned with the icon tables.
     * The text can differ from the trailing slot name: slot 0 uses the chance-of-rain text, slot 2
     * the chance-of-storm text and slot 4 the dust text.
     */
    private static final int gText[] = {
        R.string.fih_weather_condition_chance_of_rain_txt,                          // 0    mostly_cloudy_with_showers
        R.string.fih_weather_condition_chance_of_snow_txt,                          // 1    mostly_cloudy_with_snow
        R.string.fih_weather_condition_chance_of_storm_txt,                         // 2    thunderstorm
        R.string.fih_weather_condition_cloudy_txt,                                  // 3    cloudy
        R.string.fih_weather_condition_dust_txt,                                    // 4    dreary
        R.string.fih_weather_condition_flurries_txt,                                // 5    flurries
        R.string.fih_weather_condition_fog_txt,                                     // 6    fog
        R.string.fih_weather_condition_haze_txt,                                    // 7    hazy
        R.string.fih_weather_condition_icy_txt,                                     // 8    ice
        R.string.fih_weather_condition_mist_txt,                                    // 9    mist
        R.string.fih_weather_condition_mostly_sunny_txt,                            // 10   mostly_sunny
        R.string.fih_weather_condition_mostly_cloudy_txt,                           // 11   mostly_cloudy
        R.string.fih_weather_condition_partly_cloudy_txt,                           // 12   partly_cloudy
        R.string.fih_weather_condition_rain_snow_txt,                               // 13   rain_snow
        R.string.fih_weather_condition_rain_txt,                                    // 14   rain
        R.string.fih_weather_condition_showers_txt,                                 // 15   showers
        R.string.fih_weather_condition_sleet_txt,                                   // 16   sleet
        R.string.fih_weather_condition_smoke_txt,                                   // 17   smoke
        R.string.fih_weather_condition_snow_txt,                                    // 18   snow
        R.string.fih_weather_condition_storm_txt,                                   // 19   storm
        R.string.fih_weather_condition_sunny_txt,                                   // 20   sunny
        R.string.fih_weather_condition_thunderstorm_txt,                            // 21   thunderstorm
    };
    /**
     * Shared instance created lazily by getInstance; once set, every later call returns it,
     * whatever Context is passed.
     */
    private static SinaMappingTable mInstance = null;
    /**
     * Localized provider condition strings, filled once in the constructor. getConditionMapIndex
     * refers to them by position, so inserting or reordering entries changes which slot a string
     * maps to.
     */
    private String[] mConditionArray;
    /**
     * Resources of mContext, used in this class only to read the strings for mConditionArray.
     */
    private Resources mRes;
    private Context mContext;

    /**
     * Log tag passed to WeatherLog by each lookup method.
     */
    private String TAG = "Weather Sina";
    /**
     * Upper bound of the range check in every getter: an index is accepted only when 0 <= index <
     * mConditionCount.
     */
    private int mConditionCount = 23;

    /**
     * Returns the shared instance, building it on the first call. The strings in mConditionArray
     * therefore come from the resources of the first context passed here.
     */
    public static SinaMappingTable getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SinaMappingTable(context);
        }
        return mInstance;
    }

    /**
     * Builds the condition list from the given Context's resources. The strings are read once
     * here, so they reflect the locale in effect when the object is constructed.
     */
    public SinaMappingTable(Context context) {
        mContext = context;
        mRes = mContext.getResources();
        // Order matters: the string at position n is what getConditionMapIndex tests as
        // mConditionArray[n], for n from 0 to 37.
        mConditionArray = new String[]{
            mRes.getString(R.string.fih_weather_conditions_xiaoyu_txt),
            mRes.getString(R.string.fih_weather_conditions_dongyu_txt),
            mRes.getString(R.string.fih_weather_conditions_bingyu_txt),
            mRes.getString(R.string.fih_weather_conditions_zhongxue_txt),
            mRes.getString(R.string.fih_weather_conditions_xiaodaozhongxue_txt),
            mRes.getString(R.string.fih_weather_conditions_baoyu_txt),
            mRes.getString(R.string.fih_weather_conditions_dabaoyu_txt),
            mRes.getString(R.string.fih_weather_conditions_yin_txt),
            mRes.getString(R.string.fih_weather_conditions_fuchen_txt),
            mRes.getString(R.string.fih_weather_conditions_zhenxue_txt),
            mRes.getString(R.string.fih_weather_conditions_xiaoxue_txt),
            mRes.getString(R.string.fih_weather_conditions_qinwu_txt),
            mRes.getString(R.string.fih_weather_conditions_mai_txt),
            mRes.getString(R.string.fih_weather_conditions_yangsha_txt),
            mRes.getString(R.string.fih_weather_conditions_bingbao_txt),
            mRes.getString(R.string.fih_weather_conditions_wu_txt),
            mRes.getString(R.string.fih_weather_conditions_duoyun_txt),
            mRes.getString(R.string.fih_weather_conditions_zhongyu_txt),
            mRes.getString(R.string.fih_weather_conditions_xiaodaozhongyu_txt),
            mRes.getString(R.string.fih_weather_conditions_zhenyu_txt),
            mRes.getString(R.string.fih_weather_conditions_yujiaxue_txt),
            mRes.getString(R.string.fih_weather_conditions_yan_txt),
            mRes.getString(R.string.fih_weather_conditions_baowu_txt),
            mRes.getString(R.string.fih_weather_conditions_daxue_txt),
            mRes.getString(R.string.fih_weather_conditions_baoxue_txt),
            mRes.getString(R.string.fih_weather_conditions_nongwu_txt),
            mRes.getString(R.string.fih_weather_conditions_zhongdaodaxue_txt),
            mRes.getString(R.string.fih_weather_conditions_dadaobaoxue_txt),
            mRes.getString(R.string.fih_weather_conditions_tedabaoyu_txt),
            mRes.getString(R.string.fih_weather_conditions_dayu_txt),
            mRes.getString(R.string.fih_weather_conditions_zhongdaodayu_txt),
            mRes.getString(R.string.fih_weather_conditions_dadaobaoyu_txt),
            mRes.getString(R.string.fih_weather_conditions_qing_txt),
            mRes.getString(R.string.fih_weather_conditions_leizhenyu_txt),
            mRes.getString(R.string.fih_weather_conditions_leizhenyuandice_txt),
            mRes.getString(R.string.fih_weather_conditions_leizhenyuandbing_txt),
            mRes.getString(R.string.fih_weather_conditions_shachenbao_txt),
            mRes.getString(R.string.fih_weather_conditions_qiangshachenbao_txt),
        };
    }

    /**
     * Maps a provider condition string to a slot index by comparing it with mConditionArray in a
     * fixed order and returning the slot of the first matching group. It returns -1 when nothing
     * matches. The condition must not be null, because the first comparison calls a method on it
     * and would throw NullPointerException.
     */
    @Override
    public int getConditionMapIndex(String condition) {
        WeatherLog.d(TAG, "getConditionMapIndex(String condition)" + condition);
        // -1 is the no-match result: getWeatherText turns it into the not-supported text, and each
        // icon getter turns it into its no-info drawable.
        int conditionIndex = -1;
        // Array positions map to slots as follows: 0-2 to 0, 3-4 to 1, 5-6 to 2, 7 to 3, 8 to 4,
        // 9-10 to 5, 11 to 6, 12, 13, 36 and 37 to 7, 14 to 8, 15 to 9, 16 to 11, 17-18 to 14, 19
        // to 15, 20 to 16, 21-22 to 17, 23-27 to 18, 28-31 to 19, 32 to 20, and 33-35 to 21. Only
        // this first group ignores case; every later group needs an exact match. Slots 10, 12 and
        // 13 are never returned. For example, a string equal to mConditionArray[29] yields 19.
        if (condition.equalsIgnoreCase(mConditionArray[0]) ||
            condition.equalsIgnoreCase(mConditionArray[1]) ||
            condition.equalsIgnoreCase(mConditionArray[2])) {
            // mostly_cloudy_with_showers
            conditionIndex = 0;
        } else if (condition.equals(mConditionArray[3]) ||
            condition.equals(mConditionArray[4])){
            // mostly_cloudy_with_snow
            conditionIndex = 1;
        } else if (condition.equals(mConditionArray[5]) ||
            condition.equals(mConditionArray[6])) {
            // thunderstorm 
            conditionIndex = 2;
        } else if (condition.equals(mConditionArray[7])) {
            // cloudy
            conditionIndex = 3;
        } else if (condition.equals(mConditionArray[8])) {
            //  dreary
            conditionIndex = 4;
        } else if (condition.equals(mConditionArray[9]) ||
            condition.equals(mConditionArray[10])) {
            // flurries
            conditionIndex = 5;
        } else if (condition.equals(mConditionArray[11])) {
            // fog
            conditionIndex = 6;
        } else if (condition.equals(mConditionArray[12]) ||
            condition.equals(mConditionArray[13]) ||
            condition.equals(mConditionArray[36]) ||
            condition.equals(mConditionArray[37])) {
            // hazy
            conditionIndex = 7;
        } else if (condition.equals(mConditionArray[14])) {
            // ice
            conditionIndex = 8;
        } else if (condition.equals(mConditionArray[15])) {
            // mist
            conditionIndex = 9;
        } else if (condition.equals(mConditionArray[16])) {
            // mostly_cloudy
            conditionIndex = 11;
        } else if (condition.equals(mConditionArray[17]) ||
            condition.equals(mConditionArray[18])) {
            // rain
            conditionIndex = 14;
        } else if (condition.equals(mConditionArray[19])) {
            // showers
            conditionIndex = 15;
        } else if (condition.equals(mConditionArray[20])) {
            // sleet
            conditionIndex = 16;
        } else if (condition.equals(mConditionArray[21]) ||
            condition.equals(mConditionArray[22])) {
            // smoke
            conditionIndex = 17;
        } else if (condition.equals(mConditionArray[23]) ||
                   condition.equals(mConditionArray[24]) ||
                   condition.equals(mConditionArray[25]) ||
                   condition.equals(mConditionArray[26]) ||
                   condition.equals(mConditionArray[27])) {
            // snow
            conditionIndex = 18;
        } else if (condition.equals(mConditionArray[28]) ||
                   condition.equals(mConditionArray[29]) ||
                   condition.equals(mConditionArray[30]) ||
                   condition.equals(mConditionArray[31])) {
            // storm
            conditionIndex = 19;
        } else if (condition.equals(mConditionArray[32])) {
            // sunny
            conditionIndex = 20;
        } else if (condition.equals(mConditionArray[33]) ||
            condition.equals(mConditionArray[34]) ||
            condition.equals(mConditionArray[35])) {
            // thunderstorm
            conditionIndex = 21;
        }
        // Logs the chosen slot, or -1 when no group matched.
        WeatherLog.d(TAG, "getConditionMapIndex(String gwicn)" + conditionIndex);
        return conditionIndex;
    }

    /**
     * Returns the string resource id for a slot index. An index inside the accepted range gives
     * gText[index], -1 gives the not-supported text, and any other index gives 0. For example, 19
     * gives the storm text and 21 the thunderstorm text.
     */
    @Override
    public int getWeatherText(int index) {
        WeatherLog.i(TAG, "getWeatherText...index = " + index);
        // Android never assigns 0 as a resource id, so a result of 0 marks an index that is
        // neither in range nor -1.
        int text = 0;
        // Negative indices, including -1, fail this test and skip the table read.
        if (index >= 0 && index < mConditionCount) {
            text = gText[index];
        }

        // Checked after the range test; since -1 always fails that test, the two branches can
        // never both set text.
        if (index == -1) {
            text = R.string.fih_weather_info_not_support_txt;
        }
        return text;
    }

    /**
     * Returns the 4x2 widget drawable for a slot index, or the widget no-info drawable for -1 or
     * any index outside 0 <= index < mConditionCount. For example, 6, 9 and 17 all give the same
     * fog drawable.
     */
    @Override
    public int getFlatWidget4x2Icon(int index) {
        WeatherLog.i(TAG, "getFlatWidget4x2Icon...condition : " + index);
        // This default covers -1 from getConditionMapIndex as well as any other rejected index.
        int icon = R.drawable.flat_fih_00_widget_no_info;
        if (index >= 0 && index < mConditionCount) {
            icon = gFlatWidget4x2Icon[index];
        }
        return icon;
    }

    /**
     * Does the same lookup against gFlatWidget4x3Icon, falling back to the 4x3 no-info drawable.
     * For example, 20 gives the 4x3 sunny drawable and -1 the 4x3 no-info drawable.
     */
    @Override
    public int getFlatWidget4x3Icon(int index) {
        WeatherLog.i(TAG, "getFlatWidget4x3Icon...condition : " + index);
        int icon = R.drawable.flat_fih_00_widget_4x3_no_info;
        if (index >= 0 && index < mConditionCount) {
            icon = gFlatWidget4x3Icon[index];
        }
        return icon;
    }

    /**
     * Does the same lookup against gFlatAppBigIcon, falling back to the app no-info drawable. For
     * example, 2 and 21 both give the large thunderstorm drawable.
     */
    @Override
    public int getFlatAppLargeIcon(int index) {
        WeatherLog.i(TAG, "getFlatAppLargeIcon...imageId : " + index);
        int resId = R.drawable.flat_fih_00_app_no_info;
        if (index >= 0 && index < mConditionCount) {
            resId = gFlatAppBigIcon[index];
        }
        return resId;
    }

    /**
     * Does the same lookup against gFlatAppSmallIcon. Its fallback is the widget no-info drawable
     * that getFlatWidget4x2Icon also uses, not a separate small-app drawable.
     */
    @Override
    public int getFlatAppSmallIcon(int index) {
        WeatherLog.i(TAG, "getFlatAppSmallIcon...imageId : " + index);
        int resId = R.drawable.flat_fih_00_widget_no_info;
        if (index >= 0 && index < mConditionCount) {
            resId = gFlatAppSmallIcon[index];
        }
        return resId;

    }

}
