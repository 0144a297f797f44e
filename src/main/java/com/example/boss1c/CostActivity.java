/*
 * Shows the cost report from the cost_json extra as one ungrouped list and reveals the disclaimer
 * text above it.
 */
package com.example.boss1c;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/** Costs, with the disclaimer on how they are worked out. */
public class CostActivity extends GroupedReportActivity {

    public CostActivity() {
        super(R.string.costs_title, "cost_json");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The parent sets the layout and renders the report, so disclaimerView can be found only
        // after this call.
        super.onCreate(savedInstanceState);
        TextView disclaimerView = findViewById(R.id.disclaimerView);
        disclaimerView.setText(R.string.costs_disclaimer);
        disclaimerView.setVisibility(View.VISIBLE);
    }

    @Override
    GroupedReportRenderer createRenderer() {
        // With no sections or columns, only items without a group are listed, each with its amount
        // field, and no header row is drawn.
        return new GroupedReportRenderer(this, R.string.costs_empty);
    }
}
