/*
 * Tests the app's two preference screens: the settings screen (unit, update frequency, city
 * management and optional feedback entries) and the lock-screen weather screen. Each test opens a
 * screen through Robolectric and acts on it with tap and choose as a user would. It then checks
 * what was stored in the app's settings or the system settings, what the screen shows, and which
 * activity or service intent came out. Every helper idles the main looper after acting, so posted
 * work has run before the asserts.
 */
package com.melrolia.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.preference.SwitchPreference;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.melrolia.weather.activity.LocationManageActivity;
import com.melrolia.weather.activity.WeatherDetailActivity;
import com.melrolia.weather.activity.WeatherSetting;
import com.melrolia.weather.activity.WeatherSettingActivity;
import com.melrolia.weather.util.Util;
import com.melrolia.weatherservice.service.UpdateServiceDelivery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final Application mApp = RuntimeEnvironment.getApplication();

    private static <T extends PreferenceActivity> T open(Class<T> type) {
        // Runs the activity through its whole start-up and then posted work, so the preference
        // list exists before a test reads or taps it.
        T activity = Robolectric.buildActivity(type).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the entry at position in the screen's list, as the user would. */
    private static void tap(PreferenceActivity activity, int position) {
        ListView list = activity.getListView();
        // Building the row from the adapter gives a view for any position, whether or not the list
        // has laid it out.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void choose(int item) {
        // Acts on the most recently shown alert dialog, so it must follow the tap that opened the
        // list of choices; item is the index in that list.
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        dialog.clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CharSequence summary(PreferenceActivity activity, String key) {
        // findPreference returns null for an unknown key, which ends the test with a
        // NullPointerException here.
        return activity.getPreferenceScreen().findPreference(key).getSummary();
    }

    @Test
    public void theStoredUnitAndFrequencyAreShown() {
        // Fahrenheit is stored as degreeType false, and the frequency is stored as four hours
        // before the screen opens, so both summaries must come from stored values.
        Util.updateSettingValue(mApp.getContentResolver(), "false", "degreeType");
        Util.updateSettingValue(mApp.getContentResolver(), "4", "updateFre");
        WeatherSettingActivity settings = open(WeatherSettingActivity.class);
        assertEquals("°F", summary(settings, "degree_type_preference"));
        assertEquals("Every 4 hours", summary(settings, "update_frequence_preference"));
    }

    @Test
    public void choosingFahrenheitStoresItAndThePageShowsFahrenheit() {
        String london = Cities.add("London,United Kingdom", "1027", false);
        Weathers.write(london, "50", Weathers.day("7", "54", "46"));
        // The detail page is opened before the change, so the test sees an already open page
        // redraw; 50°F first reads 10 because (50 − 32) × 5/9 = 10.
        WeatherDetailActivity detail = DetailPagesTest.open();
        assertEquals("10", DetailPagesTest.text(DetailPagesTest.currentPage(detail),
                R.id.weather_current_degree));

        // Position 0 is the unit entry and item 1 in its dialog is Fahrenheit, as the stored false
        // below shows.
        tap(open(WeatherSettingActivity.class), 0);
        choose(1);

        assertEquals("false", Util.getSettingValue(mApp.getContentResolver(), "degreeType"));
        View page = DetailPagesTest.currentPage(detail);
        // The open page now shows the stored Fahrenheit numbers unconverted: 50 current and 54
        // high.
        assertEquals("50", DetailPagesTest.text(page, R.id.weather_current_degree));
        assertEquals("F", DetailPagesTest.text(page, R.id.current_degree_symbol2));
        assertEquals("54°F", DetailPagesTest.text(page, R.id.weather_current_high));
    }

    @Test
    public void choosingAFrequencyStoresItAndTellsTheWeatherService() {
        WeatherSettingActivity settings = open(WeatherSettingActivity.class);
        // Position 1 is the frequency entry; item 3 is the choice stored as four hours.
        tap(settings, 1);
        choose(3);

        assertEquals("4", Util.getSettingValue(mApp.getContentResolver(), "updateFre"));
        assertEquals("Every 4 hours", summary(settings, "update_frequence_preference"));
        // peek leaves the intent queued; the test only reads its action and extra.
        Intent sent = shadowOf(mApp).peekNextStartedService();
        assertEquals("com.melrolia.action.UPDATE_FREQUENCY", sent.getAction());
        assertEquals("4", sent.getStringExtra("update_frequency"));
        // A fresh delivery returns no intent to start, so the frequency change triggers no further
        // service starts.
        assertTrue(new UpdateServiceDelivery().deliver().isEmpty());
    }

    @Test
    public void theLocationEntryOpensCityManagement() {
        tap(open(WeatherSettingActivity.class), 2);
        assertEquals(LocationManageActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void feedbackEntriesAppearOnlyWithAnAppForThemAndStartIt() {
        // With no feedback app installed the screen has three top-level entries.
        assertEquals(3, open(WeatherSettingActivity.class).getPreferenceScreen().getPreferenceCount());

        for (String action : new String[] { "com.melrolia.customerfeedback.appFeedback",
                "com.melrolia.customerfeedback.appComment" }) {
            ComponentName handler = new ComponentName("com.melrolia.customerfeedback", action);
            // Each feedback action gets an activity with a filter in the default category, which
            // an implicit activity intent needs in order to resolve.
            shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(handler);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(handler, filter);
        }
        WeatherSettingActivity settings = open(WeatherSettingActivity.class);
        assertEquals(4, settings.getPreferenceScreen().getPreferenceCount());
        // Position 4 counts list rows, not the top-level preferences counted above, and that row
        // starts the comment action.
        tap(settings, 4);
        Intent rate = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.melrolia.customerfeedback.appComment", rate.getAction());
        // The PKG_NAME extra carries the app's own package.
        assertEquals("com.melrolia.weather", rate.getStringExtra("PKG_NAME"));
    }

    @Test
    public void lockScreenWeatherIsStoredOnlyAfterOkInTheChargesDialog() throws Exception {
        // Weather starts off and animation on, so the animation switch starts disabled even though
        // its stored value is on.
        Settings.System.putInt(mApp.getContentResolver(), "lock_enable_weather", 0);
        Settings.System.putInt(mApp.getContentResolver(), "lock_enable_weather_anim", 1);
        WeatherSetting lock = open(WeatherSetting.class);
        SwitchPreference animation = (SwitchPreference) lock.getPreferenceScreen()
                .findPreference("is_start_animation_preference");
        assertFalse(animation.isEnabled());

        // Turning the switch on only opens the charges dialog, and the stored value stays 0 until
        // OK.
        tap(lock, 1);
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "lock_enable_weather"));
        ((AlertDialog) ShadowAlertDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's handling is posted, so the looper must run before the stored value is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Settings.System.getInt(mApp.getContentResolver(), "lock_enable_weather"));
        // Storing the weather setting enables the animation switch, which shows its stored 1 as
        // checked.
        assertTrue(animation.isEnabled());
        assertTrue(animation.isChecked());
    }

    @Test
    public void theLockScreenSettingsOpenFromAnotherApp() throws Exception {
        // exported lets other apps start the lock-screen settings directly.
        assertTrue(mApp.getPackageManager().getActivityInfo(
                new ComponentName(mApp, WeatherSetting.class), 0).exported);
    }

    @Test
    public void switchingLockScreenWeatherOffStoresItAtOnce() throws Exception {
        WeatherSetting lock = open(WeatherSetting.class);
        // Turning off needs no dialog: the tap alone stores 0 and disables the animation switch.
        tap(lock, 1);
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "lock_enable_weather"));
        assertFalse(lock.getPreferenceScreen().findPreference("is_start_animation_preference").isEnabled());
    }

    @Test
    public void theAnimationSwitchStoresItsValue() throws Exception {
        // Position 2 is the animation switch; one tap from its starting state stores 0.
        tap(open(WeatherSetting.class), 2);
        assertEquals(0, Settings.System.getInt(mApp.getContentResolver(), "lock_enable_weather_anim"));
    }

    @Test
    public void selectCityOpensCityManagement() {
        // On the lock-screen page, position 0 is the city entry.
        tap(open(WeatherSetting.class), 0);
        assertEquals(LocationManageActivity.class.getName(),
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }
}
