/*
 * Builds a TLS socket factory whose trust manager accepts a server only when the SHA-256 of the
 * first certificate in its chain equals the expected fingerprint. The fingerprint is normalised
 * once and captured by the trust manager. Each handshake then hashes the presented certificate
 * with sha256Hex and compares the two strings. Client certificate checks are always refused, and
 * no issuers are advertised.
 */
package com.example.boss1c;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Закрепление сертификата посредника: доверяем только сертификату сервера, чей SHA-256
 * совпадает с отпечатком из QR-кода.
 */
public final class CertificatePinning {

    /** Имя хоста не проверяется: проверкой служит сам отпечаток. */
    public static final HostnameVerifier NO_HOSTNAME_VERIFICATION = (hostname, session) -> true;

    private CertificatePinning() {
    }

    /**
     * @param fingerprint SHA-256 сертификата в hex; двоеточия, пробелы и регистр не важны.
     */
    public static SSLSocketFactory createPinnedSocketFactory(String fingerprint) throws GeneralSecurityException {
        // Normalises the expected value, so "AB:CD ef" becomes "abcdef" and matches the lower-case
        // hex that sha256Hex produces. A null fingerprint throws here.
        String expected = fingerprint.replaceAll("[:\\s]", "").toLowerCase(Locale.ROOT);
        TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The factory is used only as a TLS client, so any request to verify a client
                // certificate is refused.
                throw new CertificateException("Клиентские сертификаты не принимаются");
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                // The handshake passes exactly when the SHA-256 of the first certificate's DER
                // encoding equals the expected hex. A null or empty chain is rejected.
                if (chain == null || chain.length == 0 || !expected.equals(sha256Hex(chain[0].getEncoded()))) {
                    throw new CertificateException("Сертификат посредника не совпадает с отпечатком из QR-кода");
                }
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        // Passing no key managers means no client certificate is offered. The null random source
        // leaves the platform default in place.
        context.init(null, new TrustManager[]{trustManager}, null);
        return context.getSocketFactory();
    }

    private static String sha256Hex(byte[] data) throws CertificateException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                // Each digest byte becomes two lower-case hex digits, so the 32-byte hash gives 64
                // characters.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // A missing SHA-256 provider becomes a certificate failure, so the handshake aborts
            // instead of passing.
            throw new CertificateException(e);
        }
    }
}
