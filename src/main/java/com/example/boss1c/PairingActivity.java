/*
 * Runs the pairing screen. A scanned QR string is parsed by PairingPayload, and its code is
 * redeemed through PairingApiClient on a background thread. The returned token is stored with
 * CredentialStore, and the screen then reports RESULT_OK and closes. Status text, setResult and
 * finish always run on the main thread through mainHandler. A failed parse or redeem leaves the
 * screen open with the error in statusView, which the copy button can put on the clipboard.
 */
package com.example.boss1c;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import com.journeyapps.barcodescanner.ScanContract;
import com.journeyapps.barcodescanner.ScanOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Экран привязки устройства к базе: пользователь сканирует QR-код, телефон обменивает код
 * привязки на ключ устройства, сохраняет его и возвращает результат вызвавшему экрану.
 */
public class PairingActivity extends AppCompatActivity {

    /**
     * One worker thread, so redeems from repeated scans run one after another in scan order, and
     * the blocking network calls stay off the main thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView statusView;

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires. getContents() is null when the scan is cancelled, and then
     * nothing happens.
     */
    private final ActivityResultLauncher<ScanOptions> scanLauncher = registerForActivityResult(
            new ScanContract(),
            result -> {
                if (result.getContents() != null) {
                    handleScannedPayload(result.getContents());
                }
            });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate and setContentView, ahead of any view being inflated.
        SettingsStore.applyTheme(this, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pairing);
        setTitle(R.string.pairing_title);

        statusView = findViewById(R.id.statusView);
        findViewById(R.id.scanButton).setOnClickListener(v -> startScan());
        findViewById(R.id.copyStatusButton).setOnClickListener(v -> copyStatusToClipboard());
    }

    @Override
    protected void onDestroy() {
        // A redeem already submitted still runs and saves its key; the thread then ends.
        executor.shutdown();
        super.onDestroy();
    }

    private void startScan() {
        ScanOptions options = new ScanOptions();
        options.setDesiredBarcodeFormats(ScanOptions.QR_CODE);
        options.setBeepEnabled(true);
        options.setOrientationLocked(true);
        scanLauncher.launch(options);
    }

    /** Копирует текущий текст статуса в буфер обмена. */
    private void copyStatusToClipboard() {
        String text = statusView.getText().toString();
        // An empty status copies nothing and shows no toast.
        if (text.isEmpty()) return;
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("Boss1c", text));
        Toast.makeText(this, R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    private void handleScannedPayload(String raw) {
        PairingPayload payload;
        try {
            payload = PairingPayload.parse(raw);
        } catch (PairingPayload.PairingPayloadException e) {
            showStatus(getString(R.string.pairing_error, e.getMessage()));
            return;
        }
        redeem(payload.relayUrl, payload.instanceId, payload.code, payload.fingerprint);
    }

    private void redeem(final String relayUrl, final String instanceId, final String code, final String fingerprint) {
        // Shown at once on the main thread's queue; the worker may take up to the client's polling
        // deadline before anything else appears.
        showStatus(getString(R.string.pairing_in_progress));
        executor.execute(() -> {
            try {
                PairingApiClient.PairingResult result = PairingApiClient.redeemCode(
                        relayUrl,
                        instanceId,
                        code,
                        PairingApiClient.defaultDeviceLabel(),
                        fingerprint);
                // save runs on the worker before setResult and finish are posted, so RESULT_OK is
                // only delivered after the key was stored; an exception from save lands in the
                // catch like a network failure.
                CredentialStore credentialStore = new CredentialStore(PairingActivity.this);
                credentialStore.save(relayUrl, instanceId, result.token, fingerprint);
                mainHandler.post(() -> {
                    setResult(RESULT_OK);
                    finish();
                });
            } catch (Exception e) {
                // Any failure, including an HttpStatusException whose message carries the status
                // and body, goes to the status line and the screen stays open for another scan.
                showStatus(getString(R.string.pairing_error, e.getMessage()));
            }
        });
    }

    private void showStatus(final String text) {
        // Posting lets the worker thread call this, since views may only be touched on the main
        // thread.
        mainHandler.post(() -> statusView.setText(text));
    }
}
