/*
 * Exercises pairing end to end. The main screen's connect button opens PairingActivity, whose scan
 * button starts a scanner, and the test answers that scanner with a chosen QR text as its result.
 * The QR text is either the JSON payload the relay script prints, altered with payloadWith, or
 * text that is not a payload at all. Outcomes are read from the status view, the stored
 * credentials and the result the pairing screen sets when it finishes.
 */
package com.example.boss1c;

import static com.example.boss1c.StubRelay.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PairingActivityTest {

    /** Opens pairing from the main screen and hands the QR text in as the scanner's result. */
    private static PairingActivity scan(MainActivity main, String qr) {
        main.findViewById(R.id.connectButton).performClick();
        // Each call consumes the next activity that main started for a result, so repeated scans
        // in one test each get a new pairing screen.
        Intent pairingIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        PairingActivity pairing = Robolectric.buildActivity(PairingActivity.class, pairingIntent).setup().get();
        pairing.findViewById(R.id.scanButton).performClick();
        Intent scanIntent = shadowOf(pairing).getNextStartedActivityForResult().intent;
        // Answers the scan with RESULT_OK and puts the QR text in the extra the zxing scanner uses
        // for its decoded contents.
        shadowOf(pairing).receiveResult(scanIntent, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, qr));
        return pairing;
    }

    /**
     * Polls until the status text begins with the given prefix, then returns the whole text,
     * including any detail after the prefix.
     */
    private static String waitForStatus(PairingActivity pairing, String prefix) throws InterruptedException {
        TextView status = pairing.findViewById(R.id.statusView);
        waitUntil(() -> status.getText().toString().startsWith(prefix));
        return status.getText().toString();
    }

    @Test
    public void goodQrPairsAndReturnsPaired() throws Exception {
        try (StubRelay relay = new StubRelay()) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            PairingActivity pairing = scan(main, relay.payload.toString());
            waitUntil(pairing::isFinishing);
            assertEquals(Activity.RESULT_OK, shadowOf(pairing).getResultCode());
            CredentialStore store = new CredentialStore(main);
            assertTrue(store.isPaired());
            assertFalse(store.isDemo());

            // Delivering RESULT_OK back to main lets it switch to the paired group, as it does
            // when the pairing screen returns.
            shadowOf(main).receiveResult(new Intent(main, PairingActivity.class), Activity.RESULT_OK, null);
            assertEquals(View.VISIBLE, main.findViewById(R.id.pairedGroup).getVisibility());
            CredentialStore.Credentials saved = store.load();
            // No assertion: the call throws if the relay refuses the stored credentials, and that
            // fails the test.
            PairingApiClient.fetchDebts(saved.relayUrl, saved.instanceId, saved.token, saved.fingerprint);
        }
    }

    @Test
    public void badQrAndRefusedCodeShowPairingErrorThatCopies() throws Exception {
        try (StubRelay relay = new StubRelay()) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // Formatting pairing_error with an empty argument gives just its fixed prefix, which
            // every failure message shares.
            String errorPrefix = main.getString(R.string.pairing_error, "");
            // Four ways to fail: empty text, text that is not JSON, JSON lacking most fields, and
            // a well-formed payload whose code the relay refuses.
            for (String qr : new String[]{"", "not a QR payload", "{\"relayUrl\":\"x\"}", relay.payloadWith("code", "wrong")}) {
                PairingActivity pairing = scan(main, qr);
                String status = waitForStatus(pairing, errorPrefix);
                assertFalse(new CredentialStore(main).isPaired());

                pairing.findViewById(R.id.copyStatusButton).performClick();
                ClipboardManager clipboard = (ClipboardManager) pairing.getSystemService(Context.CLIPBOARD_SERVICE);
                assertEquals(status, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            }
        }
    }

    @Test
    public void httpsRelayIsPinnedToTheFingerprint() throws Exception {
        try (StubRelay relay = new StubRelay("--https", "--port", "0")) {
            MainActivity main = Robolectric.setupActivity(MainActivity.class);
            // A fingerprint that does not match the relay's certificate, so pairing must fail
            // before anything is stored.
            String wrong = relay.payloadWith("fingerprint", "00:11:22:33");
            waitForStatus(scan(main, wrong), main.getString(R.string.pairing_error, ""));
            assertFalse(new CredentialStore(main).isPaired());

            // The payload's fingerprint is uppercased with a colon after every pair but the last,
            // so "ab12cd" becomes "AB:12:CD", and pairing must accept that form.
            String right = relay.payloadWith("fingerprint",
                    relay.payload.getString("fingerprint").toUpperCase().replaceAll("(..)(?!$)", "$1:"));
            waitUntil(scan(main, right)::isFinishing);
            assertTrue(new CredentialStore(main).load().relayUrl.startsWith("https://"));
        }
    }
}
