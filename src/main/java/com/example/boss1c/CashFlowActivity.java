/*
 * Shows the period's cash flow from the cash_flow_json extra as inflow and outflow sections,
 * followed by four labelled totals.
 */
package com.example.boss1c;

/** Cash flow of the period: inflows and outflows between the opening and closing balances. */
public class CashFlowActivity extends GroupedReportActivity {

    public CashFlowActivity() {
        super(R.string.cash_flow_title, "cash_flow_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        // The report-wide empty text is 0, so an empty report still shows both section titles,
        // each with its own empty message. Totals with any other key show the raw key.
        return new GroupedReportRenderer(this, 0)
                .section("inflows", R.string.cash_flow_section_inflows, R.string.cash_flow_inflows_empty)
                .section("outflows", R.string.cash_flow_section_outflows, R.string.cash_flow_outflows_empty)
                .total("opening", R.string.cash_flow_total_opening)
                .total("inflow", R.string.cash_flow_total_inflow)
                .total("outflow", R.string.cash_flow_total_outflow)
                .total("closing", R.string.cash_flow_total_closing);
    }
}
