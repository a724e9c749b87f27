/*
 * Robolectric tests of WeatherCityChooser. typeInChooser opens the chooser and types into its edit
 * field. tapSuggestion clicks a suggestion row and idles the main looper so the work after the
 * click finishes. The tests then check the selectedcities and conditions rows, the citySequence
 * setting, the refresh service intent, the toasts for a duplicate or a full list, and the
 * Chinese-locale suggestions.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CityChooserTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    private WeatherCityChooser typeInChooser(String text) {
        WeatherCityChooser chooser = Robolectric.buildActivity(WeatherCityChooser.class).setup().get();
        ((EditText) chooser.findViewById(R.id.edit)).setText(text);
        return chooser;
    }

    private void tapSuggestion(WeatherCityChooser chooser, int position) {
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        // The row view comes straight from the adapter and the position doubles as the id. That is
        // enough for performItemClick to reach the chooser's item click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Runs what the click posted to the main looper before the test reads the database.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingALocalSuggestionAddsTheCityAndAsksForItsWeather() {
        WeatherCityChooser chooser = typeInChooser("Lon");
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("London", list.getAdapter().getItem(0));

        tapSuggestion(chooser, 0);

        Cursor city = mResolver.query(Weather.SelectedCities.CONTENT_URI,
                Weather.SELECTEDCITIES_PROJECTION, null, null, null);
        assertEquals(1, city.getCount());
        city.moveToFirst();
        assertEquals("London", city.getString(Weather.READ_SELECTEDCITY_CITYNAME_INDEX));
        // engName holds the city list's id for London, 1027, not an English name.
        assertEquals("1027", city.getString(Weather.READ_SELECTEDCITY_ENGCITYNAME_INDEX));
        String id = city.getString(Weather.READ_SELECTEDCITY_ID_CITY_INDEX);
        assertEquals(id, Util.getSettingValue(mResolver, "citySequence"));
        // Adding the city also writes one conditions row for it.
        assertEquals(1, Util.getCityCount(Weather.Conditions.CONTENT_URI, mResolver, "cityId=" + id));

        // The refresh goes out as a started service in another package, naming the city by its id
        // in city_name.
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("com.melrolia.action.REFRESH_CURRENT_CITY", refresh.getAction());
        assertEquals("com.melrolia.weatherservice", refresh.getComponent().getPackageName());
        assertEquals("1027", refresh.getStringExtra("city_name"));
    }

    @Test
    public void theSameCityAgainIsRefused() {
        tapSuggestion(typeInChooser("Lon"), 0);
        // A second chooser adding the same city is refused, so the count stays at one.
        tapSuggestion(typeInChooser("Lon"), 0);

        assertEquals("This city already exists", ShadowToast.getTextOfLatestToast());
        assertEquals(1, Util.getCityCount(Weather.SelectedCities.CONTENT_URI, mResolver, null));
    }

    @Test
    public void aFullListTakesNoMoreCities() {
        // Ten rows are inserted directly, with nothing added to citySequence. The limit is still
        // reached, so the table rows alone fill the list.
        for (int i = 0; i < 10; i++) {
            ContentValues city = new ContentValues();
            city.put("cityName", "City " + i);
            city.put("engName", "id" + i);
            mResolver.insert(Weather.SelectedCities.CONTENT_URI, city);
        }
        tapSuggestion(typeInChooser("Lon"), 0);

        assertEquals("The city list is full", ShadowToast.getTextOfLatestToast());
        assertEquals(10, Util.getCityCount(Weather.SelectedCities.CONTENT_URI, mResolver, null));
    }

    @Test
    public void chineseTextListsChineseNamesInAChineseLocale() {
        // Set before the chooser is built, so the activity starts in that locale.
        RuntimeEnvironment.setQualifiers("zh-rCN");
        ListView list = (ListView) typeInChooser("上").findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("上海", list.getAdapter().getItem(0));
    }
}
