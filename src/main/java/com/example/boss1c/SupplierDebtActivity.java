package com.example.boss1c;

/** Supplier debts: advances paid to suppliers and what we owe them. */
public class SupplierDebtActivity extends GroupedReportActivity {

    public SupplierDebtActivity() {
        super(R.string.supplier_debts_title, "supplier_debt_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        return new GroupedReportRenderer(this, R.string.supplier_debts_empty)
                .section("receivable", R.string.supplier_debts_group_receivable, 0)
                .section("payable", R.string.supplier_debts_group_payable, 0);
    }
}
