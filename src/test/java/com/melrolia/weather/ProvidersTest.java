/*
 * Robolectric tests of both providers, through the application's ContentResolver and the Util
 * helpers. They cover the seeded settings rows, item URIs that narrow a write to one row, change
 * notifications on writes, conditions read through the view with their city names in write order,
 * and CitiesStorage lookups in the bundled city list.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.melrolia.weather.database.CitiesStorage;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    @Test
    public void everySettingHasItsRowFromTheStart() {
        // degreeType and updateFre start with their seeded values, and the other three keys start
        // with empty rows.
        assertEquals("true", Util.getSettingValue(Cities.resolver(), "degreeType"));
        assertEquals("1", Util.getSettingValue(Cities.resolver(), "updateFre"));
        for (String key : new String[] { "citySequence", "isnotRefreshall", "currentPos" }) {
            assertEquals(key, "", Util.getSettingValue(Cities.resolver(), key));
        }
    }

    @Test
    public void anItemUriAddressesOneRow() {
        String paris = Cities.add("Paris,France", "1028", false);
        String tokyo = Cities.add("Tokyo,Japan", "1014", false);
        Uri parisUri = ContentUris.withAppendedId(Weather.SelectedCities.CONTENT_ID_URI_BASE,
                Long.parseLong(paris));
        ContentValues values = new ContentValues();
        values.put("cityName", "Paris");
        // The item URI turns a null selection into _id=?, so only Paris's row changes and Tokyo
        // keeps its full name.
        assertEquals(1, Cities.resolver().update(parisUri, values, null, null));
        assertEquals("Tokyo,Japan", Util.getCityName(Weather.SelectedCities.CONTENT_URI,
                Cities.resolver(), "_id=" + tokyo, new String[] { "cityName" }, "cityName"));

        // The caller's selection and the id are ANDed. Paris is not located, so exactly one row
        // goes.
        assertEquals(1, Cities.resolver().delete(parisUri, "isAuto != '1'", null));
        assertEquals(1, Cities.count());
    }

    @Test
    public void aWriteNotifiesObserversOfItsUri() {
        final boolean[] changed = { false };
        // Passing true for descendants also covers item URIs under the table URI.
        Cities.resolver().registerContentObserver(Weather.SelectedCities.CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange) {
                        changed[0] = true;
                    }
                });
        Cities.add("Paris,France", "1028", false);
        // The callback is posted to the main-looper handler, so the looper must be idled before
        // the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(changed[0]);
    }

    @Test
    public void conditionsComeBackInTheOrderWrittenWithTheirCityNames() {
        String rome = Cities.add("Rome,Italy", "1030", false);
        Weathers.write(rome, "55", Weathers.day("2", "59", "43"), Weathers.day("4", "58", "44"),
                Weathers.day("14", "56", "46"));
        // No sort order is given, so the provider sorts by _id and the three rows come back in the
        // order Weathers wrote them.
        Cursor rows = Util.getConditionCursor(Cities.resolver(), Weather.Conditions.CONTENT_URI,
                "cityId='" + rome + "'");
        assertEquals(3, rows.getCount());
        String[] conditions = new String[3];
        while (rows.moveToNext()) {
            assertEquals("Rome,Italy", rows.getString(Weather.READ_WEATHERVIEW_CITYNAME_INDEX));
            assertEquals("1030", rows.getString(Weather.READ_WEATHERVIEW_ENGNAME_INDEX));
            conditions[rows.getPosition()] = rows.getString(Weather.READ_WEATHERVIEW_CONDITION_INDEX);
        }
        rows.close();
        assertEquals("2,4,14", String.join(",", conditions));
    }

    @Test
    public void theCityListMatchesNamePrefixesAndExactNames() {
        CitiesStorage storage = new CitiesStorage(RuntimeEnvironment.getApplication());
        // A lowercase prefix with an underscore finds New York as the only match, with the name in
        // column 0.
        Cursor prefix = storage.queryCity("new_y", 3);
        assertEquals(1, prefix.getCount());
        prefix.moveToFirst();
        assertEquals("New York", prefix.getString(0));
        prefix.close();

        // An exact lookup by one of the Chinese names returns the row's en_city and city_id.
        Cursor exact = storage.queryCityId("倫敦");
        exact.moveToFirst();
        assertEquals("London", exact.getString(exact.getColumnIndex("en_city")));
        assertEquals("1027", exact.getString(exact.getColumnIndex("city_id")));
        exact.close();
    }
}
