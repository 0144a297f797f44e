/*
 * Shows a sales report whose JSON arrives as an intent string extra, on the shared grouped-report
 * layout. onCreate sets up the toolbar, shows the demo banner only when the caller flagged demo
 * data, and hands the parsed JSON to SalesReportRenderer along with the saved
 * split-by-organization setting.
 */
package com.example.boss1c;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class SalesActivity extends AppCompatActivity {

    public static final String EXTRA_SALES_JSON = "sales_json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, so anything it sets on the activity is
        // in place before the layout is inflated.
        SettingsStore.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.sales_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView demoBannerView = findViewById(R.id.demoBanner);
        boolean isDemo = getIntent().getBooleanExtra(MainActivity.EXTRA_IS_DEMO, false);
        demoBannerView.setVisibility(isDemo ? View.VISIBLE : View.GONE);

        TextView asOfView = findViewById(R.id.asOfView);
        TableLayout table = findViewById(R.id.balancesTable);
        LinearLayout container = findViewById(R.id.totalsContainer);

        // Only JSONException is caught. When the JSON is malformed, no table is rendered. The
        // parser's message is put into the request_error string and shown centred in the totals
        // container.
        try {
            JSONObject salesJson = new JSONObject(getIntent().getStringExtra(EXTRA_SALES_JSON));
            SettingsStore settings = new SettingsStore(this);
            SalesReportRenderer renderer = new SalesReportRenderer(this);
            renderer.render(table, container, asOfView, salesJson,
                    settings.isSplitByOrganization());
        } catch (JSONException e) {
            TextView errorView = new TextView(this);
            errorView.setText(getString(R.string.request_error, e.getMessage()));
            errorView.setTextSize(16f);
            errorView.setTypeface(null, Typeface.NORMAL);
            errorView.setGravity(Gravity.CENTER);
            container.addView(errorView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
