/*
 * Turns a report JSON object into table rows and total rows. render first sets the as-of line and
 * an optional header row. It then reads every item into buckets of group, then organization, then
 * rows, and only afterwards draws the sections in configured order, followed by the totals. The
 * builder methods section, column, nameHeader and total must run before render, because render
 * reads the lists they fill. Missing required fields throw JSONException out of render.
 */
package com.example.boss1c;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renders a grouped report ({@code items} of {@code group, organization, name} and value fields,
 * {@code totals} of {@code key, amount}) in the manner of ManagementBalanceRenderer. Each report
 * screen configures its sections, value columns, empty texts and total labels.
 */
public class GroupedReportRenderer extends ManagementBalanceRenderer {

    /**
     * Group key for items without a group. It is the only group drawn when no sections are
     * configured.
     */
    private static final String NO_GROUP = "";

    private final ReportColorPalette colors;
    /** The report's empty text (0: none), shown when it has no items at all. */
    private final int emptyTextRes;
    /**
     * Sections are drawn in the order they were added. Items whose group has no section are never
     * drawn.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * valueKeys and columnHeaders are filled together, so index i of one always matches index i of
     * the other.
     */
    private final List<String> valueKeys = new ArrayList<>();
    private final List<Integer> columnHeaders = new ArrayList<>();
    private final Map<String, Integer> totalLabels = new HashMap<>();
    /**
     * 0 leaves the name header cell blank. The header row is skipped when this and every column
     * header are 0.
     */
    private int nameHeaderRes;
    /** Row striping continues across section and organization rows, as in the balance. */
    private int rowCounter;

    public GroupedReportRenderer(Context context, int emptyTextRes) {
        super(context);
        this.colors = ReportColorPalette.resolve(context);
        this.emptyTextRes = emptyTextRes;
    }

    /** The as-of line (or any label) with the report's currency appended, when it has one. */
    static String withCurrency(Context context, String text, JSONObject root) {
        String currency = root.optString("currency", "");
        // A missing or empty currency leaves the text unchanged.
        return currency.isEmpty()
                ? text
                : context.getString(R.string.report_label_with_currency, text, currency);
    }

