package com.example.boss1c;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Содержимое QR-кода привязки.
 *
 * {@code fingerprint} может отсутствовать в QR-коде — тогда сохраняется пустая строка,
 * и PairingApiClient не закрепляет сертификат.
 */
public class PairingPayload {
    public final String relayUrl;
    public final String instanceId;
    public final String code;
    /** Отпечаток сертификата посредника. Может быть пустой строкой, см. javadoc класса. */
    public final String fingerprint;

    private PairingPayload(String relayUrl, String instanceId, String code, String fingerprint) {
        this.relayUrl = relayUrl;
        this.instanceId = instanceId;
        this.code = code;
        this.fingerprint = fingerprint;
    }

    public static class PairingPayloadException extends Exception {
        public PairingPayloadException(String message) {
            super(message);
        }
    }

    /** Разбирает сырую строку из QR-кода. Бросает исключение с понятным текстом, если формат
     *  не подходит (нет полей, не JSON). */
    public static PairingPayload parse(String raw) throws PairingPayloadException {
        if (raw == null || raw.trim().isEmpty()) {
            throw new PairingPayloadException("Пустой QR-код");
        }
        try {
            JSONObject json = new JSONObject(raw);
            String relayUrl = json.optString("relayUrl", "").trim();
            String instanceId = json.optString("instanceId", "").trim();
            String code = json.optString("code", "").trim();
            String fingerprint = json.optString("fingerprint", "").trim();
            if (relayUrl.isEmpty() || instanceId.isEmpty() || code.isEmpty()) {
                throw new PairingPayloadException("В QR-коде нет адреса посредника, идентификатора базы или кода");
            }
            return new PairingPayload(relayUrl, instanceId, code, fingerprint);
        } catch (JSONException e) {
            throw new PairingPayloadException("QR-код не распознан: " + e.getMessage());
        }
    }
}
