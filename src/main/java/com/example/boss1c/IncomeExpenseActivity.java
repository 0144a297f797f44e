/*
 * Shows the period's income and expense items from the income_expense_json extra in two sections,
 * with an amount column and three labelled totals.
 */
package com.example.boss1c;

/** Income and expenses of the period, with the profit. */
public class IncomeExpenseActivity extends GroupedReportActivity {

    public IncomeExpenseActivity() {
        super(R.string.income_expense_title, "income_expense_json");
    }

    @Override
    GroupedReportRenderer createRenderer() {
        // The report-wide empty text is 0, so an empty report still shows both section titles,
        // each followed by its own empty message.
        return new GroupedReportRenderer(this, 0)
                .section("income", R.string.income_expense_section_income,
                        R.string.income_expense_income_empty)
                .section("expenses", R.string.income_expense_section_expenses,
                        R.string.income_expense_expenses_empty)
                .column("amount", R.string.income_expense_column_amount)
                .total("income", R.string.income_expense_total_income)
                .total("expenses", R.string.income_expense_total_expenses)
                .total("profit", R.string.income_expense_total_profit);
    }
}
