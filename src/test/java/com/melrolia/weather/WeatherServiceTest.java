/*
 * Tests how the app talks to the weather service: refreshing a city from its detail page,
 * searching for cities by name and locating the current city. Each test starts the request from an
 * activity and then calls deliver on UpdateServiceDelivery to have it answered. It then checks the
 * views, toasts, dialogs and stored rows that result. The no-network cases make the connectivity
 * shadow report no active network. The locating tests set a system property that the after hook
 * clears.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weatherservice.service.UpdateService;
import com.melrolia.weatherservice.service.UpdateServiceDelivery;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceTest {
    /**
     * Shared by a test's steps; deliver is called after each request the test wants answered.
     */
    private final UpdateServiceDelivery mWeatherService = new UpdateServiceDelivery();

    @After
    public void clearPosition() {
        // The position is a JVM-wide system property, so it must be cleared or it would carry into
        // later tests.
        System.clearProperty(UpdateService.POSITION_PROPERTY);
    }

    private static void noNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as being offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    private static String addCity(String name, String id) {
        String cityId = Cities.add(name, id, false);
        // One empty day gives the city a conditions row but no weather yet.
        Weathers.write(cityId, null, Weathers.day(null, null, null));
        return cityId;
    }

    private static View refreshFromDetailPage() {
        View page = DetailPagesTest.currentPage(DetailPagesTest.open());
        // Nothing is delivered yet, so the caller sees the page while the refresh is still in
        // progress.
        page.findViewById(R.id.widget_update_icon).performClick();
        return page;
    }

    @Test
    public void refreshingAPageShowsTheSpinnerThenTheCitysWeather() {
        addCity("London,United Kingdom", "1027");
        View page = refreshFromDetailPage();
        // Before delivery the refresh icon is swapped for the progress spinner.
        assertEquals(View.GONE, page.findViewById(R.id.widget_update_icon).getVisibility());
        assertEquals(View.VISIBLE,
                page.findViewById(R.id.weather_detail_reloading_progress).getVisibility());

        // The delivery answers the refresh, and then the spinner gives way to the icon again.
        mWeatherService.deliver();

        assertEquals(View.VISIBLE, page.findViewById(R.id.widget_update_icon).getVisibility());
        assertEquals(View.GONE,
                page.findViewById(R.id.weather_detail_reloading_progress).getVisibility());
        assertEquals("Cloudy", DetailPagesTest.text(page, R.id.weather_current_weather_info));
        // The answer is shown in Celsius: 10 current and 12°C high.
        assertEquals("10", DetailPagesTest.text(page, R.id.weather_current_degree));
        assertEquals("12°C", DetailPagesTest.text(page, R.id.weather_current_high));
        assertEquals(View.GONE, page.findViewById(R.id.no_weather_info_layout).getVisibility());
    }

    @Test
    public void aCityTheServiceDoesNotKnowFailsToUpdate() {
        // The service has no answer for this city, so the refresh ends in the failure toast.
        addCity("Kaohsiung", "1007");
        refreshFromDetailPage();
        mWeatherService.deliver();
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withNoNetworkARefreshSendsNothing() {
        addCity("London,United Kingdom", "1027");
        noNetwork();
        refreshFromDetailPage();
        assertEquals("Unable to connect to the network", ShadowToast.getTextOfLatestToast());
        // Offline, the refresh ends with a toast and starts no service at all.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    /**
     * Builds the chooser, types the text, taps search and delivers the query, so the caller sees
     * the answer already applied.
     */
    private WeatherCityChooser query(String text) {
        WeatherCityChooser chooser = Robolectric.buildActivity(WeatherCityChooser.class).setup().get();
        ((EditText) chooser.findViewById(R.id.edit)).setText(text);
        chooser.findViewById(R.id.query_weather).performClick();
        mWeatherService.deliver();
        return chooser;
    }

    @Test
    public void aNetworkSearchListsTheMatchesAndAddsTheOneTapped() {
        ListView results = (ListView) query("york").findViewById(R.id.search_list_view);
        assertEquals(View.VISIBLE, results.getVisibility());
        // One match; its row shows the city name, and the admin area and country joined by a
        // semicolon.
        assertEquals(1, results.getAdapter().getCount());
        View row = results.getAdapter().getView(0, null, results);
        assertEquals("New York", ((TextView) row.findViewById(R.id.citynameiew)).getText().toString());
        assertEquals("New York;United States",
                ((TextView) row.findViewById(R.id.admincountryview)).getText().toString());

        // Tapping the match asks for that city's weather, which the second delivery stores.
        results.performItemClick(row, 0, 0);
        mWeatherService.deliver();

        // No other city was added, so citySequence holds just the new city's id.
        String id = Util.getSettingValue(Cities.resolver(), "citySequence");
        assertEquals("New York(New York),United States", Util.getCityName(
                Weather.SelectedCities.CONTENT_URI, Cities.resolver(), "_id=" + id,
                new String[] { "cityName" }, "cityName"));
        // Four conditions rows are expected for the new city.
        assertEquals(4, Util.getCityCount(Weather.Conditions.CONTENT_URI, Cities.resolver(),
                "cityId=" + id));
    }

    @Test
    public void aSearchResultWithOnlyNamesAndIdsListsTheNames() {
        WeatherCityChooser chooser = Robolectric.buildActivity(WeatherCityChooser.class).setup().get();
        ((EditText) chooser.findViewById(R.id.edit)).setText("york");
        chooser.findViewById(R.id.query_weather).performClick();
        // The result broadcast is sent directly, without delivering, and carries only names and
        // ids with no admin or country lists.
        Intent result = new Intent("com.melrolia.action.CITY_QUERY_RESULT");
        result.putExtra("city_list", new String[] { "New York" });
        result.putExtra("city_id_list", new String[] { "349727" });
        chooser.sendBroadcast(result);
        // Broadcast receivers run on the main looper, so it is idled before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView results = (ListView) chooser.findViewById(R.id.search_list_view);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("New York", ((TextView) results.getAdapter().getView(0, null, results)
                .findViewById(R.id.citynameiew)).getText().toString());
    }

    @Test
    public void aOneLetterSearchFindsNoCity() {
        query("y");
        // The City not found dialog is checked only after one more second of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("City not found", shadowOf(dialog).getTitle().toString());
    }

    @Test
    public void withNoNetworkASearchShowsTheConnectionDialog() {
        noNetwork();
        // Offline, the search shows a dialog instead of results.
        query("york");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No connection", shadowOf(dialog).getTitle().toString());
    }

    private void locate() {
        WeatherCityChooser chooser = Robolectric.buildActivity(WeatherCityChooser.class).setup().get();
        // auto_search_city asks the service for the current position.
        chooser.findViewById(R.id.auto_search_city).performClick();
        mWeatherService.deliver();
    }

    @Test
    public void locatingTheCurrentCityAddsItAsTheCurrentLocation() {
        // Sets the position the test expects the service to locate.
        System.setProperty(UpdateService.POSITION_PROPERTY, "Paris");
        locate();
        assertEquals("Located: Paris", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) Robolectric.buildActivity(LocationManageActivity.class).setup()
                .get().findViewById(R.id.citylist);
        shadowOf(Looper.getMainLooper()).idle();
        // The located city is the first row; it is marked as the current location and its delete
        // icon is hidden.
        View row = list.getChildAt(0);
        assertEquals("Paris", ((TextView) row.findViewById(R.id.cityname_itemview)).getText().toString());
        assertEquals("Current location",
                ((TextView) row.findViewById(R.id.currentcity_indicator)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.delete_city_imageview).getVisibility());
    }

    @Test
    public void withNoPositionLocatingFails() {
        locate();
        // Without a position, the failure toast is expected after five seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Unable to locate the current city", ShadowToast.getTextOfLatestToast());
    }
}
