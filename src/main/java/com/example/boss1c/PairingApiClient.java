/*
 * Sends requests to a server that the phone reaches only through a relay. Each call wraps the
 * target path, method, X-Api-Key header and body in a JSON envelope and POSTs it to the relay's
 * request queue for the instance. It then polls that request every POLL_INTERVAL_MS until the
 * relay reports it done or POLL_TIMEOUT_MS runs out. The inner status code is checked like a
 * direct HTTP status, so a non-2xx result raises HttpStatusException either from the relay itself
 * or from the queued request. Every public method blocks its thread and keeps no state beyond
 * constants, and a non-blank fingerprint pins the relay's certificate on each connection.
 */
package com.example.boss1c;

import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Клиент телефона к серверу-посреднику: запрос кладётся заданием в очередь инстанса,
 * а результат затем забирается опросом того же посредника.
 */
public class PairingApiClient {
    /**
     * Applies separately to connecting and to reading in each single HTTP exchange, not to the
     * whole polling wait.
     */
    private static final int TIMEOUT_MS = 10_000;
    /** Сколько всего ждём результата задания, прежде чем сдаться. */
    private static final int POLL_TIMEOUT_MS = 120_000;
    /**
     * The deadline is checked only after each poll response and before sleeping. The total wait
     * can therefore exceed POLL_TIMEOUT_MS by up to one interval plus one request's time, about 40
     * polls in all.
     */
    private static final int POLL_INTERVAL_MS = 3_000;

    /**
     * @param fingerprint отпечаток сертификата посредника (см. PairingPayload.fingerprint);
     *                    пустая строка — сертификат не закрепляется.
     */
    public static String fetchCashBalance(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        // The token travels inside the envelope as the queued request's X-Api-Key. The relay
        // connection itself carries no key.
        return submitAndAwait(relayUrl, instanceId, "/v1/balances", "GET", token, "", fingerprint);
    }

    public static String fetchDebts(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        return submitAndAwait(relayUrl, instanceId, "/v1/debts", "GET", token, "", fingerprint);
    }

    public static String fetchSupplierDebts(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        return submitAndAwait(relayUrl, instanceId, "/v1/supplier-debts", "GET", token, "", fingerprint);
    }

    public static String fetchCosts(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        return submitAndAwait(relayUrl, instanceId, "/v1/costs", "GET", token, "", fingerprint);
    }

    public static String fetchManagementBalance(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        return submitAndAwait(relayUrl, instanceId, "/v1/management-balance", "GET", token, "", fingerprint);
    }

    public static String fetchIlliquid(String relayUrl, String instanceId, String token, String fingerprint)
            throws IOException {
        return submitAndAwait(relayUrl, instanceId, "/v1/illiquid", "GET", token, "", fingerprint);
    }

    /** Период передаётся, только если заданы обе границы. */
    public static String fetchSales(
            String relayUrl,
            String instanceId,
            String token,
            String fingerprint,
            Long rangeStartUtcMillis,
            Long rangeEndUtcMillis) throws IOException {
        // A single bound is ignored and no period is sent. With both bounds at 0 the path becomes
        // /v1/sales?start=1970-01-01&end=1970-01-01.
        String path = "/v1/sales";
        if (rangeStartUtcMillis != null && rangeEndUtcMillis != null) {
            path += "?start=" + formatUtcDate(rangeStartUtcMillis)
                    + "&end=" + formatUtcDate(rangeEndUtcMillis);
        }
        return submitAndAwait(relayUrl, instanceId, path, "GET", token, "", fingerprint);
    }

    private static String formatUtcDate(long utcMillis) {
        // A new formatter is made per call, so concurrent callers never share a SimpleDateFormat,
        // which keeps parse state. Only the UTC calendar day is kept, so 0 and 86_399_999 both
        // give 1970-01-01.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(utcMillis));
    }

    public static String fetchTopProducts(
            String relayUrl,
            String instanceId,
            String token,
            String fingerprint,
            Long rangeStartUtcMillis,
            Long rangeEndUtcMillis) throws IOException {
        // Same optional period rule as fetchSales.
        String path = "/v1/top-products";
        if (rangeStartUtcMillis != null && rangeEndUtcMillis != null) {
            path += "?start=" + formatUtcDate(rangeStartUtcMillis)
                    + "&end=" + formatUtcDate(rangeEndUtcMillis);
        }
        return submitAndAwait(relayUrl, instanceId, path, "GET", token, "", fingerprint);
    }

    public static String fetchTopCustomers(
            String relayUrl,
            String instanceId,
            String token,
            String fingerprint,
            Long rangeStartUtcMillis,
            Long rangeEndUtcMillis) throws IOException {
        // Same optional period rule as fetchSales.
        String path = "/v1/top-customers";
        if (rangeStartUtcMillis != null && rangeEndUtcMillis != null) {
            path += "?start=" + formatUtcDate(rangeStartUtcMillis)
                    + "&end=" + formatUtcDate(rangeEndUtcMillis);
        }
        return submitAndAwait(relayUrl, instanceId, path, "GET", token, "", fingerprint);
    }

