/*
 * Main screen of the app: it shows either the pairing controls or the report controls, depending
 * on whether `CredentialStore` holds credentials. Tapping a report button builds a `ReportFetcher`
 * and, for period reports, a date range from `SettingsStore`, then calls `requestReport`.
 * `requestReport` runs the network call on a single background thread while a time-driven loading
 * overlay ticks on the main looper. On success it opens the matching report activity with the JSON
 * and the demo flag as extras; on failure it shows the error text. The stored credentials, the
 * one-thread executor and `mainHandler` are shared by all requests and by `disconnect`.
 */
package com.example.boss1c;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.splashscreen.SplashScreen;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity {

    /**
     * Intent extra holding whether the current credentials are demo ones; settings and report
     * screens read it, for example to show a demo banner.
     */
    static final String EXTRA_IS_DEMO = "is_demo";

    /**
     * Color theme read just before `applyTheme` in `onCreate`; `onResume` compares it with the
     * current setting to detect a change made in settings.
     */
    private String appliedColorTheme;
    private CredentialStore credentialStore;
    private DrawerLayout drawerLayout;
    private View unpairedGroup;
    private View pairedGroup;
    private View disconnectButton;
    private View demoBannerView;
    private TextView resultView;

    /**
     * The loading percent reflects elapsed time, not real progress: it advances once per second
     * and reaches 100 after 15 s, then holds there until `setLoading(false)`.
     */
    private static final long LOADING_TICK_MS = 1000L;
    private static final long LOADING_FULL_MS = 15_000L;

    private View loadingOverlay;
    private CircularProgressIndicator loadingIndicator;
    private TextView loadingPercentText;

    /**
     * One thread, so report requests and revocations run one at a time, in the order they were
     * submitted.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * `uptimeMillis` when the current loading overlay was shown; it is the base of the percentage.
     */
    private long loadingStartedAt;
    /**
     * Runs on the main looper and reschedules itself each second until it reaches 100%.
     * `setLoading` removes it, which stops it early.
     */
    private final Runnable loadingTicker = new Runnable() {
        @Override
        public void run() {
            // Multiplying before dividing keeps the integer math exact, e.g. 7 500 ms elapsed
            // gives 7 500 * 100 / 15 000 = 50; `min` caps anything past 15 s at 100.
            int percent = (int) Math.min(
                    100L,
                    (SystemClock.uptimeMillis() - loadingStartedAt) * 100L / LOADING_FULL_MS
            );
            showLoadingPercent(percent);
            if (percent < 100) {
                mainHandler.postDelayed(this, LOADING_TICK_MS);
            }
        }
    };

    /**
     * Registered as a field initializer, so it exists before the activity starts, as
     * `registerForActivityResult` requires. The result code is ignored: `refreshState` re-reads
     * the stored credentials whatever the pairing screen returned.
     */
    private final ActivityResultLauncher<Intent> pairingLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> refreshState());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Installed ahead of `super.onCreate` and `setContentView`, as the splash-screen library
        // needs.
        SplashScreen.installSplashScreen(this);
        // Records the theme setting and applies it before `super.onCreate`, so the layout inflates
        // with that theme.
        appliedColorTheme = new SettingsStore(this).getColorTheme();
        SettingsStore.applyTheme(this, true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        credentialStore = new CredentialStore(this);
        drawerLayout = findViewById(R.id.drawerLayout);
        unpairedGroup = findViewById(R.id.unpairedGroup);
        pairedGroup = findViewById(R.id.pairedGroup);
        disconnectButton = findViewById(R.id.disconnectButton);
        demoBannerView = findViewById(R.id.demoBanner);
        resultView = findViewById(R.id.resultView);
        loadingOverlay = findViewById(R.id.loadingOverlay);
        loadingIndicator = findViewById(R.id.loadingIndicator);
        loadingPercentText = findViewById(R.id.loadingPercentText);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Ties the toolbar's navigation icon to the drawer; `syncState` makes the icon match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        findViewById(R.id.connectButton).setOnClickListener(
                view -> pairingLauncher.launch(new Intent(this, PairingActivity.class))
        );
        findViewById(R.id.demoButton).setOnClickListener(view -> {
            // Stores demo credentials locally; the following `refreshState` switches the screen to
            // the paired layout.
            credentialStore.saveDemo();
            refreshState();
        });
        findViewById(R.id.salesButton).setOnClickListener(view -> requestSales());
        findViewById(R.id.topProductsButton).setOnClickListener(view -> requestTopProducts());
        findViewById(R.id.topCustomersButton).setOnClickListener(view -> requestTopCustomers());
        findViewById(R.id.incomeExpenseButton).setOnClickListener(view -> requestIncomeExpense());
        findViewById(R.id.balancesButton).setOnClickListener(view -> requestBalances());
        findViewById(R.id.debtsButton).setOnClickListener(view -> requestDebts());
        findViewById(R.id.costsButton).setOnClickListener(view -> requestCosts());
        findViewById(R.id.managementBalanceButton).setOnClickListener(view -> requestManagementBalance());
        findViewById(R.id.illiquidButton).setOnClickListener(view -> requestIlliquid());
        findViewById(R.id.supplierDebtsButton).setOnClickListener(view -> requestSupplierDebts());
        findViewById(R.id.cashFlowButton).setOnClickListener(view -> requestCashFlow());
        // The drawer is closed before disconnecting, because `refreshState` then hides this very
        // button.
        disconnectButton.setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            disconnect();
        });
        findViewById(R.id.settingsButton).setOnClickListener(view -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            Intent intent = new Intent(this, SettingsActivity.class);
            // The demo flag is read at tap time, so settings sees the current pairing mode.
            intent.putExtra(EXTRA_IS_DEMO, credentialStore.isDemo());
            startActivity(intent);
        });

        // Sets the initial visibility from whatever credentials are already stored.
        refreshState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // `recreate` reruns `onCreate`, which stores the new theme, so this only fires once per
        // change.
        if (!appliedColorTheme.equals(new SettingsStore(this).getColorTheme())) {
            recreate();
        }
    }

    @Override
    protected void onDestroy() {
        // Tasks already submitted, such as a revocation, still run; the thread then ends.
        executor.shutdown();
        super.onDestroy();
    }

    /**
     * Clears the pairing locally and updates the UI at once. The remote revocation runs
     * afterwards, on the executor, and only for real (non-demo) credentials. The credentials and
     * the demo flag are read before `clear`, because `clear` erases both.
     */
    private void disconnect() {
        CredentialStore.Credentials credentials = credentialStore.load();
        boolean wasDemo = credentialStore.isDemo();
        credentialStore.clear();
        refreshState();
        if (credentials != null && !wasDemo) {
            executor.execute(() -> {
                try {
                    PairingApiClient.revokeDevice(
                            credentials.relayUrl,
                            credentials.instanceId,
                            credentials.token,
                            credentials.fingerprint
                    );
                } catch (Exception ignored) {
                    // Локальное отключение уже выполнено.
                }
            });
        }
    }

    /**
     * Shows the connect group when unpaired; otherwise the report group and the disconnect button.
     * The demo banner appears only when paired with demo credentials. Result text is wiped only
     * when paired, so an unpaired screen keeps its last message.
     */
    private void refreshState() {
        boolean paired = credentialStore.isPaired();
        unpairedGroup.setVisibility(paired ? View.GONE : View.VISIBLE);
        pairedGroup.setVisibility(paired ? View.VISIBLE : View.GONE);
        disconnectButton.setVisibility(paired ? View.VISIBLE : View.GONE);
        demoBannerView.setVisibility(paired && credentialStore.isDemo() ? View.VISIBLE : View.GONE);
        if (paired) {
            resultView.setText("");
        }
    }

    /**
     * Period reports capture the start (`range[0]`) and end (`range[1]`) when tapped; the lambda
     * runs later on the executor with those values.
     */
    private void requestSales() {
        long[] range = resolveReportRange();
        requestReport(
                c -> PairingApiClient.fetchSales(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint,
                        range[0], range[1]
                ),
                SalesActivity.class,
                SalesActivity.EXTRA_SALES_JSON
        );
    }

    private void requestTopProducts() {
        long[] range = resolveReportRange();
        requestReport(
                c -> PairingApiClient.fetchTopProducts(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint,
                        range[0], range[1]
                ),
                TopProductsActivity.class,
                "top_products_json"
        );
    }

    private void requestTopCustomers() {
        long[] range = resolveReportRange();
        requestReport(
                c -> PairingApiClient.fetchTopCustomers(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint,
                        range[0], range[1]
                ),
                TopCustomersActivity.class,
                "top_customers_json"
        );
    }

    private void requestIncomeExpense() {
        long[] range = resolveReportRange();
        requestReport(
                c -> PairingApiClient.fetchIncomeExpenses(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint,
                        range[0], range[1]
                ),
                IncomeExpenseActivity.class,
                "income_expense_json"
        );
    }

    private void requestCashFlow() {
        long[] range = resolveReportRange();
        requestReport(
                c -> PairingApiClient.fetchCashFlow(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint,
                        range[0], range[1]
                ),
                CashFlowActivity.class,
                "cash_flow_json"
        );
    }

    /** Start/end for the period-based reports: the custom range if set, otherwise the default one. */
    private long[] resolveReportRange() {
        // A fresh `SettingsStore` each call, so a range changed in settings applies to the very
        // next request.
        SettingsStore settings = new SettingsStore(this);
        if (settings.hasCustomSalesRange()) {
            return new long[]{
                    settings.getSalesRangeStart(),
                    settings.getSalesRangeEnd()
            };
        }
        // The default range depends on whether the stored credentials are demo ones.
        return SettingsStore.defaultReportRange(credentialStore.isDemo());
    }

    /**
     * Balance-style reports take no date range, only the credentials.
     */
    private void requestBalances() {
        requestReport(
                c -> PairingApiClient.fetchCashBalance(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                BalanceActivity.class,
                "balance_json"
        );
    }

    private void requestDebts() {
        requestReport(
                c -> PairingApiClient.fetchDebts(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                DebtActivity.class,
                "debt_json"
        );
    }

    private void requestCosts() {
        requestReport(
                c -> PairingApiClient.fetchCosts(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                CostActivity.class,
                "cost_json"
        );
    }

    private void requestManagementBalance() {
        requestReport(
                c -> PairingApiClient.fetchManagementBalance(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                ManagementBalanceActivity.class,
                ManagementBalanceActivity.EXTRA_MANAGEMENT_BALANCE_JSON
        );
    }

    private void requestIlliquid() {
        requestReport(
                c -> PairingApiClient.fetchIlliquid(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                IlliquidActivity.class,
                "illiquid_json"
        );
    }

    private void requestSupplierDebts() {
        requestReport(
                c -> PairingApiClient.fetchSupplierDebts(
                        c.relayUrl, c.instanceId, c.token, c.fingerprint
                ),
                SupplierDebtActivity.class,
                "supplier_debt_json"
        );
    }

    /**
     * Supplies one API call to `requestReport`. It is invoked on the executor thread and returns
     * the raw report JSON.
     */
    private interface ReportFetcher {
        String fetch(CredentialStore.Credentials credentials) throws IOException;
    }

    /**
     * Shared flow for all reports: check credentials, show loading, fetch off the main thread,
     * then open `targetActivity` with the JSON under `extraKey`.
     */
    private void requestReport(
            ReportFetcher fetcher,
            Class<?> targetActivity,
            String extraKey
    ) {
        CredentialStore.Credentials credentials = credentialStore.load();
        // With no credentials stored, the UI is returned to the unpaired state instead of sending
        // a request.
        if (credentials == null) {
            refreshState();
            return;
        }
        // The credentials and the demo flag are captured on the main thread before the request is
        // queued, so a later disconnect does not change what this request uses.
        boolean demo = credentialStore.isDemo();
        // Clears any previous error text before the new request.
        resultView.setText("");
        setLoading(true);

        executor.execute(() -> {
            try {
                // Any exception thrown here, not only `IOException`, falls into the catch below
                // and is shown to the user.
                String reportJson = fetcher.fetch(credentials);
                // The handling is posted to the main looper, because `setLoading` and the
                // navigation touch views.
                mainHandler.post(() -> {
                    setLoading(false);
                    Intent intent = new Intent(this, targetActivity);
                    intent.putExtra(extraKey, reportJson);
                    intent.putExtra(EXTRA_IS_DEMO, demo);
                    startActivity(intent);
                });
            } catch (Exception error) {
                // `showResult` does its own posting to the main thread, so it can be called from
                // this executor thread.
                showResult(getString(R.string.request_error, error.getMessage()));
            }
        });
    }

    /**
     * Removing the ticker first means repeated calls never leave two tickers running. While
     * loading, the drawer is locked closed, so settings and disconnect cannot be opened
     * mid-request.
     */
    private void setLoading(boolean loading) {
        mainHandler.removeCallbacks(loadingTicker);
        if (loading) {
            // Restarts the clock and shows 0% at once; the first tick comes after one second.
            loadingStartedAt = SystemClock.uptimeMillis();
            showLoadingPercent(0);
            mainHandler.postDelayed(loadingTicker, LOADING_TICK_MS);
        }
        loadingOverlay.setVisibility(loading ? View.VISIBLE : View.GONE);
        drawerLayout.setDrawerLockMode(loading
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED
                : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    private void showLoadingPercent(int percent) {
        // The indicator animates to the new value instead of jumping.
        loadingIndicator.setProgressCompat(percent, true);
        loadingPercentText.setText(getString(R.string.loading_percent, percent));
    }

    /**
     * Hides the loading overlay and shows `text`, posting to the main looper so callers on any
     * thread can use it.
     */
    private void showResult(String text) {
        mainHandler.post(() -> {
            setLoading(false);
            resultView.setText(text);
        });
    }
}
