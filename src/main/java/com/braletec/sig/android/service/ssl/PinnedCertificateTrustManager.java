/*
 * Checks a server's certificate chain in four steps. It rebuilds the chain from root to leaf, runs
 * the platform's default X509 trust managers over it, checks every certificate's dates, and then
 * requires at least one certificate that matches a pin or has matched before. Pins arrive as a map
 * from a subject name to hex strings of SHA-256 digests over the encoded public key, and the
 * constructor decodes them into byte arrays once. Matching certificates are kept in a shared set
 * across calls. Client certificates are always rejected.
 */
package com.braletec.sig.android.service.ssl;

import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class PinnedCertificateTrustManager implements X509TrustManager {
    /**
     * Holds every certificate that has matched a pin. A chain containing any of them counts as
     * pinned later, but must still pass the platform and validity checks.
     */
    private final Set<X509Certificate> trustedCertificates = Collections.synchronizedSet(new HashSet<X509Certificate>());
    /**
     * Keys must be in the form matchesPin builds, with the subject's comma-separated parts
     * reversed. Each value is a list of byte-array digests.
     */
    private HashMap pins;

    /**
     * An empty map throws CertificateException. A null pin, or one shorter than two characters,
     * makes buildPinMap throw IllegalArgumentException.
     */
    public PinnedCertificateTrustManager(Map pinList) throws CertificateException {
        if (pinList.size() <= 0) {
            throw new CertificateException("Pin List May Not Be Empty");
        }

        this.pins = buildPinMap(pinList);
    }

    /**
     * Hashes the encoded public key with SHA-256 and looks up pins under the reversed subject
     * name: CN=a,O=b,C=US becomes C=US,O=b,CN=a. It returns true and records the certificate on
     * the first equal digest. It returns false when the name has no entry or no digest matches.
     */
    private boolean matchesPin(X509Certificate certificate) throws CertificateException {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA256");
            byte[] publicKeyDigest = md.digest(certificate.getPublicKey().getEncoded());
            String distinguishedName = certificate.getSubjectDN().getName();
            // Splits only on commas with no backslash before them, so an escaped comma stays
            // inside its part.
            String[] distinguishedNameKeyValues = distinguishedName.split(String.format("(?<!\\\\)%1$s", ","));
            StringBuilder multiEntryReversedDistinguishedName = new StringBuilder();

            for (int i = distinguishedNameKeyValues.length - 1; i >= 0; --i) {
                if (distinguishedNameKeyValues[i].contains("\\,")) {
                    // Every backslash is removed from a part holding an escaped comma, so O=a\,b
                    // becomes O=a,b.
                    multiEntryReversedDistinguishedName.append(distinguishedNameKeyValues[i].replaceAll("\\\\", ""));
                } else {
                    multiEntryReversedDistinguishedName.append(distinguishedNameKeyValues[i]);
                }
                if (i != 0) {
                    multiEntryReversedDistinguishedName.append(",");
                }
            }

            distinguishedName = multiEntryReversedDistinguishedName.toString();
            List keyDigests = (List) this.pins.get(distinguishedName);
            if (keyDigests != null) {
                int i = keyDigests.size();

                for (int j = 0; j < i; ++j) {
                    if (Arrays.equals((byte[])keyDigests.get(j), publicKeyDigest)) {
                        this.trustedCertificates.add(certificate);
                        return true;
                    }
                }
                return false;

            }

        } catch (NoSuchAlgorithmException ex) {
            // A missing SHA256 digest provider surfaces as a CertificateException.
            throw new CertificateException(ex);
        }
        return false;
    }

    /**
     * Decodes each hex pin two characters per byte, in the order given. For example, "0aff" yields
     * the bytes 0x0a and 0xff. An odd-length pin runs past the end of the string and throws an
     * index exception.
     */
    private static HashMap buildPinMap(Map pinList) {
        HashMap pinListDigests = new HashMap();
        Set pinListEntries = pinList.entrySet();
        Iterator pinListIterator = pinListEntries.iterator();

        while(true) {
            while(pinListIterator.hasNext()) {
                Map.Entry pinListEntry = (Map.Entry)pinListIterator.next();
                String[] pins = (String[])pinListEntry.getValue();
                List pinDigests = new LinkedList();
                String[] pinArray = pins;
                int pinCount = pins.length;

                for(int pinIndex = 0; pinIndex < pinCount; ++pinIndex) {
                    String pin = pinArray[pinIndex];
                    if (pin != null && pin.length() >= 2) {
                        int len = pin.length();
                        byte[] data = new byte[len / 2];

                        for(int i = 0; i < len; i += 2) {
                            // The first character gives the high four bits and the second the low
                            // four, so "a5" becomes 0xa5.
                            data[i / 2] = (byte)((Character.digit(pin.charAt(i), 16) << 4) + Character.digit(pin.charAt(i + 1), 16));
                        }

                        pinDigests.add(data);
                    } else {
                        throw new IllegalArgumentException("Pin is Null or contains a non-hex string");
                    }
                }
                pinListDigests.put(pinListEntry.getKey(), pinDigests);
            }
            return pinListDigests;
        }
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        throw new CertificateException("We don't handle this");
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        int x509CertificatesLength = x509Certificates.length;
        X509Certificate[] orderedChain = new X509Certificate[x509CertificatesLength];
        List certificateList = Arrays.asList(x509Certificates);
        int i = x509CertificatesLength - 1;

        X509Certificate current = null;
        Iterator rootIterator = certificateList.iterator();

        // Find the root of the chain: a certificate whose issuer is absent or itself
        while(rootIterator.hasNext()) {
            X509Certificate certificate = (X509Certificate)rootIterator.next();
            X509Certificate match = certificate;
            X509Certificate certCheck = null;
            Iterator issuerIterator = certificateList.iterator();

            while(issuerIterator.hasNext()) {
                X509Certificate matchTemp = (X509Certificate)issuerIterator.next();
                // Issuer links are found by comparing the principal of the subject name with the
                // principal of the issuer name.
                if (matchTemp.getSubjectDN().equals(match.getIssuerDN())) {
                    certCheck = matchTemp;
                    break;
                }
            }

            // The first certificate in input order that qualifies becomes the root.
            if (certCheck == null || certCheck.equals(match)) {
                current = match;
                break;
            }
        }

        orderedChain[i] = current;

        // Fill the chain from the root downwards by following issuer links
        do {
            X509Certificate dest = null;
            Iterator childIterator = certificateList.iterator();

            while(childIterator.hasNext()) {
                X509Certificate x509Certificate = (X509Certificate)childIterator.next();
                Principal query = current.getSubjectDN();
                // The first other certificate naming current as its issuer becomes the next link
                // toward the leaf.
                if (x509Certificate.getIssuerDN().equals(query) && !x509Certificate.equals(current)) {
                    dest = x509Certificate;
                    break;
                }
            }

            current = dest;
            // Building stops when no child is found or index 0 has been filled; then the checks
            // run once and the method returns or throws.
            if (dest == null || i <= 0) {
                boolean certificateFound = false;
                int len = orderedChain.length;

                int s;
                X509Certificate x509Certificate;
                for(s = 0; s < len; ++s) {
                    x509Certificate = orderedChain[s];
                    // A chain with any previously matched certificate counts as pinned, but must
                    // still pass the platform and validity checks below.
                    if (this.trustedCertificates.contains(x509Certificate)) {
                        certificateFound = true;
                    }
                }

                len = orderedChain.length;
                if (len <= 0) {
                    throw new IllegalArgumentException("X509Certificate is empty");
                } else if (authType != null) {
                    try {
                        TrustManagerFactory e = TrustManagerFactory.getInstance("X509");
                        // Initialising with a null KeyStore loads the platform's default trust
                        // store.
                        e.init((KeyStore)null);
                        TrustManager[] trustManagers = e.getTrustManagers();
                        TrustManager[] managers = trustManagers;
                        int managerCount = trustManagers.length;

                        for(int managerIndex = 0; managerIndex < managerCount; ++managerIndex) {
                            TrustManager trustManager = managers[managerIndex];
                            X509TrustManager x509TrustManager = (X509TrustManager)trustManager;
                            // Every default manager must accept the ordered chain, and any
                            // exception from one is wrapped in CertificateException.
                            x509TrustManager.checkServerTrusted(orderedChain, authType);
                        }
                    } catch (Exception ex) {
                        throw new CertificateException(ex);
                    }

                    for(s = 0; s < len; ++s) {
                        x509Certificate = orderedChain[s];
                        // checkValidity throws when the current time is outside the certificate's
                        // dates. matchesPin runs on every certificate even after a match, so each
                        // matching one is recorded.
                        x509Certificate.checkValidity();
                        if (this.matchesPin(x509Certificate)) {
                            certificateFound = true;
                        }
                    }

                    if (!certificateFound) {
                        throw new CertificateException("No Trusted Certificate Found in Certificate Chain");
                    }
                    return;

                } else {
                    throw new CertificateException("AuthType is null");
                }
            } else {
                i--;
                orderedChain[i] = current;
            }
        } while(current != null);

    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return null;
    }
}
