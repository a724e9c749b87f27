/*
 * Replaces a city's rows in the conditions table with one row per given day, all stamped as
 * updated at the time of writing.
 */
package com.melrolia.weather;

import android.content.ContentValues;

import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;

/** Writes a city's conditions rows: today first, then each following day. */
final class Weathers {
    /** Each day is condition, high, low in Fahrenheit; today also has the current degree. */
    static void write(String cityId, String current, String[]... days) {
        // Old rows for the city are deleted first, so calling write again replaces rows rather
        // than adding them.
        Cities.resolver().delete(Weather.Conditions.CONTENT_URI, "cityId=?", new String[] { cityId });
        for (int i = 0; i < days.length; i++) {
            ContentValues values = new ContentValues();
            values.put("cityId", cityId);
            values.put("condition", days[i][0]);
            values.put("highDegree", days[i][1]);
            values.put("lowDegree", days[i][2]);
            // Only the first row gets the current degree; later days leave the column unset.
            if (i == 0) {
                values.put("currentDegree", current);
            }
            // Every row gets the same kind of stamp from setUpdatedTime, so a widget or page
            // treats the weather as fresh.
            values.put("updateTime", Util.setUpdatedTime());
            values.put("weatherURL", "http://weather.example.com/en-us/" + cityId);
            // The icon address differs from day to day only by the day index.
            values.put("imgIcon", "http://weather.example.com/en-us/" + cityId + "?day=" + i);
            Cities.resolver().insert(Weather.Conditions.CONTENT_URI, values);
        }
    }

    static String[] day(String condition, String high, String low) {
        return new String[] { condition, high, low };
    }
}
