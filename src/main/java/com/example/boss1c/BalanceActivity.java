/*
 * Shows the cash balance report from the balance_json extra. Items go into bank, cash and transit
 * sections, and the report has one labelled total.
 */
package com.example.boss1c;

/** Cash balances: bank accounts, cash desks and money in transit. */
public class BalanceActivity extends GroupedReportActivity {

    public BalanceActivity() {
        super(R.string.balances_title, "balance_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        // A section whose empty text is 0 is left out when its group has no items. The report-wide
        // empty text appears only when items is empty.
        return new GroupedReportRenderer(this, R.string.balances_empty)
                .section("bank", R.string.balances_group_bank, 0)
                .section("cash", R.string.balances_group_cash, 0)
                .section("transit", R.string.balances_group_transit, 0)
                .total("total", R.string.balances_total);
    }
}