    public static String fetchIncomeExpenses(
            String relayUrl,
            String instanceId,
            String token,
            String fingerprint,
            Long rangeStartUtcMillis,
            Long rangeEndUtcMillis) throws IOException {
        // Same optional period rule as fetchSales.
        String path = "/v1/income-expenses";
        if (rangeStartUtcMillis != null && rangeEndUtcMillis != null) {
            path += "?start=" + formatUtcDate(rangeStartUtcMillis)
                    + "&end=" + formatUtcDate(rangeEndUtcMillis);
        }
        return submitAndAwait(relayUrl, instanceId, path, "GET", token, "", fingerprint);
    }

    public static String fetchCashFlow(
            String relayUrl,
            String instanceId,
            String token,
            String fingerprint,
            Long rangeStartUtcMillis,
            Long rangeEndUtcMillis) throws IOException {
        // Same optional period rule as fetchSales.
        String path = "/v1/cash-flow";
        if (rangeStartUtcMillis != null && rangeEndUtcMillis != null) {
            path += "?start=" + formatUtcDate(rangeStartUtcMillis)
                    + "&end=" + formatUtcDate(rangeEndUtcMillis);
        }
        return submitAndAwait(relayUrl, instanceId, path, "GET", token, "", fingerprint);
    }

    /** Результат успешной привязки. */
    public static class PairingResult {
        public final String name;
        public final String version;
        /**
         * The device key that later calls pass as their token parameter.
         */
        public final String token;

        PairingResult(String name, String version, String token) {
            this.name = name;
            this.version = version;
            this.token = token;
        }
    }

    /** Ответ сервера не 2xx — несёт код статуса. */
    public static class HttpStatusException extends IOException {
        public final int statusCode;

        public HttpStatusException(int statusCode, String body) {
            // For example, status 404 with body "not found" gives "HTTP 404: not found", while a
            // null or empty body gives just "HTTP 404". PairingActivity shows this message to the
            // user.
            super("HTTP " + statusCode + (body != null && !body.isEmpty() ? ": " + body : ""));
            this.statusCode = statusCode;
        }
    }

    /** Обменивает код привязки из QR на ключ устройства. */
    public static PairingResult redeemCode(String relayUrl, String instanceId, String code, String deviceLabel, String fingerprint) throws IOException {
        // URLEncoder turns spaces into '+', which is rewritten to %20, so "Google Pixel 7" becomes
        // Google%20Pixel%207. A null label sends an empty device parameter.
        String encodedLabel = URLEncoder.encode(deviceLabel == null ? "" : deviceLabel, StandardCharsets.UTF_8.name())
                .replace("+", "%20");
        String path = "/v1/pairing/" + code + "?device=" + encodedLabel;
        // No key is sent, because the device has none until this call returns one.
        String body = submitAndAwait(relayUrl, instanceId, path, "POST", null, "", fingerprint);
        try {
            JSONObject json = new JSONObject(body);
            // A missing name, version or token makes getString throw, and that becomes an
            // IOException like any other network failure.
            return new PairingResult(json.getString("name"), json.getString("version"), json.getString("token"));
        } catch (JSONException e) {
            throw new IOException("Некорректный ответ сервера: " + e.getMessage());
        }
    }

    /** Просит сервер отозвать ключ этого устройства — тем же путём через очередь инстанса. */
    public static void revokeDevice(String relayUrl, String instanceId, String token, String fingerprint) throws IOException {
        // The response body is ignored; any 2xx inner status counts as success.
        submitAndAwait(relayUrl, instanceId, "/v1/device", "POST", token, "", fingerprint);
    }

    /** Подпись устройства из производителя и модели; «Android», если обе пусты. */
    public static String defaultDeviceLabel() {
        String brand = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Nulls become empty first, so an empty brand and an empty model give " ", which trims to
        // "" and falls back to "Android".
        String combined = (brand + " " + model).trim();
        return combined.isEmpty() ? "Android" : combined;
    }

    /** Кладёт задание в очередь инстанса и блокирует поток, пока не придёт результат. */
    private static String submitAndAwait(String relayUrl, String instanceId, String path, String method, String apiKey, String requestBody, String fingerprint) throws IOException {
        // The id returned by the submit step is the only link to the poll step. If submit throws,
        // nothing is polled.
        String requestId = submitRequest(relayUrl, instanceId, path, method, apiKey, requestBody, fingerprint);
        return pollForResult(relayUrl, instanceId, requestId, fingerprint);
    }

