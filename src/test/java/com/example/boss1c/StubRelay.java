/*
 * Runs the relay script from stubs/ as a child process for the length of a test, reads the pairing
 * payload it prints first, and ends the whole process tree when closed. waitUntil lets tests wait
 * for work done on background threads.
 */
package com.example.boss1c;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;

/** The relay stand-in of stubs/, started for a test (port 8765: the demo address setting). */
final class StubRelay implements AutoCloseable {
    /**
     * The JSON the script prints as its first line of output; tests read its relayUrl, code and
     * fingerprint from it and hand it over as the QR text.
     */
    final JSONObject payload;
    private final Process process;

    StubRelay(String... args) throws IOException, JSONException {
        List<String> command = new ArrayList<>(Arrays.asList("python3", "stubs/relay_stub.py"));
        command.addAll(Arrays.asList(args));
        // The script's error output goes straight into the test output, so its failures can be
        // seen.
        process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        // Blocks on the first line, so the constructor returns only after the script has printed
        // its payload.
        payload = new JSONObject(new BufferedReader(
                new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine());
    }

    /** The printed QR payload with one field replaced. */
    String payloadWith(String key, String value) throws JSONException {
        // Edits a parsed copy, so the shared payload stays unchanged for later calls.
        return new JSONObject(payload.toString()).put(key, value).toString();
    }

    @Override
    public void close() {
        // Child processes are ended and awaited before the script itself, so no process from the
        // script is left running.
        process.descendants().forEach(child -> {
            child.destroy();
            child.onExit().join();
        });
        process.destroy();
        process.onExit().join();
    }

    /** Runs the main looper until the condition holds, while background threads work. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Twenty seconds in all; the condition is checked first, so a condition that already holds
        // returns at once without idling.
        long deadline = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Runs work posted to the main thread, such as callbacks from request threads, with a
            // 20 ms sleep between rounds.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
