/*
 * Static helpers for the fingerprint flow: checking that the device has a sensor and enrolled
 * fingers, checking that a freshly generated AndroidKeyStore key lives in secure hardware,
 * creating and fetching those AES keys, and adding or removing the fingerprint fragments by tag.
 * createKey and getKey share the static keyStore field, reloading it from the AndroidKeyStore
 * provider on each call, so getKey finds keys made by an earlier createKey with the same alias.
 * isKeyInSecureHardware depends on that order: it creates the probe key first and then reads it
 * back. The fragment helpers commit with state loss allowed, so they can run after the activity
 * has saved its state.
 */
package com.braletec.sig.android.fingerprint.util;

import android.annotation.TargetApi;
import android.app.FragmentManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.fingerprint.fragment.FingerPrintDialogFragment;
import com.braletec.sig.android.fingerprint.fragment.FingerprintFragment;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;

@TargetApi(23)
public class FingerprintUtil {

    /**
     * Reassigned by both getKey and createKey; holds whichever keystore instance the latest call
     * loaded.
     */
    private static KeyStore keyStore;
    private static KeyGenerator keyGenerator;

    /**
     * check if it's possible to use fingerprint sensor for authentication
     *
     * @param context reference to the context class
     * @return true if it's possible to use FP
     */
    public static boolean isFingerprintAvailable(final Context context) {
        // FingerprintManager exists only from API 23, so older devices report false without
        // touching the service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            final FingerprintManager fingerprintManager =
                    (FingerprintManager) context.getApplicationContext()
                            .getSystemService(Context.FINGERPRINT_SERVICE);

            // Both conditions are needed: a sensor with no enrolled fingers cannot authenticate
            // anyone.
            if (fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints()) {

                return true;
            }
        }
        return false;
    }

    /**
     * Unlike isFingerprintAvailable, this does not require any enrolled fingerprints.
     */
    public static boolean isHardwareDetected(JPActivity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ((FingerprintManager)activity.getApplicationContext().
                    getSystemService(Context.FINGERPRINT_SERVICE)).isHardwareDetected();
        }
        return false;
    }

    /**
     * check if the key store is allocated on secure hardware
     *
     * @param context reference to the context class
     * @return true if the key is inside secure hardware
     */
    public static boolean isKeyInSecureHardware(Context context) {

        // Passing this check generates a key under a fixed alias on every call, and only then is
        // that key inspected.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ((FingerprintManager) context.getApplicationContext()
                .getSystemService(Context.FINGERPRINT_SERVICE)).isHardwareDetected()) {


            // check if the key is saved in secure hardware and if user has to authenticate
            // every time to use it
            String manufacturer = android.os.Build.MANUFACTURER;
            createKey("SECURE_HARDWARE_ANDROID_FINGERPRINT");

            SecretKey key = getKey("SECURE_HARDWARE_ANDROID_FINGERPRINT");
            try {
                // KeyInfo is obtained through a SecretKeyFactory of the same provider; any failure
                // here, including a null key from getKey, lands in the catch and yields false.
                KeyInfo keyInfo = (KeyInfo) SecretKeyFactory
                        .getInstance(key.getAlgorithm(), "AndroidKeyStore")
                        .getKeySpec(key, KeyInfo.class);


                // For this one manufacturer only residence in secure hardware is checked; for
                // every other manufacturer the user-authentication requirement must also be
                // enforced by that hardware.
                if (manufacturer.equalsIgnoreCase("samsung")) {
                    return keyInfo.isInsideSecureHardware();
                } else {
                    return keyInfo.isInsideSecureHardware() &&
                            keyInfo.isUserAuthenticationRequirementEnforcedBySecureHardware();
                }
            } catch (Exception e) {

                // ignore
            }
        }
        return false;
    }

    /**
     * gets the saved key
     *
     * @param keyName secured key name
     * @return the stored key
     */
    public static SecretKey getKey(final String keyName) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore takes no input stream, so load(null) just initialises it.
            keyStore.load(null);
            // Returns null when no key exists under the alias; keystore keys carry no password,
            // hence the null.
            return (SecretKey) keyStore.getKey(keyName, null);
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException e) {
            // Checked keystore failures become unchecked, so callers need no try block.
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Generates a secured key in the keystore
     */
    public static boolean createKey(final String keyName) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
            // The key may encrypt and decrypt with 256-bit AES in CBC mode with PKCS7 padding, and
            // cannot be used until the user has authenticated.
            keyGenerator.init(new KeyGenParameterSpec.Builder(keyName,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                    .setKeySize(256)
                    .build());
            keyGenerator.generateKey();
        } catch (KeyStoreException
                | NoSuchAlgorithmException
                | InvalidAlgorithmParameterException
                | NoSuchProviderException
                | CertificateException
                | IOException e) {
            throw new RuntimeException(e);
        }
        // Returns true whenever it returns at all; every failure is thrown instead.
        return true;
    }

    /**
     * Adds the fingerprint fragment if it is not already added
     */
    public static void showFingerprintFragment(FragmentManager fragmentManager,
                                               boolean cipherMode, String title, String message) {
        final String FINGERPRINT_FRAGMENT_TAG = "FingerprintFragment";

        // Looking up the tag first keeps repeated calls from stacking a second fragment.
        FingerprintFragment fragment = (FingerprintFragment) fragmentManager
                .findFragmentByTag("FingerprintFragment");
        if (fragment == null) {
            fragment = new FingerprintFragment();
            // The cipher flag, title and message are nested in an inner bundle stored under a
            // single key of the arguments.
            Bundle fpBundle = new Bundle();
            fpBundle.putBoolean("cipher_mode", cipherMode);
            fpBundle.putString("title", title);
            fpBundle.putString("message", message);
            Bundle args = new Bundle();
            args.putBundle("FingerPrintDialogBundle", fpBundle);
            fragment.setArguments(args);
            // Added with a tag only and no container view, so the fragment has no place in the
            // layout.
            fragmentManager.beginTransaction()
                    .add(fragment, FINGERPRINT_FRAGMENT_TAG)
                    .commitAllowingStateLoss();
        }
    }

    public static void dismissFingerprintFragments(FragmentManager fragmentManager) {
        // Remove the fingerprint fragments if present
        final String FINGERPRINT_FRAGMENT_TAG = "FingerprintFragment";
        final String FINGERPRINT_DIALOG_FRAGMENT_TAG = "FingerprintDialogFragment";
        FingerprintFragment fingerprintFragment = (FingerprintFragment) fragmentManager
                .findFragmentByTag(FINGERPRINT_FRAGMENT_TAG);
        FingerPrintDialogFragment fingerprintDialogFragment = (FingerPrintDialogFragment) fragmentManager
                .findFragmentByTag(FINGERPRINT_DIALOG_FRAGMENT_TAG);
        // The dialog fragment is removed before the host fragment; each removal is its own
        // transaction and runs only when the lookup found that fragment.
        if (fingerprintDialogFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragmentManager.findFragmentByTag(FINGERPRINT_DIALOG_FRAGMENT_TAG))
                    .commitAllowingStateLoss();
        }
        if (fingerprintFragment != null) {
            fragmentManager.beginTransaction()
                    .remove(fragmentManager.findFragmentByTag(FINGERPRINT_FRAGMENT_TAG))
                    .commitAllowingStateLoss();
        }

    }
}
