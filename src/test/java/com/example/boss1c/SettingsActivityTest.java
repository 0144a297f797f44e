/*
 * Changes settings through SettingsActivity, opened from the main screen's drawer as a user would,
 * and checks the effect on screens built afterwards. The theme is checked on the toolbar colour
 * after the main screen resumes. The organization split is checked on the amounts a demo report
 * shows. The report period is checked on both the settings label and the as-of text of the sales
 * report. Demo mode means the reports need no pairing, though the relay script still runs for the
 * length of those tests.
 */
package com.example.boss1c;

import static com.example.boss1c.ReportsTest.assertShows;
import static com.example.boss1c.ReportsTest.openReport;
import static com.example.boss1c.ReportsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.datepicker.DateSelector;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneOffset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** Opens settings from the main screen's drawer, as the user does. */
    private static SettingsActivity openSettings(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        main.findViewById(R.id.settingsButton).performClick();
        // The settings screen is started by main, so its intent is taken from main's shadow and
        // built into a live activity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static long utcMillis(String day) {
        // The date picker works in milliseconds at midnight UTC, so a day is converted at the
        // start of its UTC day and is not shifted by the local time zone.
        return LocalDate.parse(day).atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }

    @Test
    public void pickedThemeChangesTheMainScreenAfterReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        openSettings(controller.get()).findViewById(R.id.themeBlueRadio).performClick();
        // Imitates returning from settings by pausing and resuming the same main screen; idling
        // then runs anything posted to the main looper before the toolbar colour is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();

        MainActivity main = controller.get();
        assertEquals(ContextCompat.getColor(main, R.color.boss1c_blue_primary),
                ((ColorDrawable) main.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void splitSettingChangesHowAReportGroups() throws Exception {
        try (StubRelay relay = new StubRelay()) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            main.findViewById(R.id.demoButton).performClick();
            // Merged, Касса shows 23000; once the split is on, the first Касса row found shows
            // 8000, a per-organization amount rather than the sum.
            assertShows(texts(openReport(main, R.id.balancesButton)), "Касса", 23000);

            openSettings(main).findViewById(R.id.splitByOrganizationCheckBox).performClick();
            assertShows(texts(openReport(main, R.id.balancesButton)), "Касса", 8000);
        }
    }

    @Test
    public void chosenPeriodIsAskedForAndResetRestoresTheDefault() throws Exception {
        try (StubRelay relay = new StubRelay()) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            main.findViewById(R.id.demoButton).performClick();
            SettingsActivity settings = openSettings(main);
            settings.findViewById(R.id.choosePeriodButton).performClick();
            // Lets the fragment transaction that shows the picker run, so the picker can be found
            // by its tag.
            shadowOf(Looper.getMainLooper()).idle();
            MaterialDatePicker<?> picker = (MaterialDatePicker<?>)
                    settings.getSupportFragmentManager().findFragmentByTag("report_period");
            // The private selector is reached by reflection so days can be picked without tapping
            // the calendar; the two selects give the range's first day and then its last day.
            Field selector = MaterialDatePicker.class.getDeclaredField("dateSelector");
            selector.setAccessible(true);
            ((DateSelector<?>) selector.get(picker)).select(utcMillis("2025-02-01"));
            ((DateSelector<?>) selector.get(picker)).select(utcMillis("2025-03-31"));
            // Confirming the picker hands the chosen range to the settings screen.
            picker.requireView().findViewById(com.google.android.material.R.id.confirm_button).performClick();

            TextView period = settings.findViewById(R.id.salesPeriodValueView);
            // The label shows both days in day.month.year form.
            assertEquals(settings.getString(R.string.settings_sales_period_custom, "01.02.2025", "31.03.2025"),
                    period.getText().toString());
            TextView asOf = openReport(main, R.id.salesButton).findViewById(R.id.asOfView);
            // The sales report requests the chosen period, so its as-of text carries the range's
            // last day in year-month-day form.
            assertTrue(asOf.getText().toString().contains("2025-03-31"));

            settings.findViewById(R.id.resetPeriodButton).performClick();
            // Reset returns the label to the demo's default text and the report to its default
            // as-of day.
            assertEquals(settings.getString(R.string.settings_sales_period_default_demo), period.getText().toString());
            asOf = openReport(main, R.id.salesButton).findViewById(R.id.asOfView);
            assertTrue(asOf.getText().toString().contains("2025-06-30"));
        }
    }
}
