/*
 * Sets up a grouped renderer for sales. It has department and manager sections that share one
 * empty text, revenue and profit value columns with headers, and two labelled totals with the same
 * keys.
 */
package com.example.boss1c;

import android.content.Context;

/**
 * The sales report: departments and managers, each row with revenue and profit.
 */
public class SalesReportRenderer extends GroupedReportRenderer {

    public SalesReportRenderer(Context context) {
        super(context, 0);
        section("departments", R.string.sales_section_departments, R.string.sales_section_empty);
        section("managers", R.string.sales_section_managers, R.string.sales_section_empty);
        column("revenue", R.string.sales_column_revenue);
        column("profit", R.string.sales_column_profit);
        total("revenue", R.string.sales_total_revenue);
        total("profit", R.string.sales_total_profit);
    }
}
