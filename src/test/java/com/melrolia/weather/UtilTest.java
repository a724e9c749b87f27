/*
 * Tests Util's formatting helpers. The update-time text shows only the time for an update made
 * today and adds the date for an older one, following the system's 12/24-hour and date-order
 * settings. The degree text takes a stored Fahrenheit value and shows it rounded in the unit
 * stored in the app's settings.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.provider.Settings;

import com.melrolia.weather.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    /**
     * Builds the comma-separated update time the app stores: year, month counted from 1, day, 0,
     * hour, minute, all with today's date so getUpdateTime treats it as today. For 3:07 pm on 5
     * January 2020 it gives 2020,1,5,0,15,7.
     */
    static String today(int hour, int minute) {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR) + "," + (now.get(Calendar.MONTH) + 1) + ","
                + now.get(Calendar.DAY_OF_MONTH) + ",0," + hour + "," + minute;
    }

    @Test
    public void anUpdateTodayShowsItsTimeInTheClocksFormat() {
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
        // In 24-hour mode 15,7 reads 15:07; in 12-hour mode the hour becomes 3 with PM.
        assertEquals("Updated: 15:07", Util.getUpdateTime(mApp, today(15, 7), false));
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("Updated: 3:07 PM", Util.getUpdateTime(mApp, today(15, 7), false));
        // The expected strings keep a leading zero on 09:05 AM but not on 3:07 PM.
        assertEquals("Updated: 09:05 AM", Util.getUpdateTime(mApp, today(9, 5), false));
        // Noon reads 12 PM and midnight 12 AM, never 0.
        assertEquals("Updated: 12:07 PM", Util.getUpdateTime(mApp, today(12, 7), false));
        assertEquals("Updated: 12:07 AM", Util.getUpdateTime(mApp, today(0, 7), false));
        // The true flag leaves today's text unchanged.
        assertEquals("Updated: 12:07 AM", Util.getUpdateTime(mApp, today(0, 7), true));
    }

    @Test
    public void anOlderUpdateShowsItsDateInTheSystemsOrder() {
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
        assertEquals("Updated: 2020/01/05 09:07", Util.getUpdateTime(mApp, "2020,1,5,0,9,7", false));
        // With true, an older update shows only month and day, after two spaces.
        assertEquals("Updated:  01/05", Util.getUpdateTime(mApp, "2020,1,5,0,9,7", true));
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "12");
        assertEquals("Updated: 2020/01/05 12:07 PM", Util.getUpdateTime(mApp, "2020,1,5,0,12,7", false));
        assertEquals("Updated: 2020/01/05 12:07 AM", Util.getUpdateTime(mApp, "2020,1,5,0,0,7", false));
        Settings.System.putString(mApp.getContentResolver(), Settings.System.TIME_12_24, "24");
        // The stored day-first date order moves the day to the front, while the separator stays a
        // slash.
        Settings.System.putString(mApp.getContentResolver(), Settings.System.DATE_FORMAT, "dd-MM-yyyy");
        assertEquals("Updated: 05/01/2020 09:07", Util.getUpdateTime(mApp, "2020,1,5,0,9,7", false));
    }

    @Test
    public void storedFahrenheitIsShownRoundedInTheChosenUnit() {
        // 77°F is 25°C because (77 − 32) × 5/9 = 25; −40 is the same in both scales.
        assertEquals("25°C", Util.getCurrentDegree(mApp.getContentResolver(), "77"));
        assertEquals("-40°C", Util.getCurrentDegree(mApp.getContentResolver(), "-40"));
        // An empty stored value shows two dashes.
        assertEquals("--°C", Util.getCurrentDegree(mApp.getContentResolver(), ""));
        // Called with false, this returns the number alone, with no unit.
        assertEquals("25", Util.getDegreeTypeString(mApp.getContentResolver(), mApp, false, "77"));
        Util.updateSettingValue(mApp.getContentResolver(), "false", "degreeType");
        // With Fahrenheit stored, 76.6 rounds to 77.
        assertEquals("77°F", Util.getCurrentDegree(mApp.getContentResolver(), "76.6"));
        assertEquals("F", Util.getCurrentDegreeSymbol(mApp.getContentResolver()));
    }
}
