package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.activity.WeatherSettingActivity;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.widget.FlatWidgetProvider;
import com.melrolia.weather.widget.NewWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/** Each job of both home-screen widgets, run on a widget placed as the home screen would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Class<? extends AppWidgetProvider> mProvider;
    private final int mLayout;
    private final Services mServices = new Services();
    private int mWidgetId;

    @Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        return Arrays.asList(
                new Object[] { NewWidgetProvider.class.getSimpleName(), NewWidgetProvider.class,
                        R.layout.flat_4x3_widget_item },
                new Object[] { FlatWidgetProvider.class.getSimpleName(), FlatWidgetProvider.class,
                        R.layout.flat_widget_item });
    }

    public WidgetsTest(String name, Class<? extends AppWidgetProvider> provider, int layout) {
        mProvider = provider;
        mLayout = layout;
    }

    private void place() throws Exception {
        mWidgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(mProvider, mLayout);
        mServices.run();
    }

    private View widget() {
        return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(mWidgetId);
    }

    private String text(int id) {
        return ((TextView) widget().findViewById(id)).getText().toString();
    }

    private void tap(int id) throws Exception {
        widget().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mServices.run();
    }

    /** A city as the chooser adds it, with the weather of its first day. */
    private static String city(String name, String engName, String current, String condition,
            String high, String low) {
        String id = Cities.add(name, engName, false);
        Weathers.write(id, current, Weathers.day(condition, high, low));
        return id;
    }

    @Test
    public void drawsTheShownCitysWeatherWithTheClock() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        place();
        assertEquals("London", text(R.id.cityname_tv));
        assertEquals("Cloudy", text(R.id.condition_tv));
        assertEquals("10", text(R.id.current_degree));
        assertEquals("°", text(R.id.current_degree_symbol));
        assertEquals("C", text(R.id.current_degree_symbol2));
        assertEquals("8°C-12°C", text(R.id.lowhigh_degree));
        assertTrue(text(R.id.update_time_info).startsWith("Updated: "));
        assertTrue(text(R.id.weather_time_tv).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.date_tv).isEmpty());
    }

    @Test
    public void aTimeTickRedrawsTheClock() throws Exception {
        place();
        ((TextView) widget().findViewById(R.id.weather_time_tv)).setText("");
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.weather_time_tv).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void withNoCityTheNameAsksForOneAndOpensTheChooser() throws Exception {
        place();
        assertEquals("Add a city", text(R.id.cityname_tv));
        tap(R.id.cityname_tv);
        assertEquals(WeatherCityChooser.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingTheNameSwitchesCities() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        tap(R.id.cityname_tv);
        assertEquals("Tokyo", text(R.id.cityname_tv));
        assertEquals("9", text(R.id.current_degree));
        tap(R.id.cityname_tv);
        assertEquals("London", text(R.id.cityname_tv));
    }

    @Test
    public void refreshingShowsTheSpinnerThenTheNewWeather() throws Exception {
        city("Paris,France", "1028", "30", "1", "40", "20");
        place();
        widget().findViewById(R.id.refresh_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent refresh = mServices.runApp().get(0);
        assertEquals("com.melrolia.action.REFRESH_CURRENT_CITY", refresh.getAction());
        assertEquals("1028", refresh.getStringExtra("city_name"));
        assertEquals(View.VISIBLE, widget().findViewById(R.id.weather_reloading_progress).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.refresh_iv).getVisibility());

        mServices.run();
        assertEquals("Cloudy", text(R.id.condition_tv));
        assertEquals("8", text(R.id.current_degree));
        assertEquals(View.GONE, widget().findViewById(R.id.weather_reloading_progress).getVisibility());
        assertEquals(View.VISIBLE, widget().findViewById(R.id.refresh_iv).getVisibility());
    }

    @Test
    public void tappingTheWeatherOpensTheShownCitysPage() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        String tokyo = city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        tap(R.id.cityname_tv);
        tap(R.id.weather_layout);

        Intent open = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WeatherDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("selectedcityposition", -1));
        assertEquals(tokyo, open.getStringExtra("selectedid"));
        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class, open)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", DetailPagesTest.text(DetailPagesTest.currentPage(detail),
                R.id.weather_current_location));
    }

    @Test
    public void tappingTheClockOpensTheClockApp() throws Exception {
        place();
        tap(R.id.clock_layout);
        Intent clock = shadowOf(mApp).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, clock.getAction());
        assertTrue(clock.hasCategory(Intent.CATEGORY_LAUNCHER));
        assertEquals("com.android.deskclock", clock.getPackage());
    }

    @Test
    public void theUnitSwitchRedrawsInFahrenheit() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        place();
        WeatherSettingActivity settings = Robolectric.buildActivity(WeatherSettingActivity.class)
                .setup().get();
        settings.onPreferenceChange(settings.getPreferenceScreen()
                .findPreference(WeatherSettingActivity.KEY_DEGREE_TYPE), "°F");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("50", text(R.id.current_degree));
        assertEquals("F", text(R.id.current_degree_symbol2));
        assertEquals("46°F-54°F", text(R.id.lowhigh_degree));
    }

    @Test
    public void reorderingCitiesKeepsTheShownCity() throws Exception {
        String london = city("London,United Kingdom", "1027", "50", "7", "54", "46");
        String tokyo = city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        tap(R.id.cityname_tv);
        LocationManageActivity manage = Robolectric.buildActivity(LocationManageActivity.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) manage.findViewById(R.id.citylist);
        Touch.drag(list, list.getChildAt(1).findViewById(R.id.rearrage_city_imageview),
                list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(tokyo + "," + london, Util.getSettingValue(mApp.getContentResolver(), "citySequence"));
        assertEquals("Tokyo", text(R.id.cityname_tv));
        tap(R.id.cityname_tv);
        assertEquals("London", text(R.id.cityname_tv));
    }
}
