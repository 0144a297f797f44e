/*
 * Keeps the device's pairing to a relay in a private SharedPreferences file: relay address,
 * instance id, token and certificate fingerprint, plus a flag marking the demo pairing. save and
 * saveDemo both go through write, load rebuilds a Credentials object, and clear wipes the whole
 * file. A stored token is what counts as paired. When it is absent, load returns null and isPaired
 * returns false.
 */
package com.example.boss1c;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Хранилище привязки устройства: адрес посредника, идентификатор базы, ключ устройства и
 * отпечаток сертификата. Демо-база хранится так же, с отдельным признаком.
 */
public class CredentialStore {
    /** База и ключ демо-базы заглушки посредника (stubs/). */
    static final String DEMO_INSTANCE_ID = "demo";
    static final String DEMO_TOKEN = "demo-token";

    private static final String PREFS = "credentials";
    private static final String KEY_RELAY_URL = "relay_url";
    private static final String KEY_INSTANCE_ID = "instance_id";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_FINGERPRINT = "fingerprint";
    private static final String KEY_DEMO = "demo";

    private final Context context;
    private final SharedPreferences prefs;

    /** Данные привязки. */
    public static class Credentials {
        public final String relayUrl;
        public final String instanceId;
        public final String token;
        public final String fingerprint;

        Credentials(String relayUrl, String instanceId, String token, String fingerprint) {
            this.relayUrl = relayUrl;
            this.instanceId = instanceId;
            this.token = token;
            this.fingerprint = fingerprint;
        }
    }

    public CredentialStore(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Сохраняет привязку к настоящей базе. */
    public void save(String relayUrl, String instanceId, String token, String fingerprint) {
        write(relayUrl, instanceId, token, fingerprint, false);
    }

    /** Сохраняет привязку к демо-базе; адрес её посредника — строковый ресурс demo_relay_url. */
    public void saveDemo() {
        // The demo pairing takes its relay address from resources, uses the fixed demo id and
        // token, and stores an empty fingerprint.
        write(context.getString(R.string.demo_relay_url), DEMO_INSTANCE_ID, DEMO_TOKEN, "", true);
    }

    private void write(String relayUrl, String instanceId, String token, String fingerprint, boolean demo) {
        // All five values go into one edit, so readers of this object see the whole new pairing
        // together. apply updates memory at once and writes to disk in the background. A null
        // fingerprint is stored as empty text.
        prefs.edit()
                .putString(KEY_RELAY_URL, relayUrl)
                .putString(KEY_INSTANCE_ID, instanceId)
                .putString(KEY_TOKEN, token)
                .putString(KEY_FINGERPRINT, fingerprint == null ? "" : fingerprint)
                .putBoolean(KEY_DEMO, demo)
                .apply();
    }

    /** Привязка или null, если устройство не привязано. */
    public Credentials load() {
        // The token alone decides whether a pairing exists. The other fields fall back to empty
        // text if they are missing.
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            return null;
        }
        return new Credentials(
                prefs.getString(KEY_RELAY_URL, ""),
                prefs.getString(KEY_INSTANCE_ID, ""),
                token,
                prefs.getString(KEY_FINGERPRINT, ""));
    }

    public boolean isPaired() {
        // Agrees with load: true exactly when a token key is stored.
        return prefs.contains(KEY_TOKEN);
    }

    public boolean isDemo() {
        // False both for a real pairing and for a device that is not paired.
        return prefs.getBoolean(KEY_DEMO, false);
    }

    /** Забывает привязку, демо-признак тоже. */
    public void clear() {
        // Clears the entire credentials file, so both isPaired and isDemo become false.
        prefs.edit().clear().apply();
    }
}
