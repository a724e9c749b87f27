/*
 * Tests that the city list's drag-to-reorder reports a drop only for a drag that starts on a row's
 * reorder handle. Setup fills the list with two cities and a listener that records the from and to
 * positions. mDropped stays null when no drop is reported.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.adapter.WeatherCityListAdapter;
import com.melrolia.weather.database.Location;
import com.melrolia.weather.view.TouchInterceptor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TouchInterceptorTest {
    private TouchInterceptor mList;
    /**
     * Null until the listener fires; then it holds the from and to positions.
     */
    private int[] mDropped;

    @Before
    public void showTwoCities() {
        LocationManageActivity activity = Robolectric.buildActivity(LocationManageActivity.class)
                .setup().get();
        mList = (TouchInterceptor) activity.findViewById(R.id.citylist);
        mList.setVisibility(View.VISIBLE);
        mList.setAdapter(new WeatherCityListAdapter(activity, new ArrayList<Location>(Arrays.asList(
                new Location("Paris,France", 1, false), new Location("Tokyo,Japan", 2, false))), null));
        mList.setDropListener(new TouchInterceptor.DropListener() {
            public void drop(int from, int to) {
                mDropped = new int[] { from, to };
            }
        });
        // Idling lays out the two rows that the tests read with getChildAt.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragFromOneRowsHandleToAnotherRowDropsThere() {
        Touch.drag(mList, mList.getChildAt(0).findViewById(R.id.rearrage_city_imageview), mList.getChildAt(1));
        // Row 0 dragged onto row 1 reports from 0 to 1.
        assertArrayEquals(new int[] { 0, 1 }, mDropped);
    }

    @Test
    public void pressOutsideTheHandleDropsNothing() {
        // Pressing the city name instead of the handle must start no drag.
        Touch.drag(mList, mList.getChildAt(0).findViewById(R.id.cityname_itemview), mList.getChildAt(1));
        assertNull(mDropped);
    }
}
