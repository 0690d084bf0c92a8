package com.braletec.sig.android;

import android.os.Looper;

import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.safetynet.SecureDetectRootTask;
import com.braletec.sig.android.util.CertificatePinningManager;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.util.PinningException;
import com.google.gson.JsonObject;
import com.ixtanix.services.root.RootLogProvider;
import com.sun.net.httpserver.*;

import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.security.*;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import javax.net.ssl.*;
import javax.security.auth.x500.X500Principal;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device-risk score of the start goes with the profile request; SafetyNet; root check; certificate pinning. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRiskTest {

    private final BankServer server;

    public DeviceRiskTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private static final File SU = new File("data/local/su");

    /** Rooted: an executable su in data/local, a folder RootDetector searches (relative, as on the device). */
    @BeforeClass
    public static void rootTheDevice() throws Exception {
        SU.getParentFile().mkdirs();
        assertTrue(SU.createNewFile() && SU.setExecutable(true));
    }

    @AfterClass
    public static void unroot() {
        // The folders go only if the test made them (then empty).
        SU.delete();
        SU.getParentFile().delete();
        new File("data").delete();
    }

    /**
     * Sign-in: the start's score goes with the profile request. Without the SDK's offline key message (not part of the
     * app) its init stops at that missing parameter, the listener gets INTERNAL_ERROR and the score stays InAuthScore's
     * "other" (3/3), although RootDetector's own check finds the su binary. The answer's nonce starts the SafetyNet
     * step; the Play-services stand-in fails it (no Play services), the task ends and nothing is registered.
     */
    @Test
    public void signInSendsTheStartScoreAndRunsTheSafetyNetStep() throws Exception {
        LoginEndpoints.user(server.data, "jsmith").addProperty("attest", true);
        SecureDetectRootTask safetyNet = SecureDetectRootTask.getInstance();
        LoginTest.signInToAccounts(server);
        safetyNet.join(5000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(safetyNet, SecureDetectRootTask.getInstance());
        assertTrue(server.data.getAsJsonObject("nonces").has("jsmith"));
        assertFalse(server.data.has("attestations"));
        JsonObject score = server.data.getAsJsonObject("deviceRisk").getAsJsonObject("jsmith");
        assertEquals("3", score.get("rootScore").getAsString());
        assertEquals("3", score.get("malwareScore").getAsString());
        assertEquals("", score.get("malware").getAsString());
        assertEquals("DEVICE_ROOTED", RootLogProvider.getRootLog(RuntimeEnvironment.getApplication()).name);
    }

    private static X509Certificate certificate(String subject, KeyPair keys, KeyPair issuerKeys) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(new X500Principal("CN=Test Bank CA"));
        generator.setSubjectDN(new X500Principal(subject));
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        generator.addExtension(Extension.basicConstraints, true, new BasicConstraints(keys == issuerKeys));
        return generator.generate(issuerKeys.getPrivate(), "BC");
    }

    @Test
    public void unpinnedServerIsRefusedAndPinnedIssuerGoesThrough() throws Exception {
        AppStart.launch(server);
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair caKeys = rsa.generateKeyPair();
        KeyPair serverKeys = rsa.generateKeyPair();
        X509Certificate ca = certificate("CN=Test Bank CA", caKeys, caKeys);
        X509Certificate leaf = certificate("CN=localhost", serverKeys, caKeys);
        char[] password = "changeit".toCharArray();
        // The device trusts the test CA: the platform check the pins come on top of.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("ca", ca);
        File trustFile = File.createTempFile("trust", ".p12");
        try (FileOutputStream out = new FileOutputStream(trustFile)) {
            trust.store(out, password);
        }
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", serverKeys.getPrivate(), password, new java.security.cert.Certificate[] {leaf, ca});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls) {
            @Override
            public void configure(HttpsParameters params) {
                // The pinning trust manager takes the RSA / ECDHE_RSA key exchanges of TLS 1.2.
                SSLParameters parameters = tls.getDefaultSSLParameters();
                parameters.setProtocols(new String[] {"TLSv1.2"});
                params.setSSLParameters(parameters);
            }
        });
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        String url = "https://localhost:" + server.getAddress().getPort() + "/flush_data";
        try {
            // The app's pins (its CAs and CertificatePinProvider's overrides) don't name this CA.
            ChaseApplication app = (ChaseApplication) RuntimeEnvironment.getApplication();
            try {
                new HttpUrlConnectionHelper(app).sendPost(url, "", "application/x-www-form-urlencoded", true);
                fail("an unpinned server is refused");
            } catch (PinningException e) {
                assertEquals("1012", new JPResponse().addGenericFatalError(e, "Failed.", app, app).getErrors().get(0).getCode());
            }
            // The overrides with the CA's key pinned (subject -> SHA-256 of its public key): the connection goes through.
            HashMap<String, String[]> pins = CertificatePinProvider.getPinnedCertificates();
            pins.put("CN=Test Bank CA", new String[] {String.format("%064x",
                    new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(ca.getPublicKey().getEncoded())))});
            assertEquals(200, new CertificatePinningManager(pins).openPinnedConnection(url).getResponseCode());
        } finally {
            server.stop(0);
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
            trustFile.delete();
        }
    }
}
