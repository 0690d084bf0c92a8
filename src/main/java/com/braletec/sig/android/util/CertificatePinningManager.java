package com.braletec.sig.android.util;

import com.braletec.sig.android.service.ssl.PinnedCertificateTrustManager;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Certificate Pinning manager for HttpsURLconnection
 */
public class CertificatePinningManager {
    /**
     * Handed unchanged to PinnedCertificateTrustManager when the first connection is opened.
     */
    private final HashMap pins;
    private HttpsURLConnection connection = null;
    private PinnedCertificateTrustManager trustManager;
    private SSLSocketFactory socketFactory;
    private SSLContext sslContext;

    /**
     * Initialize the certificate pinning manager with a HashMap of cert subjects and hashes.
     *
     * @param pins HashMap of cert subjects and their hashes.
     */
    public CertificatePinningManager(HashMap pins) {
        this.pins = pins;
    }

    /**
     * Prepare {@link #connection} for secure communication.
     *
     * @param url URL to which to open connection.
     * @return     {@link #connection}.
     * @throws IOException Invalid URL.
     * @throws KeyManagementException Invalid KeyManager
     * @throws NoSuchAlgorithmException Invalid algorithm
     */
    public final synchronized HttpsURLConnection openPinnedConnection(final String url)
            throws IOException, KeyManagementException, NoSuchAlgorithmException, CertificateException, java.security.KeyStoreException, java.security.UnrecoverableKeyException {
        TrustManager[] managers;
        URL secureUrl = new URL(url);

        // Only HTTPS is accepted; any other protocol throws IllegalArgumentException.
        if ("https".equalsIgnoreCase(secureUrl.getProtocol())) {
            // Overwritten on every call; it holds only the latest connection.
            connection = (HttpsURLConnection) secureUrl.openConnection();
            SSLSocketFactory factory;

            // The trust manager, SSL context and socket factory are built on first use. They are
            // then reused for every later connection.
            if (socketFactory != null) {
                factory = socketFactory;
            } else {
                if (sslContext == null) {
                    if (trustManager == null) {
                        trustManager = new PinnedCertificateTrustManager(pins);
                    }
                    managers = new TrustManager[]{trustManager};
                    sslContext = SSLContext.getInstance("TLS");
                    // Null key managers and random source leave those to platform defaults. Only
                    // the trust decision comes from the pinned manager.
                    sslContext.init(null, managers, null);
                }
                socketFactory = sslContext.getSocketFactory();
                factory = socketFactory;
            }
            connection.setSSLSocketFactory(factory);

            // The host name must match the certificate, and a wildcard matches only one subdomain
            // level.
            connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);

            return connection;
        } else {
            throw new IllegalArgumentException("URL was not HTTPS");
        }
    }

}
