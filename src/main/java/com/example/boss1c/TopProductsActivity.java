/*
 * Shows the top products list from the top_products_json extra: ungrouped rows with one amount
 * each, under a name header, with its own empty text.
 */
package com.example.boss1c;

/** Top products of the period, largest first. */
public class TopProductsActivity extends GroupedReportActivity {

    public TopProductsActivity() {
        super(R.string.top_products_title, "top_products_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        return new GroupedReportRenderer(this, R.string.top_products_empty)
                .nameHeader(R.string.top_products_column_name);
    }
}
