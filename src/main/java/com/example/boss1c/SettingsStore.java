package com.example.boss1c;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * User settings: the colour theme, the organization split of report tables and the custom
 * report period. Period bounds are stored as UTC midnight millis, as the date range picker gives.
 */
public class SettingsStore {
    static final String THEME_ORANGE = "orange";
    static final String THEME_BLUE = "blue";
    static final String THEME_GREEN = "green";

    /** The fixed period that the demo base's data covers. */
    private static final LocalDate DEMO_RANGE_START = LocalDate.of(2025, 1, 1);
    private static final LocalDate DEMO_RANGE_END = LocalDate.of(2025, 6, 30);

    private static final String PREFS = "settings";
    private static final String KEY_COLOR_THEME = "color_theme";
    private static final String KEY_SPLIT_BY_ORGANIZATION = "split_by_organization";
    private static final String KEY_SALES_RANGE_START = "sales_range_start";
    private static final String KEY_SALES_RANGE_END = "sales_range_end";

    private final SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getColorTheme() {
        return prefs.getString(KEY_COLOR_THEME, THEME_ORANGE);
    }

    public void setColorTheme(String theme) {
        prefs.edit().putString(KEY_COLOR_THEME, theme).apply();
    }

    /**
     * Sets the stored colour theme on the activity; must run before super.onCreate. Screens
     * with their own Toolbar pass true to get the NoActionBar variant.
     */
    public static void applyTheme(Activity activity, boolean noActionBar) {
        String theme = new SettingsStore(activity).getColorTheme();
        int style;
        if (THEME_BLUE.equals(theme)) {
            style = noActionBar ? R.style.Theme_Boss1C_Blue_NoActionBar : R.style.Theme_Boss1C_Blue;
        } else if (THEME_GREEN.equals(theme)) {
            style = noActionBar ? R.style.Theme_Boss1C_Green_NoActionBar : R.style.Theme_Boss1C_Green;
        } else {
            style = noActionBar ? R.style.Theme_Boss1C_NoActionBar : R.style.Theme_Boss1C;
        }
        activity.setTheme(style);
    }

    public boolean isSplitByOrganization() {
        return prefs.getBoolean(KEY_SPLIT_BY_ORGANIZATION, false);
    }

    public void setSplitByOrganization(boolean split) {
        prefs.edit().putBoolean(KEY_SPLIT_BY_ORGANIZATION, split).apply();
    }

    public boolean hasCustomSalesRange() {
        return prefs.contains(KEY_SALES_RANGE_START) && prefs.contains(KEY_SALES_RANGE_END);
    }

    public long getSalesRangeStart() {
        return prefs.getLong(KEY_SALES_RANGE_START, 0L);
    }

    public long getSalesRangeEnd() {
        return prefs.getLong(KEY_SALES_RANGE_END, 0L);
    }

    public void setSalesRange(long startUtcMillis, long endUtcMillis) {
        prefs.edit()
                .putLong(KEY_SALES_RANGE_START, startUtcMillis)
                .putLong(KEY_SALES_RANGE_END, endUtcMillis)
                .apply();
    }

    public void clearSalesRange() {
        prefs.edit().remove(KEY_SALES_RANGE_START).remove(KEY_SALES_RANGE_END).apply();
    }

    /**
     * The period used when no custom range is set: for a real base the current month from its
     * first day to today, for the demo the fixed period of the demo data.
     */
    public static long[] defaultReportRange(boolean demo) {
        LocalDate today = LocalDate.now();
        LocalDate start = demo ? DEMO_RANGE_START : today.withDayOfMonth(1);
        LocalDate end = demo ? DEMO_RANGE_END : today;
        return new long[]{utcMillis(start), utcMillis(end)};
    }

    private static long utcMillis(LocalDate date) {
        return date.atStartOfDay(ZoneOffset.UTC).toInstant().toEpochMilli();
    }
}
