package com.example.boss1c;

/** Customer debts: what is owed to us and what we owe. */
public class DebtActivity extends GroupedReportActivity {

    public DebtActivity() {
        super(R.string.debts_title, "debt_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        return new GroupedReportRenderer(this, R.string.debts_empty)
                .section("receivable", R.string.debts_group_receivable, 0)
                .section("payable", R.string.debts_group_payable, 0);
    }
}
