/*
 * Opens HTTPS connections whose TLS handshake is checked by a PinnedCertificateTrustManager built
 * from the pins passed to the constructor. openPinnedConnection is the only entry point. On first
 * use it builds the trust manager, then a TLS SSLContext around it, then that context's socket
 * factory, and caches each in a field so later calls reuse the same factory. The synchronized
 * opener also guards this lazy setup, so two threads cannot build it at once.
 */
package com.braletec.sig.android;

import com.braletec.sig.android.service.ssl.PinnedCertificateTrustManager;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Provides SSLSocketFactory that pins the certificates provided.
 */
public class CertificatePinningManager
{
    /**
     * Pins handed to the trust manager.
     */
    private final Map<String, String[]> pinnedCertificates;
    /**
     * Holds only the most recently opened connection; each call overwrites it.
     */
    private HttpsURLConnection connection = null;

    private PinnedCertificateTrustManager trustManager;
    private SSLContext sslContext;
    private SSLSocketFactory socketFactory;


    public CertificatePinningManager(final Map<String, String[]> pubKeys)
    {
        this.pinnedCertificates = pubKeys;
    }


    /**
     * Throws IllegalArgumentException for any scheme other than https before a connection is
     * opened, so a plain HTTP URL never skips the pins; host names must then match strictly.
     */
    public final synchronized HttpsURLConnection openPinnedConnection(String urlString) throws IOException, KeyManagementException, NoSuchAlgorithmException, CertificateException
    {
        URL url = new URL(urlString);
        if(!"https".equalsIgnoreCase(url.getProtocol())){
            throw new IllegalArgumentException("URL was not HTTPS");
        }

        connection = (HttpsURLConnection) url.openConnection();
        connection.setSSLSocketFactory(socketFactory != null ? socketFactory : getSocketFactory());
        connection.setHostnameVerifier(org.apache.http.conn.ssl.SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
        return connection;
    }

    private SSLSocketFactory getSocketFactory() throws NoSuchAlgorithmException, KeyManagementException, CertificateException
    {
        // Reuses the cached context when present, otherwise builds it once.
        SSLContext ctx = sslContext != null ? sslContext : initConnection();
        socketFactory = ctx.getSocketFactory();
        return socketFactory;
    }

    private SSLContext initConnection() throws NoSuchAlgorithmException, KeyManagementException, CertificateException
    {
        TrustManager[] trustManagers = new TrustManager[1];
        trustManagers[0] = getTrustManager();

        sslContext = SSLContext.getInstance("TLS");
        // Null key managers and a null random source leave the platform defaults in place; only
        // the trust side is customized.
        sslContext.init(null, trustManagers, null);
        return sslContext;
    }

    private PinnedCertificateTrustManager getTrustManager() throws NoSuchAlgorithmException, KeyManagementException, CertificateException
    {
        trustManager = trustManager != null ? trustManager : new PinnedCertificateTrustManager(pinnedCertificates);
        return trustManager;
    }

}
