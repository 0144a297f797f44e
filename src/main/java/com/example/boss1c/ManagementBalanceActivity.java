/*
 * Screen for the management balance report. It applies the theme, shows the demo banner when the
 * extra says so, parses the JSON from the intent and has `ManagementBalanceRenderer` fill the
 * table, the as-of line and the totals, using the organization-split setting.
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

public class ManagementBalanceActivity extends AppCompatActivity {

    public static final String EXTRA_MANAGEMENT_BALANCE_JSON = "management_balance_json";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before `super.onCreate`, so the layout inflates with it.
        SettingsStore.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(R.string.management_balance_title);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        TextView demoBanner = findViewById(R.id.demoBanner);
        demoBanner.setVisibility(
                getIntent().getBooleanExtra(MainActivity.EXTRA_IS_DEMO, false)
                        ? View.VISIBLE
                        : View.GONE
        );

        TextView asOfView = findViewById(R.id.asOfView);
        TableLayout table = findViewById(R.id.balancesTable);
        LinearLayout totalsContainer = findViewById(R.id.totalsContainer);

        try {
            JSONObject root = new JSONObject(
                    getIntent().getStringExtra(EXTRA_MANAGEMENT_BALANCE_JSON)
            );
            SettingsStore settings = new SettingsStore(this);
            new ManagementBalanceRenderer(this).render(
                    table, totalsContainer, asOfView, root, settings.isSplitByOrganization());
            // `enabled` defaults to true when the key is absent. When it is false the renderer
            // shows only a message, so the divider above the totals is hidden too.
            if (!root.optBoolean("enabled", true)) {
                findViewById(R.id.totalsDivider).setVisibility(View.GONE);
            }
        } catch (JSONException error) {
            // The error text goes into the totals container. Any rows the renderer added before
            // the exception stay in the table.
            TextView errorView = new TextView(this);
            errorView.setText(getString(R.string.request_error, error.getMessage()));
            errorView.setTextSize(16);
            errorView.setTypeface(null, Typeface.NORMAL);
            errorView.setGravity(Gravity.CENTER);
            totalsContainer.addView(errorView);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation just finishes, returning to the screen that opened this one.
        finish();
        return true;
    }
}
