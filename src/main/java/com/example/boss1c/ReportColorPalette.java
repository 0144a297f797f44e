/*
 * Picks the colours for grouped report tables from the saved colour theme and returns them
 * together in one immutable object. resolve reads the theme name, picks a resource id for each
 * slot, and turns every id into a colour in a single pass. Renderers can then read plain colour
 * values from the fields without touching resources again.
 */
package com.example.boss1c;

import android.content.Context;

import androidx.core.content.ContextCompat;

final class ReportColorPalette {
    /**
     * Each field holds a colour value already resolved through ContextCompat.getColor, not a
     * resource id, so it can be passed straight to a view.
     */
    final int typeBg;
    final int typeText;
    final int orgBg;
    final int orgText;
    final int currencyBg;
    final int currencyText;
    final int rowEvenBg;
    final int rowOddBg;
    final int totalsBg;
    final int totalsText;

    private ReportColorPalette(int typeBg, int typeText, int orgBg, int orgText,
            int currencyBg, int currencyText, int rowEvenBg, int rowOddBg,
            int totalsBg, int totalsText) {
        this.typeBg = typeBg;
        this.typeText = typeText;
        this.orgBg = orgBg;
        this.orgText = orgText;
        this.currencyBg = currencyBg;
        this.currencyText = currencyText;
        this.rowEvenBg = rowEvenBg;
        this.rowOddBg = rowOddBg;
        this.totalsBg = totalsBg;
        this.totalsText = totalsText;
    }

    /**
     * Starts from the balance_* resources, which cover every theme name other than "blue" and
     * "green". A null theme also gets them, because "blue".equals(null) is false.
     */
    static ReportColorPalette resolve(Context context) {
        String theme = new SettingsStore(context).getColorTheme();
        int typeBgRes = R.color.balance_group_type_bg;
        int typeTextRes = R.color.balance_group_type_text;
        int orgBgRes = R.color.balance_group_org_bg;
        int orgTextRes = R.color.balance_group_org_text;
        int currencyBgRes = R.color.balance_group_currency_bg;
        int currencyTextRes = R.color.balance_group_currency_text;
        int rowOddRes = R.color.balance_row_odd_bg;
        // The blue and green themes each replace the same seven slots: type, organisation and
        // currency header backgrounds and text, plus the odd-row background.
        if ("blue".equals(theme)) {
            typeBgRes = R.color.report_blue_group_type_bg;
            typeTextRes = R.color.report_blue_group_type_text;
            orgBgRes = R.color.report_blue_group_org_bg;
            orgTextRes = R.color.report_blue_group_org_text;
            currencyBgRes = R.color.report_blue_group_currency_bg;
            currencyTextRes = R.color.report_blue_group_currency_text;
            rowOddRes = R.color.report_blue_row_odd_bg;
        } else if ("green".equals(theme)) {
            typeBgRes = R.color.report_green_group_type_bg;
            typeTextRes = R.color.report_green_group_type_text;
            orgBgRes = R.color.report_green_group_org_bg;
            orgTextRes = R.color.report_green_group_org_text;
            currencyBgRes = R.color.report_green_group_currency_bg;
            currencyTextRes = R.color.report_green_group_currency_text;
            rowOddRes = R.color.report_green_row_odd_bg;
        }
        // Even-row background and the totals colours come from the balance_* resources in all
        // themes. Only the odd rows alternate with theme-specific shading.
        return new ReportColorPalette(
                ContextCompat.getColor(context, typeBgRes),
                ContextCompat.getColor(context, typeTextRes),
                ContextCompat.getColor(context, orgBgRes),
                ContextCompat.getColor(context, orgTextRes),
                ContextCompat.getColor(context, currencyBgRes),
                ContextCompat.getColor(context, currencyTextRes),
                ContextCompat.getColor(context, R.color.balance_row_even_bg),
                ContextCompat.getColor(context, rowOddRes),
                ContextCompat.getColor(context, R.color.balance_totals_bg),
                ContextCompat.getColor(context, R.color.balance_totals_text));
    }
}
