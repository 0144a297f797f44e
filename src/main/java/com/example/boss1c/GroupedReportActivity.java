/*
 * Base screen for the grouped reports. onCreate applies the stored theme, sets the shared layout
 * and toolbar, and shows or hides the demo banner from the intent's demo flag. It then parses the
 * JSON stored under the subclass's extra key and hands it to the renderer the subclass builds.
 * Subclasses supply only the title, the extra key and createRenderer. A JSON error keeps whatever
 * was already drawn and adds the parser's message below the table.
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

/**
 * A report screen as SalesActivity shows one: the report JSON from the extra that MainActivity
 * puts, the demo banner, up navigation, and the parser's message for broken JSON. Subclasses name
 * the title, the extra and how the report is rendered.
 */
abstract class GroupedReportActivity extends AppCompatActivity {

    private final int titleRes;
    private final String extraKey;

    GroupedReportActivity(int titleRes, String extraKey) {
        this.titleRes = titleRes;
        this.extraKey = extraKey;
    }

    /**
     * Called once per onCreate, after the layout exists, with this activity as context. Each call
     * makes a new renderer, so row striping starts from zero.
     */
    abstract GroupedReportRenderer createRenderer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the theme takes effect. true selects the NoActionBar
        // variant because this layout has its own Toolbar.
        SettingsStore.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_report);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(titleRes);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        findViewById(R.id.demoBanner).setVisibility(
                getIntent().getBooleanExtra(MainActivity.EXTRA_IS_DEMO, false) ? View.VISIBLE : View.GONE);

        TextView asOfView = findViewById(R.id.asOfView);
        TableLayout table = findViewById(R.id.balancesTable);
        LinearLayout container = findViewById(R.id.totalsContainer);
        try {
            JSONObject root = new JSONObject(getIntent().getStringExtra(extraKey));
            // The organization split is read from settings each time the screen is created, so a
            // change in settings shows on the next report opened.
            createRenderer().render(table, container, asOfView, root,
                    new SettingsStore(this).isSplitByOrganization());
            // A report without totals has nothing below the divider.
            if (container.getChildCount() == 0) {
                findViewById(R.id.totalsDivider).setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            // Rows drawn before the failure stay on screen. The message goes into the totals
            // container, so the divider stays visible in this case.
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
        // Up simply closes this screen and returns to whatever opened it.
        finish();
        return true;
    }
}