    private static String submitRequest(String relayUrl, String instanceId, String path, String method, String apiKey, String requestBody, String fingerprint) throws IOException {
        JSONObject headers = new JSONObject();
        try {
            // The key is placed in the envelope, not on the relay connection, which is opened with
            // a null key.
            if (apiKey != null) {
                headers.put("X-Api-Key", apiKey);
            }

            JSONObject envelope = new JSONObject();
            envelope.put("path", path);
            envelope.put("method", method);
            envelope.put("headers", headers);
            // A null body is sent as an empty string, so the envelope always has all four fields.
            envelope.put("body", requestBody == null ? "" : requestBody);

            String url = joinUrl(relayUrl, "/instances/" + instanceId + "/requests");
            String response = request(url, "POST", null, envelope.toString(), fingerprint);
            // The relay must answer with JSON holding a string "id". Otherwise the JSONException
            // becomes an IOException, and a non-2xx relay status surfaces as HttpStatusException
            // from request().
            return new JSONObject(response).getString("id");
        } catch (JSONException e) {
            throw new IOException("Некорректный обмен с посредником при отправке заявки: " + e.getMessage());
        }
    }

    /** Опрашивает состояние задания с интервалом POLL_INTERVAL_MS, пока оно не выполнено
     *  или не истёк POLL_TIMEOUT_MS. */
    private static String pollForResult(String relayUrl, String instanceId, String requestId, String fingerprint) throws IOException {
        String url = joinUrl(relayUrl, "/instances/" + instanceId + "/requests/" + requestId);
        long deadline = System.currentTimeMillis() + POLL_TIMEOUT_MS;
        while (true) {
            String response = request(url, "GET", null, null, fingerprint);
            JSONObject json;
            try {
                json = new JSONObject(response);
            } catch (JSONException e) {
                throw new IOException("Некорректный ответ посредника при опросе результата: " + e.getMessage());
            }
            // Any other status, including a missing one, means the request is still pending, and
            // the loop continues.
            if ("done".equals(json.optString("status", ""))) {
                // A done result without a code counts as 200, so it is returned as success.
                int code = json.optInt("code", 200);
                String body = json.optString("body", "");
                if (code < 200 || code >= 300) {
                    throw new HttpStatusException(code, body);
                }
                return body;
            }

            if (System.currentTimeMillis() >= deadline) {
                throw new IOException("Сервер-посредник не ответил вовремя, попробуйте ещё раз");
            }
            try {
                Thread.sleep(POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag cleared by sleep, so the calling thread's owner can
                // still see the interruption after the IOException.
                Thread.currentThread().interrupt();
                throw new IOException("Ожидание результата прервано", e);
            }
        }
    }

    private static String joinUrl(String relayUrl, String path) {
        // Exactly one trailing slash is stripped, so a base ending in "/" joined with
        // "/instances/..." gives a single slash; a base ending in "//" still keeps one extra.
        String base = relayUrl.endsWith("/") ? relayUrl.substring(0, relayUrl.length() - 1) : relayUrl;
        return base + path;
    }

    /**
     * @param fingerprint если не пустой и соединение https — сертификат закрепляется по нему
     *                    (см. CertificatePinning); иначе используется обычная проверка системой.
     */
    private static String request(String urlString, String method, String apiKey, String body, String fingerprint) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // Pinning applies only to https with a non-blank fingerprint. Over plain http the
            // fingerprint is ignored, and with a blank one the system's default checks apply.
            if (connection instanceof HttpsURLConnection && fingerprint != null && !fingerprint.trim().isEmpty()) {
                HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                try {
                    httpsConnection.setSSLSocketFactory(CertificatePinning.createPinnedSocketFactory(fingerprint));
                    httpsConnection.setHostnameVerifier(CertificatePinning.NO_HOSTNAME_VERIFICATION);
                } catch (GeneralSecurityException e) {
                    // Wrapped so callers only ever deal with IOException.
                    throw new IOException("Не удалось настроить проверку сертификата: " + e.getMessage(), e);
                }
            }
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (apiKey != null) {
                connection.setRequestProperty("X-Api-Key", apiKey);
            }

            // Only calls with a body open the output stream. Polls pass null and stay plain GET
            // requests.
            if (body != null) {
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            // getResponseCode sends the request and reads the status; connect and read timeouts
            // surface here as IOException.
            int code = connection.getResponseCode();
            // Non-2xx bodies come from the error stream, which can be null; readStream then yields
            // "", so the exception message is just "HTTP <code>".
            InputStream stream = (code >= 200 && code < 300) ? connection.getInputStream() : connection.getErrorStream();
            String responseBody = readStream(stream);
            if (code < 200 || code >= 300) {
                throw new HttpStatusException(code, responseBody);
            }
            return responseBody;
        } finally {
            // Runs on every path, including thrown status errors, releasing the connection.
            connection.disconnect();
        }
    }

    private static String readStream(InputStream stream) throws IOException {
        if (stream == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8))) {
            String line;
            // readLine drops line terminators, so a multi-line body is joined without separators;
            // JSON replies still parse.
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        }
        return builder.toString();
    }
}
