/*
 * Shows the top customers list from the top_customers_json extra: ungrouped rows with one amount
 * each, under a name header, with its own empty text.
 */
package com.example.boss1c;

/** Top customers of the period, largest first. */
public class TopCustomersActivity extends GroupedReportActivity {

    public TopCustomersActivity() {
        super(R.string.top_customers_title, "top_customers_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        return new GroupedReportRenderer(this, R.string.top_customers_empty)
                .nameHeader(R.string.top_customers_column_name);
    }
}