    /** Two decimals with Russian grouping, for every amount in the report tables. */
    static NumberFormat createAmountFormat() {
        // Comma as the decimal separator and exactly two fraction digits. For example, 1234.5
        // shows as 1 234,50 with the locale's grouping character, and 3 shows as 3,00.
        NumberFormat format = NumberFormat.getNumberInstance(new Locale("ru", "RU"));
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);
        return format;
    }

    /** Adds a section for the items of {@code group}; emptyTextRes 0 hides an empty section. */
    GroupedReportRenderer section(String group, int titleRes, int emptyTextRes) {
        sections.add(new Section(group, titleRes, emptyTextRes));
        return this;
    }

    /** Adds a value column read from {@code key}; without one the report has a plain amount. */
    GroupedReportRenderer column(String key, int headerRes) {
        // Each item must then carry a numeric field under every added key, or render throws
        // JSONException.
        valueKeys.add(key);
        columnHeaders.add(headerRes);
        return this;
    }

    GroupedReportRenderer nameHeader(int headerRes) {
        nameHeaderRes = headerRes;
        return this;
    }

    GroupedReportRenderer total(String key, int labelRes) {
        // Keys with no label here appear in the totals under their raw key. A repeated key keeps
        // the last label.
        totalLabels.put(key, labelRes);
        return this;
    }

    @Override
    public void render(
            TableLayout table,
            LinearLayout totalsContainer,
            TextView asOfView,
            JSONObject root,
            boolean splitByOrganization
    ) throws JSONException {
        // The as-of line is set before any item is read, so it stays even if parsing fails later.
        asOfView.setText(withCurrency(
                context,
                context.getString(R.string.balances_as_of, root.optString("asOf", "")),
                root
        ));
        // Without configured columns, each row has one value, taken from the item's amount field.
        List<String> keys = valueKeys.isEmpty() ? Collections.singletonList("amount") : valueKeys;
        NumberFormat amountFormat = createAmountFormat();
        // The header row goes in before the items are read, so it stays on screen if an item is
        // malformed.
        addHeaderRow(table);

        // group -> organization (sorted; "" without the split) -> rows in the order of the items
        Map<String, Map<String, List<Row>>> byGroup = new HashMap<>();
        JSONArray items = root.getJSONArray("items");
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            // Without the split, every item lands under the empty organization, which addRows
            // draws without a heading.
            String organization = splitByOrganization ? item.optString("organization", "") : "";
            String name = item.getString("name");
            double[] values = new double[keys.size()];
            for (int v = 0; v < values.length; v++) {
                // A missing or non-numeric value field throws JSONException and ends render.
                values[v] = item.getDouble(keys.get(v));
            }
            // The TreeMap keeps organizations in string order. Under the split, items without an
            // organization use the empty key, which sorts first.
            List<Row> rows = byGroup
                    .computeIfAbsent(item.optString("group", NO_GROUP), k -> new TreeMap<>())
                    .computeIfAbsent(organization, k -> new ArrayList<>());
            // With the split, every item keeps its own row even when a name repeats. Without it,
            // items A 10 and A 5 in group bank become one row A 15,00.
            Row existing = splitByOrganization ? null : findRow(rows, name);
            if (existing != null) {
                // Without the split, rows of the same name in a group are summed into one.
                for (int v = 0; v < values.length; v++) {
                    existing.values[v] += values[v];
                }
            } else {
                rows.add(new Row(name, values));
            }
        }

        // The report-wide empty text applies only when items is empty. When it is 0, empty
        // sections follow their own rules below.
        if (items.length() == 0 && emptyTextRes != 0) {
            addMessageRow(table, emptyTextRes);
        } else if (sections.isEmpty()) {
            // Without sections, only ungrouped items are drawn. Items that carry any group are not
            // shown.
            addRows(table, byGroup.getOrDefault(NO_GROUP, new TreeMap<>()), amountFormat);
        } else {
            for (Section section : sections) {
                Map<String, List<Row>> byOrg = byGroup.get(section.group);
                // A group with no items and a section empty text of 0 hides the whole section,
                // title included.
                if (byOrg == null && section.emptyTextRes == 0) {
                    continue;
                }
                addSectionRow(table, context.getString(section.titleRes), 18, Typeface.BOLD,
                        Gravity.START, 0, colorTypeBg, colorTypeText);
                if (byOrg == null) {
                    addMessageRow(table, section.emptyTextRes);
                } else {
                    addRows(table, byOrg, amountFormat);
                }
            }
        }

        JSONArray totals = root.optJSONArray("totals");
        // totals is optional. Without it nothing is added, which lets the activity hide the
        // divider.
        for (int i = 0; totals != null && i < totals.length(); i++) {
            JSONObject total = totals.getJSONObject(i);
            String key = total.optString("key", "");
            Integer labelRes = totalLabels.get(key);
            // Each total needs a numeric amount. The raw value is passed along with its formatted
            // text.
            double amount = total.getDouble("amount");
            addTotalRow(totalsContainer, labelRes != null ? context.getString(labelRes) : key,
                    amountFormat.format(amount), amount);
        }
    }

    private void addHeaderRow(TableLayout table) {
        if (nameHeaderRes == 0 && columnHeaders.stream().allMatch(res -> res == 0)) {
            return;
        }
        TableRow row = new TableRow(context);
        row.setBackgroundColor(colors.currencyBg);
        row.addView(headerCell(nameHeaderRes, Gravity.START));
        for (int headerRes : columnHeaders) {
            row.addView(headerCell(headerRes, Gravity.END));
        }
        table.addView(row);
    }

    private TextView headerCell(int textRes, int gravity) {
        TextView cell = textCell(textRes == 0 ? "" : context.getString(textRes), gravity, 0,
                colors.currencyText);
        cell.setTypeface(null, Typeface.BOLD);
        return cell;
    }

    private void addMessageRow(TableLayout table, int textRes) {
        addSectionRow(table, context.getString(textRes), 16, Typeface.NORMAL, Gravity.CENTER, 0,
                colorRowOddBg, colorTypeText);
    }

    private void addRows(TableLayout table, Map<String, List<Row>> byOrg, NumberFormat amountFormat) {
        for (Map.Entry<String, List<Row>> orgEntry : byOrg.entrySet()) {
            // An organization heading and its rows share INDENT_ORG_DP. Rows under the empty
            // organization are not indented.
            int indent = 0;
            if (!orgEntry.getKey().isEmpty()) {
                indent = INDENT_ORG_DP;
                addSectionRow(table, orgEntry.getKey(), 16, Typeface.BOLD, Gravity.START, indent,
                        colorOrgBg, colorOrgText);
            }
            for (Row data : orgEntry.getValue()) {
                TableRow row = new TableRow(context);
                // rowCounter belongs to the renderer and is not reset between sections or
                // organizations, so striping alternates over all item rows of the report.
                row.setBackgroundColor(rowCounter++ % 2 == 0 ? colorRowEvenBg : colorRowOddBg);
                row.addView(textCell(data.name, Gravity.START, indent, 0));
                for (double value : data.values) {
                    row.addView(textCell(amountFormat.format(value), Gravity.END, 0, amountColor(value)));
                }
                table.addView(row);
            }
        }
    }

    /**
     * Returns the row whose name equals the given one exactly, or null. Without the split, names
     * in a list stay unique, so at most one row matches.
     */
    private static Row findRow(List<Row> rows, String name) {
        for (Row row : rows) {
            if (row.name.equals(name)) {
                return row;
            }
        }
        return null;
    }

    private static final class Section {
        final String group;
        final int titleRes;
        final int emptyTextRes;

        Section(String group, int titleRes, int emptyTextRes) {
            this.group = group;
            this.titleRes = titleRes;
            this.emptyTextRes = emptyTextRes;
        }
    }

    /**
     * values is the array built for the first item with this name. Later items with the same name
     * are added into it in place.
     */
    private static final class Row {
        final String name;
        final double[] values;

        Row(String name, double[] values) {
            this.name = name;
            this.values = values;
        }
    }
}
