/*
 * Robolectric tests of LocationManageActivity. open builds it and idles the main looper before the
 * test reads the list. Cities seeds each city as a selectedcities row with its id in citySequence.
 * The tests cover ordering by citySequence, deletion after the confirm dialog, the located city's
 * row, reordering by dragging a handle, the empty-list indicator, and the result code on back,
 * which WeatherDetailActivity acts on.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CityManagementTest {

    private static LocationManageActivity open() {
        LocationManageActivity activity = Robolectric.buildActivity(LocationManageActivity.class)
                .setup().get();
        // Runs work posted during setup, so the list rows exist when the tests read them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.citylist);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void citiesAreListedInSequenceOrderWithTheirSecondNamePart() {
        String paris = Cities.add("Paris(Ile-de-France),France", "1028", false);
        String tokyo = Cities.add("Tokyo,Japan", "1014", false);
        // Writing the sequence in reverse of insertion order shows that the list follows the
        // setting, not the row ids.
        Util.updateSettingValue(Cities.resolver(), tokyo + "," + paris, "citySequence");

        ListView list = list(open());
        assertEquals(2, list.getChildCount());
        // The stored name splits at the comma. The first part is the row's title and the second
        // its indicator text, so Tokyo,Japan gives Tokyo and Japan.
        assertEquals("Tokyo", text(list.getChildAt(0), R.id.cityname_itemview));
        assertEquals("Japan", text(list.getChildAt(0), R.id.currentcity_indicator));
        // Only the comma splits, so the bracketed part stays in the title.
        assertEquals("Paris(Ile-de-France)", text(list.getChildAt(1), R.id.cityname_itemview));
    }

    @Test
    public void deletingACityAfterOkRemovesItAndItsId() {
        String paris = Cities.add("Paris,France", "1028", false);
        String tokyo = Cities.add("Tokyo,Japan", "1014", false);
        ListView list = list(open());

        list.getChildAt(0).findViewById(R.id.delete_city_imageview).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The row goes only after the positive button. Idling then lets the list and storage catch
        // up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, Cities.count());
        // The deleted id also leaves citySequence, leaving only Tokyo's id.
        assertEquals(tokyo, Cities.sequence());
        assertEquals(1, list.getChildCount());
        assertEquals("Tokyo", text(list.getChildAt(0), R.id.cityname_itemview));
    }

    @Test
    public void theLocatedCityHasNoDeleteButton() {
        Cities.add("Paris,France", "1028", false);
        // isAuto true marks the located city. Its row hides the delete button and shows the
        // current-location label instead of a second name part.
        Cities.add("London", "1027", true);
        ListView list = list(open());
        assertEquals(View.VISIBLE,
                list.getChildAt(0).findViewById(R.id.delete_city_imageview).getVisibility());
        assertEquals(View.GONE,
                list.getChildAt(1).findViewById(R.id.delete_city_imageview).getVisibility());
        assertEquals("Current location", text(list.getChildAt(1), R.id.currentcity_indicator));
    }

    @Test
    public void draggingACityByItsHandleSavesTheNewOrder() {
        String paris = Cities.add("Paris,France", "1028", false);
        String tokyo = Cities.add("Tokyo,Japan", "1014", false);
        String rome = Cities.add("Rome,Italy", "1030", false);
        ListView list = list(open());

        // Dropping the first row's handle on the third row moves Paris from position 0 to 2. Tokyo
        // and Rome move up, giving the sequence Tokyo, Rome, Paris.
        Touch.drag(list, list.getChildAt(0).findViewById(R.id.rearrage_city_imageview),
                list.getChildAt(2));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(tokyo + "," + rome + "," + paris, Cities.sequence());
        assertEquals("Paris", text(list.getChildAt(2), R.id.cityname_itemview));
    }

    @Test
    public void withNoCityTheIndicatorShows() {
        LocationManageActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nocity_indicator).getVisibility());
        assertEquals(View.GONE, list(activity).getVisibility());
    }

    @Test
    public void backGivesOkOnlyWhileACityRemains() {
        Cities.add("Paris,France", "1028", false);
        LocationManageActivity withCity = open();
        withCity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(withCity).getResultCode());

        // Only the rows are deleted and citySequence still names Paris, yet back then gives
        // RESULT_CANCELED. The result therefore follows the rows.
        Cities.resolver().delete(com.melrolia.weather.database.Weather.SelectedCities.CONTENT_URI,
                null, null);
        LocationManageActivity empty = open();
        empty.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());

        WeatherDetailActivity detail = Robolectric.buildActivity(WeatherDetailActivity.class)
                .setup().get();
        // Feeds the canceled result to the request the detail activity started on create, which
        // makes it finish.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivity(),
                shadowOf(empty).getResultCode(), null);
        assertTrue(detail.isFinishing());
    }
}
