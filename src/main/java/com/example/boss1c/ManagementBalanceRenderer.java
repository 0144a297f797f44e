/*
 * Turns a management balance JSON object into views. It writes the as-of line, then groups `items`
 * by type (in first-seen order) and by organization (sorted by name), and adds a header row per
 * group followed by data rows with alternating backgrounds. Each entry in `totals` becomes a row
 * in a separate container. Colors are resolved once in the constructor. The row counter lives on
 * the instance, so the alternation runs on across groups and across calls.
 */
package com.example.boss1c;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Группировка и вывод управленческого баланса.
 */
public class ManagementBalanceRenderer {

    /**
     * Data rows have two cells, label and amount; section rows span both.
     */
    private static final int COLUMN_COUNT = 2;
    /**
     * Indent for organization headers and for the data rows under them.
     */
    static final int INDENT_ORG_DP = 12;

    final Context context;
    final int colorTypeBg;
    final int colorTypeText;
    final int colorOrgBg;
    final int colorOrgText;
    final int colorRowEvenBg;
    final int colorRowOddBg;
    private final int colorTotalsBg;
    private final int colorTotalsText;
    private final int colorPositive;
    private final int colorNegative;
    /**
     * Counts the data rows this instance has added and is never reset. The first row gets the even
     * color.
     */
    private int dataRowCounter;

    public ManagementBalanceRenderer(Context context) {
        this.context = context;
        // The palette is resolved once here, so each added row reuses the same colors.
        ReportColorPalette colors = ReportColorPalette.resolve(context);
        this.colorTypeBg = colors.typeBg;
        this.colorTypeText = colors.typeText;
        this.colorOrgBg = colors.orgBg;
        this.colorOrgText = colors.orgText;
        this.colorRowEvenBg = colors.rowEvenBg;
        this.colorRowOddBg = colors.rowOddBg;
        this.colorTotalsBg = colors.totalsBg;
        this.colorTotalsText = colors.totalsText;
        this.colorPositive = ContextCompat.getColor(context, R.color.amount_positive_text);
        this.colorNegative = ContextCompat.getColor(context, R.color.amount_negative_text);
    }

    /**
     * Throws `JSONException` if `items`, `totals` or any item's `type`, `item` or `amount` is
     * missing, and if `organization` is missing when splitting. Rows added before the failure
     * remain in the table.
     */
    public void render(
            TableLayout table,
            LinearLayout totalsContainer,
            TextView asOfView,
            JSONObject root,
            boolean splitByOrganization
    ) throws JSONException {
        // A missing `asOf` becomes an empty date; `withCurrency` combines the text with currency
        // information taken from `root`.
        asOfView.setText(GroupedReportRenderer.withCurrency(
                context,
                context.getString(R.string.balances_as_of, root.optString("asOf", "")),
                root
        ));

        // When disabled, only a centered message row is added: no items and no totals.
        if (!root.optBoolean("enabled", true)) {
            addSectionRow(
                    table,
                    context.getString(R.string.management_balance_disabled),
                    16,
                    Typeface.NORMAL,
                    Gravity.CENTER,
                    0,
                    colorRowOddBg,
                    colorTypeText
            );
            return;
        }

        NumberFormat amountFormat = GroupedReportRenderer.createAmountFormat();
        // Type keys keep their first-appearance order; `typeOrder` records that same order for the
        // drawing loop.
        Map<String, Map<String, List<Row>>> byType = new LinkedHashMap<>();
        List<String> typeOrder = new ArrayList<>();

        JSONArray items = root.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            String type = item.getString("type");
            // Without the split, every item goes under the empty organization key, so each type
            // has one bucket and `addGroup` draws no organization header for it.
            String organization = splitByOrganization
                    ? item.getString("organization")
                    : "";
            String label = item.getString("item");
            double amount = item.getDouble("amount");

            Map<String, List<Row>> byOrg = byType.get(type);
            if (byOrg == null) {
                // Organizations within a type are sorted by name.
                byOrg = new TreeMap<>();
                byType.put(type, byOrg);
                typeOrder.add(type);
            }
            List<Row> rows = byOrg.computeIfAbsent(organization, k -> new ArrayList<>());
            // Without the organization split, rows with the same label are summed up.
            int mergeIndex = splitByOrganization ? -1 : indexOfLabel(rows, label);
            if (mergeIndex >= 0) {
                Row existing = rows.get(mergeIndex);
                // `Row` is immutable, so the merged amount replaces the entry rather than updating
                // it.
                rows.set(mergeIndex, new Row(label, existing.amount + amount));
            } else {
                rows.add(new Row(label, amount));
            }
        }

        boolean hasRows = false;
        for (String type : typeOrder) {
            Map<String, List<Row>> byOrg = byType.get(type);
            if (byOrg == null || byOrg.isEmpty()) {
                continue;
            }
            hasRows = true;
            addGroup(table, type, byOrg, amountFormat);
        }
        // Reached with `hasRows` false when `items` is empty, in which case an "empty" message row
        // is shown instead.
        if (!hasRows) {
            addSectionRow(
                    table,
                    context.getString(R.string.management_balance_empty),
                    16,
                    Typeface.NORMAL,
                    Gravity.CENTER,
                    0,
                    colorRowOddBg,
                    colorTypeText
            );
        }

