/*
 * Wraps a Cipher that the caller has already initialised, turning strings into Base64 ciphertext
 * and back. encrypt also stores the cipher's IV through PreferencesHelper, so a decrypting cipher
 * can later be initialised with it. The cipher passed in must be in the matching mode for each
 * method.
 */
package com.braletec.sig.android.uicore.util;

import android.util.Base64;

import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import java.io.UnsupportedEncodingException;
import java.security.AlgorithmParameters;
import java.security.spec.InvalidParameterSpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;

/***
 * Static utility class for secure encryption/decryption
 */
public class SecureCrypto {

    public static String encrypt(Cipher cipher, String data) throws
        UnsupportedEncodingException, InvalidParameterSpecException, BadPaddingException, IllegalBlockSizeException {

        final byte[] plainTextByte = data.getBytes("UTF-8");
        final AlgorithmParameters alg = cipher.getParameters();

        // The IV is read from the cipher's parameters before doFinal and saved with DEFAULT Base64
        // flags. The ciphertext itself is encoded with NO_WRAP.
        IvParameterSpec ivSpec = alg.getParameterSpec(IvParameterSpec.class);
        String encryptedIvString = Base64.encodeToString(ivSpec.getIV(), Base64.DEFAULT);

        PreferencesHelper.setRefreshTokenAndroidFingerprintIv(encryptedIvString);

        String encryptedString = Base64.encodeToString(cipher.doFinal(plainTextByte), Base64.NO_WRAP);

        return encryptedString;
    }

    public static String decrypt(Cipher cipher, String data) throws UnsupportedEncodingException, BadPaddingException,
        IllegalBlockSizeException {
        // Decodes with NO_WRAP, matching the flags encrypt used for the ciphertext.
        byte[] encryptedData = Base64.decode(data, Base64.NO_WRAP);
        byte[] encryptedBytes = cipher.doFinal(encryptedData);

        return new String(encryptedBytes, "UTF-8");
    }
}
