/*
 * Robolectric tests of WeatherDetailActivity's pager. Cities and Weathers write the city and
 * weather rows, and open builds the activity and idles the main looper. currentPage finds the
 * shown page by comparing each child's left edge with the pager's scroll offset. Native graphics
 * mode lets focusedDot draw the dot indicator and read its pixels. The tests check shown
 * conditions and forecast, the no-weather layout, one page per city with dots that follow, and the
 * settings request.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.activity.WeatherSettingActivity;
import com.melrolia.weather.database.Weather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailPagesTest {

    static WeatherDetailActivity open() {
        WeatherDetailActivity activity = Robolectric.buildActivity(WeatherDetailActivity.class)
                .setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The page the pager shows: the one laid out where the pager is scrolled to. */
    static View currentPage(WeatherDetailActivity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.weather_detail_pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // ViewPager also keeps the neighbouring pages as children, so child order does not
            // tell which page is shown. For example, with 480-pixel pages and no margin, item 1
            // sits at left 480 and is shown when scrollX is 480.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page on screen");
    }

    static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void aCityWithWeatherShowsItsConditionsAndForecast() {
        String london = Cities.add("London,United Kingdom", "1027", false);
        // The shown degrees are the written ones converted from Fahrenheit to Celsius and rounded.
        // 50 gives 10, low 46 gives 7.8 shown as 8, and high 54 gives 12.2 shown as 12.
        Weathers.write(london, "50", Weathers.day("7", "54", "46"), Weathers.day("12", "52", "44"),
                Weathers.day("18", "50", "43"), Weathers.day("6", "49", "41"));

        View page = currentPage(open());
        assertEquals("London", text(page, R.id.weather_current_location));
        assertEquals("Cloudy", text(page, R.id.weather_current_weather_info));
        assertEquals("10", text(page, R.id.weather_current_degree));
        assertEquals("C", text(page, R.id.current_degree_symbol2));
        assertEquals("8°C - ", text(page, R.id.weather_current_low));
        assertEquals("12°C", text(page, R.id.weather_current_high));
        // Only the prefix is compared.
        assertTrue(text(page, R.id.widget_last_update).startsWith("Updated: "));
        assertEquals("Next three days", text(page, R.id.forecast_indicator));
        ViewGroup days = (ViewGroup) page.findViewById(R.id.multidays);
        assertEquals(5, days.getChildCount());
        // The first forecast child shows the second written day: 44 and 52 become 7 and 11.
        assertEquals("7°C", text(days.getChildAt(0), R.id.highandlow));
        assertEquals("11°C", text(days.getChildAt(0), R.id.high_degree));
        assertEquals(View.GONE, page.findViewById(R.id.no_weather_info_layout).getVisibility());
    }

    @Test
    public void aCityWithoutWeatherShowsTheNoWeatherLayout() {
        String paris = Cities.add("Paris,France", "1028", false);
        // A day with a null current degree, condition and range counts as having no weather.
        Weathers.write(paris, null, Weathers.day(null, null, null));

        View page = currentPage(open());
        assertEquals("Paris", text(page, R.id.weather_current_location));
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_weather_info_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.weather_current_degree).getVisibility());
    }

    @Test
    public void thereIsOnePagePerCityAndTheDotsFollowThePage() {
        Cities.add("Paris,France", "1028", false);
        String tokyo = Cities.add("Tokyo,Japan", "1014", false);
        // Only Tokyo gets weather, yet Paris still has a page, so pages follow cities.
        Weathers.write(tokyo, "49", Weathers.day("1", "55", "41"));
        WeatherDetailActivity activity = open();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.weather_detail_pager);
        assertEquals(2, pager.getAdapter().getCount());
        View dots = activity.findViewById(R.id.pointview);
        assertEquals(0, focusedDot(dots, 2));

        // Switches page without smooth scrolling, then idles, so scrollX and the dots are updated
        // before being read.
        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", text(currentPage(activity), R.id.weather_current_location));
        assertEquals(1, focusedDot(dots, 2));
    }

    /** The filled dot: outlined dots are hollow at their centre. */
    private static int focusedDot(View dots, int count) {
        Bitmap bitmap = Bitmap.createBitmap(dots.getWidth(), dots.getHeight(), Bitmap.Config.ARGB_8888);
        dots.draw(new Canvas(bitmap));
        // Treats the dots as spread evenly over the view's width. It samples 5 pixels into each
        // dot's share at mid-height and returns the first index whose pixel is not fully
        // transparent, or -1 if none is. With width 40 and two dots, x 5 and x 25 are sampled.
        int step = dots.getWidth() / count;
        for (int i = 0; i < count; i++) {
            if (bitmap.getPixel(i * step + 5, dots.getHeight() / 2) != 0) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theSettingButtonOpensTheSettings() {
        Cities.add("Paris,France", "1028", false);
        WeatherDetailActivity activity = open();
        currentPage(activity).findViewById(R.id.setting_button).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WeatherSettingActivity.class.getName(), settings.intent.getComponent().getClassName());
        // The detail screen asks for settings with request code 2. LaunchTest expects 1 for the
        // city screen.
        assertEquals(2, settings.requestCode);
    }
}
