/*
 * Runs the same widget tests against both home-screen widget providers, each paired with its
 * layout and its provider info resource. A test first stores cities and weather. place then
 * creates a widget through the AppWidgetManager shadow and runs the services the widget starts,
 * and the asserts read the views the shadow holds for that widget id. Each tap clicks a view,
 * idles the main looper and runs services again, so every redraw it causes has happened before the
 * next assert. Stored temperatures are Fahrenheit and show in Celsius unless a test stores
 * degreeType false.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Rect;
import android.os.Looper;
import android.provider.Settings;
import android.util.Xml;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.activity.WeatherCityChooser;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.activity.WeatherSettingActivity;
import com.melrolia.weather.database.Weather;
import com.melrolia.weather.util.Util;
import com.melrolia.weather.widget.FlatWidgetProvider;
import com.melrolia.weather.widget.NewWidgetProvider;
import com.melrolia.weatherservice.service.UpdateService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.v1.XmlPullParser;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** What both home-screen widgets do, each run on a widget placed as the home screen would. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();
    private final Class<? extends AppWidgetProvider> mProvider;
    private final int mLayout;
    /**
     * Provider info resource, read only for its declared minimum width and height.
     */
    private final int mInfo;
    /**
     * JUnit makes a new instance per test, so held intents and running service instances never
     * carry from one test to another.
     */
    private final Services mServices = new Services();
    /**
     * Set by place; a test that needs a second widget keeps that id in a local.
     */
    private int mWidgetId;

    /**
     * The first column is only the test name, shown in the report for each provider.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        return Arrays.asList(
                new Object[] { NewWidgetProvider.class.getSimpleName(), NewWidgetProvider.class,
                        R.layout.flat_4x3_widget_item, R.xml.new_widget_provider },
                new Object[] { FlatWidgetProvider.class.getSimpleName(), FlatWidgetProvider.class,
                        R.layout.flat_widget_item, R.xml.flat_widget_provider });
    }

    public WidgetsTest(String name, Class<? extends AppWidgetProvider> provider, int layout,
            int info) {
        mProvider = provider;
        mLayout = layout;
        mInfo = info;
    }

    private void place() throws Exception {
        // Creating the widget sends the provider its update; run then starts the services that
        // update started.
        mWidgetId = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(mProvider, mLayout);
        mServices.run();
    }

    private View widget() {
        return widget(mWidgetId);
    }

    private View widget(int widgetId) {
        // The shadow's view for the id, as last updated for that widget.
        return shadowOf(AppWidgetManager.getInstance(mApp)).getViewFor(widgetId);
    }

    private String text(int id) {
        return text(widget(), id);
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private void tap(int id) throws Exception {
        // The click's intent is handled on the main looper, and any services it starts then run to
        // completion.
        widget().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        mServices.run();
    }

    /** A city as the chooser adds it, with the weather of its first day. */
    private static String city(String name, String engName, String current, String condition,
            String high, String low) {
        // Adds the city and writes a single day for it, so the widget has exactly one day to show.
        String id = Cities.add(name, engName, false);
        Weathers.write(id, current, Weathers.day(condition, high, low));
        return id;
    }

    @Test
    public void drawsTheShownCitysWeatherWithTheClock() throws Exception {
        // 50, 54 and 46°F read 10, 12 and 8°C, rounding (54 − 32) × 5/9 ≈ 12.2 and (46 − 32) × 5/9
        // ≈ 7.8; condition 7 is expected to read Cloudy.
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        place();
        assertEquals("London", text(R.id.cityname_tv));
        assertEquals("Cloudy", text(R.id.condition_tv));
        assertEquals("10", text(R.id.current_degree));
        assertEquals("°", text(R.id.current_degree_symbol));
        assertEquals("C", text(R.id.current_degree_symbol2));
        // Low comes before high, each with its unit.
        assertEquals("8°C-12°C", text(R.id.lowhigh_degree));
        assertTrue(text(R.id.update_time_info).startsWith("Updated: "));
        // The clock must be two digits on each side of a colon.
        assertTrue(text(R.id.weather_time_tv).matches("\\d\\d:\\d\\d"));
        assertFalse(text(R.id.date_tv).isEmpty());
    }

    @Test
    public void anUpdateAtNoonReadsPm() throws Exception {
        String id = city("London,United Kingdom", "1027", "50", "7", "54", "46");
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        ContentValues values = new ContentValues();
        // Rewrites the stored update time to 12:07 today, so only the time is shown and noon must
        // read PM.
        values.put("updateTime", UtilTest.today(12, 7));
        mApp.getContentResolver().update(Weather.Conditions.CONTENT_URI, values, "cityId=?",
                new String[] { id });
        place();
        assertEquals("Updated: 12:07 PM", text(R.id.update_time_info));
    }

    /** Every view that the service fills shows whole at the size the provider info declares. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void everyLineShowsAtTheDeclaredSize() throws Exception {
        // Three-digit Fahrenheit values kept in Fahrenheit, with 12-hour time and its indicator,
        // make the texts these lines must fit.
        city("Johannesburg,South Africa", "1038", "104", "20", "104", "100");
        Util.updateSettingValue(mApp.getContentResolver(), "false", "degreeType");
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        place();
        XmlResourceParser info = mApp.getResources().getXml(mInfo);
        // Skips to the first start tag, the provider info element whose attributes are read next.
        while (info.next() != XmlPullParser.START_TAG) {
        }
        // Reads minWidth and minHeight; a missing attribute gives 0 and so an empty root.
        TypedArray size = mApp.getResources().obtainAttributes(Xml.asAttributeSet(info),
                new int[] { android.R.attr.minWidth, android.R.attr.minHeight });
        ViewGroup root = (ViewGroup) widget();
        // Measures the root at exactly the declared size and then lays it out there, so each child
        // gets real bounds.
        root.measure(MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(0, 0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size.getDimensionPixelSize(1, 0), MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        for (int id : new int[] { R.id.weather_time_tv, R.id.noon_indicator, R.id.date_tv,
                R.id.cityname_tv, R.id.condition_tv, R.id.lowhigh_degree, R.id.update_time_info,
                R.id.current_degree, R.id.current_degree_symbol, R.id.current_degree_symbol2,
                R.id.refresh_iv, R.id.acculogoview }) {
            View view = root.findViewById(id);
            // The view's own bounds moved into the root's coordinates, for comparison with the
            // root's rectangle.
            Rect shown = new Rect(0, 0, view.getWidth(), view.getHeight());
            root.offsetDescendantRectToMyCoords(view, shown);
            String name = mApp.getResources().getResourceEntryName(id);
            assertEquals(name, View.VISIBLE, view.getVisibility());
            // Each view must be non-empty and lie wholly inside the root.
            assertTrue(name + " at " + shown, new Rect(0, 0, root.getWidth(), root.getHeight())
                    .contains(shown) && !shown.isEmpty());
            if (view instanceof TextView) {
                TextView line = (TextView) view;
                // A text view passes only with a single line whose height and width fit the view,
                // so wrapped or clipped text fails.
                assertTrue(name, line.getLayout().getLineCount() == 1
                        && line.getLayout().getHeight() <= line.getHeight()
                        && line.getLayout().getLineWidth(0) <= line.getWidth());
            }
        }
    }

    @Test
    public void aTimeTickRedrawsTheClock() throws Exception {
        place();
        ((TextView) widget().findViewById(R.id.weather_time_tv)).setText("");
        // A time tick broadcast must refill the clock text the test cleared.
        mApp.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(text(R.id.weather_time_tv).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void withNoCityTheNameAsksForOneAndOpensTheChooser() throws Exception {
        place();
        // With no city the name asks for one, and tapping it starts the chooser.
        assertEquals("Add a city", text(R.id.cityname_tv));
        tap(R.id.cityname_tv);
        assertEquals(WeatherCityChooser.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        // The chooser is the only activity started.
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void theFirstCityAddedThroughTheWidgetShows() throws Exception {
        place();
        tap(R.id.cityname_tv);
        // Builds the chooser from the intent the widget started, so any extras it carried apply.
        WeatherCityChooser chooser = Robolectric.buildActivity(WeatherCityChooser.class,
                shadowOf(mApp).getNextStartedActivity()).setup().get();
        ((EditText) chooser.findViewById(R.id.edit)).setText("Lon");
        ListView list = (ListView) chooser.findViewById(R.id.list_view);
        // The first row offered for Lon is expected to be London.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // runApp starts the app's own services and holds what goes to the weather service; run
        // delivers it and runs what follows, after which the widget shows the city.
        mServices.runApp();
        mServices.run();
        assertEquals("London", text(R.id.cityname_tv));
    }

    @Test
    public void aTapActsOnlyOnItsOwnWidget() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        boolean isNew = mProvider == NewWidgetProvider.class;
        // The other widget always uses the other provider, so the two ids belong to different
        // providers.
        int other = shadowOf(AppWidgetManager.getInstance(mApp)).createWidget(
                isNew ? FlatWidgetProvider.class : NewWidgetProvider.class,
                isNew ? R.layout.flat_widget_item : R.layout.flat_4x3_widget_item);
        place();
        tap(R.id.cityname_tv);
        // The tap moves only this widget to the next city; the other widget stays on the first.
        assertEquals("Tokyo", text(R.id.cityname_tv));
        assertEquals("London", text(widget(other), R.id.cityname_tv));
    }

    @Test
    public void tappingTheNameSwitchesCities() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        tap(R.id.cityname_tv);
        assertEquals("Tokyo", text(R.id.cityname_tv));
        // Tokyo's 49°F reads 9°C because (49 − 32) × 5/9 ≈ 9.4 rounds to 9.
        assertEquals("9", text(R.id.current_degree));
        tap(R.id.cityname_tv);
        // A second tap wraps back to the first city.
        assertEquals("London", text(R.id.cityname_tv));
    }

    @Test
    public void aSequenceStartingWithAnEmptySlotShowsItsCity() throws Exception {
        String id = city("London,United Kingdom", "1027", "50", "7", "54", "46");
        // A sequence with a leading empty slot, as comma then id, still resolves to that city.
        Util.updateSettingValue(mApp.getContentResolver(), "," + id, "citySequence");
        place();
        assertEquals("London", text(R.id.cityname_tv));
    }

    /** The home screen rebuilds the widget from its stored views on each update, as after a restart. */
    private List<Intent> tapRefresh() throws Exception {
        // With this on, a view's state survives an update only if that update sets it again.
        shadowOf(AppWidgetManager.getInstance(mApp)).setAlwaysRecreateViewsDuringUpdate(true);
        widget().findViewById(R.id.refresh_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the intents held for the weather service without delivering them, so the spinner
        // can be checked mid-refresh.
        return mServices.runApp();
    }

    private void assertSpinnerStoppedOn(String city) {
        assertEquals(city, text(R.id.cityname_tv));
        assertEquals(View.GONE, widget().findViewById(R.id.weather_reloading_progress).getVisibility());
        assertEquals(View.VISIBLE, widget().findViewById(R.id.refresh_iv).getVisibility());
    }

    @Test
    public void refreshingShowsTheSpinnerThenTheNewWeather() throws Exception {
        city("Paris,France", "1028", "30", "1", "40", "20");
        place();
        List<Intent> sent = tapRefresh();
        // Exactly one refresh goes to UpdateService, carrying the value passed as engName in
        // city_name.
        assertEquals(1, sent.size());
        Intent refresh = sent.get(0);
        assertEquals("com.melrolia.action.REFRESH_CURRENT_CITY", refresh.getAction());
        assertEquals(UpdateService.class.getName(), refresh.getComponent().getClassName());
        assertEquals("1028", refresh.getStringExtra("city_name"));
        assertEquals("Paris", text(R.id.cityname_tv));
        assertEquals(View.VISIBLE, widget().findViewById(R.id.weather_reloading_progress).getVisibility());
        assertEquals(View.GONE, widget().findViewById(R.id.refresh_iv).getVisibility());

        // Delivering the refresh stores new weather; 8 is the new current degree.
        mServices.run();
        assertEquals("Cloudy", text(R.id.condition_tv));
        assertEquals("8", text(R.id.current_degree));
        assertSpinnerStoppedOn("Paris");
    }

    @Test
    public void aFailedOrUnansweredRefreshStopsTheSpinnerAndKeepsTheWeather() throws Exception {
        city("Kaohsiung", "1007", "30", "1", "40", "20");
        place();
        tapRefresh();
        mServices.run();
        // The failed answer stops the spinner and keeps the city and its weather in place.
        assertEquals("Update failed", ShadowToast.getTextOfLatestToast());
        assertSpinnerStoppedOn("Kaohsiung");

        // This refresh is never delivered, yet after 30 seconds of looper time the spinner stops
        // anyway.
        tapRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertSpinnerStoppedOn("Kaohsiung");
    }

    @Test
    public void tappingTheWeatherOpensTheShownCitysPage() throws Exception {
        city("London,United Kingdom", "1027", "50", "7", "54", "46");
        String tokyo = city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        tap(R.id.cityname_tv);
        // With Tokyo shown, tapping the weather opens the detail page at position 1 with Tokyo's
        // id.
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
        // The clock tap starts the launcher entry of com.android.deskclock.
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
        // Calls the change handler directly with °F instead of going through the dialog.
        settings.onPreferenceChange(settings.getPreferenceScreen()
                .findPreference(WeatherSettingActivity.KEY_DEGREE_TYPE), "°F");
        shadowOf(Looper.getMainLooper()).idle();
        // The redraw shows the stored Fahrenheit numbers unconverted: 50, and 46°F-54°F.
        assertEquals("50", text(R.id.current_degree));
        assertEquals("F", text(R.id.current_degree_symbol2));
        assertEquals("46°F-54°F", text(R.id.lowhigh_degree));
    }

    @Test
    public void reorderingCitiesKeepsTheShownCity() throws Exception {
        String london = city("London,United Kingdom", "1027", "50", "7", "54", "46");
        String tokyo = city("Tokyo,Japan", "1014", "49", "1", "55", "41");
        place();
        // Moves the widget to Tokyo, the second city, before the order changes.
        tap(R.id.cityname_tv);
        LocationManageActivity manage = Robolectric.buildActivity(LocationManageActivity.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView list = (android.widget.ListView) manage.findViewById(R.id.citylist);
        // Drags Tokyo's handle onto London's row, which puts Tokyo first.
        Touch.drag(list, list.getChildAt(1).findViewById(R.id.rearrage_city_imageview),
                list.getChildAt(0));
        shadowOf(Looper.getMainLooper()).idle();
        // citySequence holds the ids comma-joined in list order.
        assertEquals(tokyo + "," + london, Util.getSettingValue(mApp.getContentResolver(), "citySequence"));
        // The widget still shows Tokyo, and the next tap moves to London, now second in the order.
        assertEquals("Tokyo", text(R.id.cityname_tv));
        tap(R.id.cityname_tv);
        assertEquals("London", text(R.id.cityname_tv));
    }
}
