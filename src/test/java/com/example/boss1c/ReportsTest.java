/*
 * Checks the report screens by flattening each one into the texts of its visible text views and
 * looking for expected runs of labels and formatted amounts. Reports come either from demo mode
 * through the main screen's buttons, via openReport, or from a JSON string handed to a report
 * activity in its extra, via show, with no relay involved. Amounts are formatted with the
 * renderer's own NumberFormat, so expected strings match the screens character for character.
 * texts, openReport and assertShows are also used by SettingsActivityTest and AppLauncher.
 */
package com.example.boss1c;

import static com.example.boss1c.StubRelay.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * The same format the screens use, so expected amounts are compared as displayed strings
     * rather than as numbers.
     */
    private static final NumberFormat AMOUNT = GroupedReportRenderer.createAmountFormat();

    /** The texts of the visible text views under the screen's content, in layout order. */
    static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE, whether GONE or INVISIBLE, is skipped together with its
        // whole subtree, so hidden empty-state texts and banners never reach the list.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons are TextView subclasses, so their labels are collected too; a text view is
        // treated as a leaf.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Clicks a report button on the main screen and opens the screen it starts. */
    static Activity openReport(MainActivity main, int buttonId) throws InterruptedException {
        main.findViewById(buttonId).performClick();
        // The report activity is started only after its data arrives on a background thread, so
        // the start is awaited before the intent is taken.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is built into a real activity of the class it names and run through
        // its full setup.
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A component naming a missing class fails the test as an assertion rather than as a
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** The texts hold these one after another: a name with its amounts, or a total's label and amount. */
    static void assertShows(List<String> texts, String name, double... amounts) {
        // The name followed by each formatted amount must appear as one unbroken run: for "Касса"
        // with 23000, the list must hold "Касса" directly followed by AMOUNT.format(23000).
        List<String> expected = new ArrayList<>(Collections.singletonList(name));
        for (double amount : amounts) {
            expected.add(AMOUNT.format(amount));
        }
        assertTrue(expected + " in " + texts, Collections.indexOfSubList(texts, expected) >= 0);
    }

    private static Activity show(Class<? extends Activity> screen, String extra, String json) {
        // Starts the screen from an intent that carries only the JSON extra, so parsing and
        // rendering are tested without any request.
        return Robolectric.buildActivity(screen, new Intent().putExtra(extra, json)).setup().get();
    }

    @Test
    public void everyReportInDemoShowsTheStandInsRowsAndTotals() throws Exception {
        try (StubRelay relay = new StubRelay()) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            main.findViewById(R.id.demoButton).performClick();
            // Each row holds the report button, a row name, that row's amounts in order, the
            // string resource of a total's label or 0 for none, and that total's amount.
            Object[][] reports = {
                    {R.id.salesButton, "Оптовый отдел", new double[]{180000, 45000}, R.string.sales_total_revenue, 300000.0},
                    {R.id.topProductsButton, "Стол письменный", new double[]{75000}, 0, 0.0},
                    {R.id.topCustomersButton, "ИП Смирнов", new double[]{90000}, 0, 0.0},
                    {R.id.incomeExpenseButton, "Выручка от продаж", new double[]{300000}, R.string.income_expense_total_profit, 165000.0},
                    {R.id.cashFlowButton, "Налоги", new double[]{25000}, R.string.cash_flow_total_closing, 165000.0},
                    {R.id.balancesButton, "Касса", new double[]{23000}, R.string.balances_total, 400000.5},
                    {R.id.debtsButton, "ООО Вектор", new double[]{30000.5}, 0, 0.0},
                    {R.id.costsButton, "Зарплата", new double[]{200000}, 0, 0.0},
                    {R.id.managementBalanceButton, "Денежные средства", new double[]{400000.5}, R.string.management_balance_control, 615001.0},
                    {R.id.illiquidButton, "Кресло кожаное", new double[]{25000}, 0, 0.0},
                    {R.id.supplierDebtsButton, "ООО Поставка", new double[]{70000}, 0, 0.0},
            };
            for (Object[] report : reports) {
                Activity screen = openReport(main, (int) report[0]);
                List<String> texts = texts(screen);
                assertEquals(View.VISIBLE, screen.findViewById(R.id.demoBanner).getVisibility());
                // Every report's as-of line must end with the currency suffix.
                assertTrue(((TextView) screen.findViewById(R.id.asOfView)).getText().toString().endsWith(", RUB"));
                assertShows(texts, (String) report[1], (double[]) report[2]);
                // Reports without a total row use 0, so this check is skipped for them.
                if ((int) report[3] != 0) {
                    assertShows(texts, screen.getString((int) report[3]), (double) report[4]);
                }
            }
            // Opens the costs report a second time only to check that its disclaimer text is
            // shown.
            assertTrue(texts(openReport(main, R.id.costsButton)).contains(main.getString(R.string.costs_disclaimer)));
        }
    }

    @Test
    public void splitShowsSortedOrganizationsAndWithoutItSumsSameNames() {
        String json = "{\"asOf\":\"2025-06-30\",\"items\":["
                + "{\"group\":\"cash\",\"organization\":\"Б\",\"name\":\"Касса\",\"amount\":15000},"
                + "{\"group\":\"cash\",\"organization\":\"А\",\"name\":\"Касса\",\"amount\":-8000}]}";
        Activity merged = show(BalanceActivity.class, "balance_json", json);
        // With the split off, rows with the same name are summed across organizations: 15000 plus
        // -8000 gives one Касса row of 7000.
        assertShows(texts(merged), "Касса", 7000);

        // The setting is stored, so the next screen built reads it; the merged screen above is not
        // affected.
        new SettingsStore(merged).setSplitByOrganization(true);
        Activity split = show(BalanceActivity.class, "balance_json", json);
        List<String> texts = texts(split);
        int cash = texts.indexOf(split.getString(R.string.balances_group_cash));
        // Organizations are sorted, so А comes before Б although Б comes first in the JSON; each
        // organization heading is followed by its row's name and amount.
        assertEquals(Arrays.asList("А", "Касса", AMOUNT.format(-8000), "Б", "Касса", AMOUNT.format(15000)),
                texts.subList(cash + 1, cash + 7));
        // Table children 2 and 4 are expected to be the -8000 and 15000 rows, and the colour is
        // checked on each row's second child, the amount.
        ViewGroup table = split.findViewById(R.id.balancesTable);
        assertEquals(ContextCompat.getColor(split, R.color.amount_negative_text),
                ((TextView) ((ViewGroup) table.getChildAt(2)).getChildAt(1)).getCurrentTextColor());
        assertEquals(ContextCompat.getColor(split, R.color.amount_positive_text),
                ((TextView) ((ViewGroup) table.getChildAt(4)).getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void emptySectionAndEmptyReportShowTheirTexts() {
        Activity income = show(IncomeExpenseActivity.class, "income_expense_json",
                "{\"items\":[{\"group\":\"income\",\"name\":\"Выручка\",\"amount\":5}]}");
        List<String> texts = texts(income);
        assertShows(texts, "Выручка", 5);
        assertTrue(texts.contains(income.getString(R.string.income_expense_expenses_empty)));
        assertFalse(texts.contains(income.getString(R.string.income_expense_income_empty)));

        // An empty items array shows the whole report's empty text.
        Activity balances = show(BalanceActivity.class, "balance_json", "{\"items\":[]}");
        assertTrue(texts(balances).contains(balances.getString(R.string.balances_empty)));
    }

    @Test
    public void disabledManagementBalanceShowsItsTextWithoutTotals() {
        Activity balance = show(ManagementBalanceActivity.class,
                ManagementBalanceActivity.EXTRA_MANAGEMENT_BALANCE_JSON, "{\"enabled\":false}");
        assertTrue(texts(balance).contains(balance.getString(R.string.management_balance_disabled)));
        // A disabled balance shows no totals, so the divider above them is hidden as well.
        assertEquals(View.GONE, balance.findViewById(R.id.totalsDivider).getVisibility());
    }

    @Test
    public void brokenJsonShowsTheParserMessage() {
        // "{" cannot be parsed, so the screen shows request_error with the parser's message as its
        // argument; the length check proves that a message was filled in.
        Activity debts = show(DebtActivity.class, "debt_json", "{");
        String prefix = debts.getString(R.string.request_error, "");
        assertTrue(texts(debts).stream().anyMatch(text -> text.startsWith(prefix) && text.length() > prefix.length()));
    }
}
