/*
 * Shows illiquid goods from the illiquid_json extra in three age sections. Each section shows the
 * same empty text when it has no items.
 */
package com.example.boss1c;

/** Illiquid goods by how long they have not sold, at cost. */
public class IlliquidActivity extends GroupedReportActivity {

    public IlliquidActivity() {
        super(R.string.illiquid_title, "illiquid_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        // The explicit amount column adds a header row with a cost heading. No totals are
        // labelled, so any totals in the data show their raw keys.
        return new GroupedReportRenderer(this, 0)
                .section("never_sold", R.string.illiquid_section_never_sold, R.string.illiquid_group_empty)
                .section("over_year", R.string.illiquid_section_over_year, R.string.illiquid_group_empty)
                .section("six_to_twelve", R.string.illiquid_section_six_to_twelve,
                        R.string.illiquid_group_empty)
                .column("amount", R.string.illiquid_column_cost);
    }
}