        // Each total is shown with the same control label. The amount is colored by its sign, and
        // zero uses the totals text color.
        JSONArray totals = root.getJSONArray("totals");
        for (int i = 0; i < totals.length(); i++) {
            JSONObject total = totals.getJSONObject(i);
            double amount = total.getDouble("amount");
            addTotalRow(
                    totalsContainer,
                    context.getString(R.string.management_balance_control),
                    amountFormat.format(amount),
                    amount
            );
        }
    }

    /**
     * Adds a bold 18sp type header, then, for each organization in sorted order, an indented
     * header (unless the key is empty) followed by its data rows at the same indent.
     */
    private void addGroup(
            TableLayout table,
            String type,
            Map<String, List<Row>> byOrg,
            NumberFormat amountFormat
    ) {
        addSectionRow(table, type, 18, Typeface.BOLD, Gravity.START, 0, colorTypeBg, colorTypeText);
        for (Map.Entry<String, List<Row>> orgEntry : byOrg.entrySet()) {
            int indent = 0;
            if (!orgEntry.getKey().isEmpty()) {
                indent = INDENT_ORG_DP;
                addSectionRow(
                        table,
                        orgEntry.getKey(),
                        16,
                        Typeface.BOLD,
                        Gravity.START,
                        INDENT_ORG_DP,
                        colorOrgBg,
                        colorOrgText
                );
            }
            for (Row row : orgEntry.getValue()) {
                addDataRow(table, row.label, amountFormat.format(row.amount), row.amount, indent);
            }
        }
    }

    /**
     * Linear search by exact label match; returns the first index, or -1 when no row has that
     * label.
     */
    private static int indexOfLabel(List<Row> rows, String label) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).label.equals(label)) {
                return i;
            }
        }
        return -1;
    }

    private void addDataRow(
            TableLayout table,
            String item,
            String amount,
            double amountValue,
            int indentDp
    ) {
        // Post-increment alternates the colors: counter 0 gives even, 1 gives odd, 2 gives even,
        // and so on.
        int rowColor = dataRowCounter++ % 2 == 0 ? colorRowEvenBg : colorRowOddBg;
        TableRow row = new TableRow(context);
        row.setBackgroundColor(rowColor);
        row.addView(textCell(item, Gravity.START, indentDp, 0));
        // The amount cell is colored by sign; for zero, `amountColor` returns 0 and the cell keeps
        // its default color.
        row.addView(textCell(amount, Gravity.END, 0, amountColor(amountValue)));
        table.addView(row);
    }

    /**
     * Returns 0 for a zero value. Callers treat 0 as "no override" and keep a default color.
     */
    int amountColor(double value) {
        if (value > 0) {
            return colorPositive;
        }
        if (value < 0) {
            return colorNegative;
        }
        return 0;
    }

    void addSectionRow(
            TableLayout table,
            String text,
            int textSizeSp,
            int textStyle,
            int gravity,
            int indentDp,
            int backgroundColor,
            int textColor
    ) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(textSizeSp);
        view.setTypeface(null, textStyle);
        view.setGravity(gravity);
        view.setTextColor(textColor);
        // Start padding is the indent plus the base 8dp, e.g. 12 + 8 = 20dp for rows under an
        // organization header.
        view.setPadding(dp(indentDp) + dp(8), dp(8), dp(8), dp(8));

        TableRow.LayoutParams params = new TableRow.LayoutParams(
                TableRow.LayoutParams.MATCH_PARENT,
                TableRow.LayoutParams.WRAP_CONTENT
        );
        // Spanning both columns lets the single header cell stretch across the full table width.
        params.span = COLUMN_COUNT;
        view.setLayoutParams(params);

        TableRow row = new TableRow(context);
        row.setBackgroundColor(backgroundColor);
        row.addView(view);
        table.addView(row);
    }

    void addTotalRow(
            LinearLayout totalsContainer,
            String label,
            String amount,
            double amountValue
    ) {
        // The label has weight 1, so it takes the remaining width and the amount stays
        // right-aligned at its natural width.
        LinearLayout totalRow = new LinearLayout(context);
        totalRow.setOrientation(LinearLayout.HORIZONTAL);
        totalRow.setBackgroundColor(colorTotalsBg);
        totalRow.setPadding(dp(8), dp(6), dp(8), dp(6));

        TextView labelView = new TextView(context);
        labelView.setText(label);
        labelView.setTextSize(16);
        labelView.setTypeface(null, Typeface.BOLD);
        labelView.setTextColor(colorTotalsText);
        labelView.setLayoutParams(new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.WRAP_CONTENT,
                1f
        ));

        TextView amountView = new TextView(context);
        amountView.setText(amount);
        amountView.setTextSize(16);
        amountView.setTypeface(null, Typeface.BOLD);
        amountView.setTextColor(amountColorOrDefault(amountValue));
        amountView.setGravity(Gravity.END);
        amountView.setPadding(dp(8), 0, 0, 0);
        amountView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        ));

        totalRow.addView(labelView);
        totalRow.addView(amountView);
        totalsContainer.addView(totalRow);
    }

    private int amountColorOrDefault(double value) {
        int color = amountColor(value);
        // Zero amounts fall back to the totals text color instead of a sign color.
        return color != 0 ? color : colorTotalsText;
    }

    TextView textCell(String text, int gravity, int indentStartDp, int textColor) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(14);
        view.setGravity(gravity);
        view.setPadding(dp(indentStartDp) + dp(8), dp(4), dp(8), dp(4));
        // A color of 0 leaves the theme's default text color.
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        return view;
    }

    /**
     * Converts dp to pixels, rounded, using the screen density; at density 2.75, 12dp becomes
     * 33px.
     */
    int dp(int value) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(value * density);
    }

    /**
     * Immutable label-and-amount pair for one data row.
     */
    private static class Row {
        final String label;
        final double amount;

        Row(String label, double amount) {
            this.label = label;
            this.amount = amount;
        }
    }
}
