/*
 * Helpers that seed cities from tests. add inserts a selectedcities row through the resolver,
 * reads the comma-separated citySequence setting, and writes it back with the new id appended.
 * sequence and count read that setting and the row count back.
 */
package com.melrolia.weather;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;

import org.robolectric.RuntimeEnvironment;

/** Stores cities the way the city chooser does: a selectedcities row, its id in citySequence. */
final class Cities {
    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static String add(String name, String engName, boolean isAuto) {
        ContentValues values = new ContentValues();
        values.put("cityName", name);
        values.put("engName", engName);
        // Stored as a boolean, which SQLite keeps as 1 or 0, so a selection such as isAuto != '1'
        // can test it.
        values.put("isAuto", isAuto);
        long id = ContentUris.parseId(resolver().insert(Weather.SelectedCities.CONTENT_URI, values));
        String sequence = Util.getSettingValue(resolver(), "citySequence");
        // The sequence starts empty, so the first id stands alone. For example, ids 3 then 4 give
        // "3", then "3,4".
        Util.updateSettingValue(resolver(), sequence.isEmpty() ? "" + id : sequence + "," + id,
                "citySequence");
        return String.valueOf(id);
    }

    static String sequence() {
        return Util.getSettingValue(resolver(), "citySequence");
    }

    static int count() {
        return Util.getCityCount(Weather.SelectedCities.CONTENT_URI, resolver(), null);
    }
}
