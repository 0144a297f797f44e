/*
 * Lets the user pick the colour theme, the organization split and a custom report period, writing
 * each choice straight into SettingsStore. The theme radio and split box are set from stored
 * values before their listeners are attached, so loading them does not count as a change.
 * showPeriod refreshes the period line after every pick or reset. The demo flag only selects which
 * default text it shows.
 */
package com.example.boss1c;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import com.google.android.material.datepicker.MaterialDatePicker;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

/**
 * Settings: the colour theme (applied to this screen at once), the organization split of report
 * tables, and the report period. Opened with the demo flag, which picks the default period text.
 */
public class SettingsActivity extends AppCompatActivity {

    /**
     * Day.month.year format, used for both ends of a custom period.
     */
    private static final DateTimeFormatter PERIOD_FORMAT = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private SettingsStore settings;
    private TextView periodValueView;
    /**
     * Read once from the intent. It affects only the default period text.
     */
    private boolean demo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the stored theme styles this screen. recreate below runs
        // it again with the new value.
        SettingsStore.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.settings_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        settings = new SettingsStore(this);
        demo = getIntent().getBooleanExtra(MainActivity.EXTRA_IS_DEMO, false);

        RadioGroup themeGroup = findViewById(R.id.themeRadioGroup);
        String theme = settings.getColorTheme();
        // Any stored value other than blue or green checks the orange radio, matching the fallback
        // in applyTheme.
        themeGroup.check(SettingsStore.THEME_BLUE.equals(theme) ? R.id.themeBlueRadio
                : SettingsStore.THEME_GREEN.equals(theme) ? R.id.themeGreenRadio
                : R.id.themeOrangeRadio);
        themeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            settings.setColorTheme(checkedId == R.id.themeBlueRadio ? SettingsStore.THEME_BLUE
                    : checkedId == R.id.themeGreenRadio ? SettingsStore.THEME_GREEN
                    : SettingsStore.THEME_ORANGE);
            // Recreating runs onCreate again, so the newly saved theme applies to this screen at
            // once.
            recreate();
        });

        CheckBox splitBox = findViewById(R.id.splitByOrganizationCheckBox);
        splitBox.setChecked(settings.isSplitByOrganization());
        // Report screens read this setting in their onCreate, so the change shows on the next
        // report opened.
        splitBox.setOnCheckedChangeListener((box, checked) -> settings.setSplitByOrganization(checked));

        periodValueView = findViewById(R.id.salesPeriodValueView);
        showPeriod();
        findViewById(R.id.choosePeriodButton).setOnClickListener(view -> choosePeriod());
        findViewById(R.id.resetPeriodButton).setOnClickListener(view -> {
            settings.clearSalesRange();
            // Removing both bounds makes hasCustomSalesRange false, so showPeriod falls back to
            // the default text.
            showPeriod();
        });
    }

    private void choosePeriod() {
        MaterialDatePicker<Pair<Long, Long>> picker = MaterialDatePicker.Builder.dateRangePicker()
                .setTitleText(R.string.settings_sales_period_picker_title)
                .build();
        picker.addOnPositiveButtonClickListener(selection -> {
            // Both bounds are stored unchanged as UTC midnight millis, the form the date range
            // picker gives.
            settings.setSalesRange(selection.first, selection.second);
            showPeriod();
        });
        // The tag names the picker fragment in the fragment manager.
        picker.show(getSupportFragmentManager(), "report_period");
    }

    private void showPeriod() {
        // A custom range needs both bounds stored. Otherwise the default text for a demo or real
        // base is shown.
        if (settings.hasCustomSalesRange()) {
            periodValueView.setText(getString(R.string.settings_sales_period_custom,
                    formatDay(settings.getSalesRangeStart()), formatDay(settings.getSalesRangeEnd())));
        } else {
            periodValueView.setText(demo
                    ? R.string.settings_sales_period_default_demo
                    : R.string.settings_sales_period_default);
        }
    }

    private static String formatDay(long utcMillis) {
        // Converted in UTC rather than the device zone, because the bounds are UTC midnights. In a
        // zone behind UTC, a local conversion would show the previous day.
        return Instant.ofEpochMilli(utcMillis).atZone(ZoneOffset.UTC).toLocalDate().format(PERIOD_FORMAT);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
