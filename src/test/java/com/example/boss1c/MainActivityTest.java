/*
 * Drives MainActivity under Robolectric against a local relay script that is started fresh for
 * each test and stopped after it. The tests check which view group shows when the app is unpaired,
 * paired or in demo mode. Credentials are written straight into a CredentialStore built on the
 * test application before the activity starts, so the screen comes up already paired. Requests run
 * off the main thread, so results are awaited with waitUntil, which keeps idling the main looper
 * until the UI or the relay shows the outcome.
 */
package com.example.boss1c;

import static com.example.boss1c.StubRelay.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StubRelay relay;
    /**
     * Built on the application context, so it reads and writes the same stored credentials as the
     * activity under test.
     */
    private final CredentialStore store = new CredentialStore(RuntimeEnvironment.getApplication());

    @Before
    public void startRelay() throws Exception {
        // A new relay per test means each test gets its own pairing code and token state.
        relay = new StubRelay();
    }

    @After
    public void stopRelay() {
        relay.close();
    }

    @Test
    public void startsUnpairedAndDemoShowsReportsWithBanner() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unpairedGroup).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.pairedGroup).getVisibility());

        activity.findViewById(R.id.demoButton).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.unpairedGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pairedGroup).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.demoBanner).getVisibility());
    }

    @Test
    public void refusedReportShowsRequestErrorAndClearsLoading() throws Exception {
        // The relay's real address with a token it refuses, so the balances request is answered
        // with HTTP 401.
        store.save(relay.payload.getString("relayUrl"), "demo", "wrong-token", "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.balancesButton).performClick();
        // Checked right after the click, before any looper idling, so the overlay must already be
        // showing while the request runs on its thread.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingOverlay).getVisibility());

        TextView result = activity.findViewById(R.id.resultView);
        waitUntil(() -> result.length() > 0);
        // Only the start is compared: request_error is formatted with the status as its argument,
        // and more detail may follow it.
        assertTrue(result.getText().toString().startsWith(activity.getString(R.string.request_error, "HTTP 401")));
        assertEquals(View.GONE, activity.findViewById(R.id.loadingOverlay).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED,
                ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).getDrawerLockMode(GravityCompat.START));
    }

    @Test
    public void disconnectClearsAtOnceAndRevokesTheToken() throws Exception {
        String relayUrl = relay.payload.getString("relayUrl");
        // Redeeming the printed code gives a token the relay accepts, so revocation can later be
        // seen as that same token turning into a 401.
        String token = PairingApiClient.redeemCode(relayUrl, "base", relay.payload.getString("code"), "test", "").token;
        store.save(relayUrl, "base", token, "");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((DrawerLayout) activity.findViewById(R.id.drawerLayout)).openDrawer(GravityCompat.START, false);
        activity.findViewById(R.id.disconnectButton).performClick();

        // Asserted with no waiting, so clearing the store and switching to the unpaired group
        // happen on the click itself; only revocation is left to the background.
        assertFalse(store.isPaired());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.unpairedGroup).getVisibility());
        // Polls the relay with the old token until it answers 401; any other failure, such as a
        // network error, just means keep polling until the timeout.
        waitUntil(() -> {
            try {
                PairingApiClient.fetchCashBalance(relayUrl, "base", token, "");
                return false;
            } catch (PairingApiClient.HttpStatusException e) {
                return e.statusCode == 401;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void demoDisconnectKeepsTheDemoBase() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.demoButton).performClick();
        activity.findViewById(R.id.disconnectButton).performClick();
        activity.findViewById(R.id.demoButton).performClick();
        // A revocation would run on the request thread before this report.
        activity.findViewById(R.id.balancesButton).performClick();
        // The report screen starts only after its request finishes, so this waits for the start to
        // be recorded before reading the intent.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BalanceActivity.class.getName(), report.getComponent().getClassName());
        assertTrue(report.getBooleanExtra(MainActivity.EXTRA_IS_DEMO, false));
    }
}
