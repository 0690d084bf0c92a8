/*
 * Encrypts and decrypts string values with per-alias keys held in the Android Keystore. Below API
 * 18 values pass through unchanged. API 18 to 22 use an RSA key pair: the certificate's public key
 * encrypts and the private key decrypts. API 23 and up use a 256-bit AES/CBC key whose IV is saved
 * in private SharedPreferences under alias + "_IV". encrypt deletes and regenerates the alias key
 * on every call, so only the value encrypted last under an alias can be decrypted. Errors in key
 * handling return the input unchanged, while errors inside the stream helpers return an empty
 * string.
 */
package com.braletec.sig.android.uicore.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;
import javax.security.auth.x500.X500Principal;

public class SecureStorage
{
    public SharedPreferences preferences;
    private static SecureStorage instance;

    private static Context context;

    private SecureStorage(Context applicationContext)
    {
        // This class writes the AES IVs into these preferences.
        preferences = applicationContext.getSharedPreferences("chase", Context.MODE_PRIVATE);
        // The context is static and set by the first construction; createKeyPair needs it to build
        // the RSA key spec.
        context = applicationContext;
    }

    public static SecureStorage getInstance(Context context)
    {
        if (instance == null)
        {
            // The application context is kept, so the singleton does not hold on to an Activity.
            instance = new SecureStorage(context.getApplicationContext());
        }
        return instance;
    }

    public final String encrypt(String decryptedString, String alias)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Key Store is not available because it's too old.
            return decryptedString;
        }

        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore must be loaded with a null parameter before its entries can be
            // read.
            keyStore.load(null);

            // Delete any existing key so a fresh one is made
            if (keyStore.getEntry(alias, null) != null)
            {
                // After the old key is removed, ciphertext made with it earlier can no longer be
                // decrypted.
                keyStore.deleteEntry(alias);
            }

            // createKeyPair chooses AES or RSA by the same API 23 threshold used below, so the
            // entry cast in each branch matches the key type.
            if (!createKeyPair(alias))
            {
                // Couldn't create the key for some reason
                return decryptedString;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Encrypt the value with RSA.
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                // PKCS#1 padding limits the plaintext to the key size in bytes minus 11, which is
                // 245 bytes for a 2048-bit key.
                cipher.init(Cipher.ENCRYPT_MODE, privateKeyEntry.getCertificate().getPublicKey());
                return encryptWithCipher(cipher, decryptedString);
            }
            else
            {
                // M (and higher) use AES
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);
                // The transformation has to match the CBC block mode and PKCS7 padding that
                // createKeyPair authorised for the key, or the keystore rejects the init.
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                cipher.init(Cipher.ENCRYPT_MODE, secretKeyEntry.getSecretKey());

                // Save the IV
                String ivKey = alias + "_IV";
                // init generates the IV, which has to be saved because decrypt needs it to
                // rebuild the cipher.
                String encodedIV = Base64.encodeToString(cipher.getParameters().getParameterSpec
                        (IvParameterSpec.class).getIV(), Base64.DEFAULT);
                // Encryption lets the keystore pick a fresh IV, so it is saved with commit()
                // before the ciphertext is returned. decrypt reads it back under the same alias
                // key.
                preferences.edit().putString(ivKey, encodedIV).commit();

                // Encrypt the value
                return encryptWithCipher(cipher, decryptedString);
            }
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
            return decryptedString;
        }
    }

    public final String decrypt(String encryptedString, String alias)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            // Key Store is not available because it's too old.
            return encryptedString;
        }

        try
        {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);

            KeyStore.Entry entry = keyStore.getEntry(alias, null);
            if (entry == null)
            {
                // A missing key returns an empty string, unlike the exception path, which returns
                // the input.
                return "";
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            {
                // Decrypt with RSA
                KeyStore.PrivateKeyEntry privateKeyEntry = (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKeyEntry.getPrivateKey());
                return decryptWithCipher(cipher, encryptedString);
            }
            else
            {
                // M (and higher) use AES
                KeyStore.SecretKeyEntry secretKeyEntry = (KeyStore.SecretKeyEntry) keyStore.getEntry(alias, null);

                // Fetch the IV
                String ivKey = alias + "_IV";
                // With no stored IV this is null and the decode throws. The catch below then
                // returns the input unchanged.
                String encodedIV = preferences.getString(ivKey, null);
                byte[] decodedIV = Base64.decode(encodedIV, Base64.DEFAULT);
                IvParameterSpec ivParams = new IvParameterSpec(decodedIV);

                // Decrypt the data
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                // CBC decryption needs the IV that was used at encryption time.
                cipher.init(Cipher.DECRYPT_MODE, secretKeyEntry.getSecretKey(), ivParams);
                return decryptWithCipher(cipher, encryptedString);
            }
        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
            return encryptedString;
        }
    }

    private static boolean createKeyPair(String alias)
    {
        try
        {
            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            // The key is valid from now until 30 years ahead.
            end.add(Calendar.YEAR, 30);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Generate an AES key
                KeyGenParameterSpec aesSpec = new KeyGenParameterSpec.Builder(alias,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setCertificateSubject(new X500Principal("CN=PREFERENCE VALUE, " +
                                "O=Example Org"))
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setKeySize(256)
                        .setCertificateSerialNumber(BigInteger.ONE)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setKeyValidityStart(start.getTime())
                        .setKeyValidityEnd(end.getTime())
                        .build();
                // KeyGenParameterSpec exists only from API 23, which is why the AES path sits
                // behind this check.
                return generateAesKey(aesSpec);
            }
            else
            {
                // Generate an RSA key
                KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context)
                        // You'll use the alias later to retrieve the key.  It's a key for the key!
                        .setAlias(alias)
                                // The subject used for the self-signed certificate of the generated pair
                        .setSubject(new X500Principal("CN=PREFERENCE VALUE, O=Example Org"))
                                // The serial number used for the self-signed certificate of the
                                // generated pair.
                        .setSerialNumber(BigInteger.ONE)
                                // Date range of validity for the generated pair.
                        .setStartDate(start.getTime())
                        .setEndDate(end.getTime())
                        .build();
                // KeyPairGeneratorSpec.Builder takes a Context, which is why the static context
                // field is kept.
                return generateRsaKeyPair(spec);
            }

        }
        catch (Exception e)
        {
            Log.getStackTraceString(e);
        }

        // Reached only when building a spec throws.
        return false;
    }

    // Generate an AES key in the Android Keystore for M and up
    private static boolean generateAesKey(KeyGenParameterSpec spec)
    {
        try
        {
            String algorithm = "AES";
            String provider = "AndroidKeyStore";

            // With the AndroidKeyStore provider the generated key is stored under the spec's
            // alias, where encrypt and decrypt look it up.
            KeyGenerator generator = KeyGenerator.getInstance(algorithm, provider);
            generator.init(spec);
            generator.generateKey();
            return true;
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return false;
    }

    // Generate an RSA key in the Android Keystore for < M
    private static boolean generateRsaKeyPair(KeyPairGeneratorSpec spec)
    {
        try
        {
            String algorithm = "RSA";
            String provider = "AndroidKeyStore";

            // The key pair is stored under the spec's alias with a self-signed certificate that
            // holds the public key.
            KeyPairGenerator generator = KeyPairGenerator.getInstance(algorithm, provider);
            generator.initialize(spec);
            generator.generateKeyPair();
            return true;
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return false;
    }

    private static String encryptWithCipher(Cipher cipher, String decryptedString)
    {
        try
        {
            // Encrypt
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            // Closing the stream runs the cipher's final step, which writes the last padded block;
            // without it the output would be short.
            CipherOutputStream encrypted = new CipherOutputStream(byteStream, cipher);
            encrypted.write(decryptedString.getBytes("UTF-8"));
            encrypted.close();
            // DEFAULT flags wrap lines, and decryptWithCipher decodes with the same flags.
            return Base64.encodeToString(byteStream.toByteArray(), Base64.DEFAULT);
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return "";
    }

    private static String decryptWithCipher(Cipher cipher, String encryptedString)
    {
        try
        {
            // Decrypt
            byte[] encryptedBytes = Base64.decode(encryptedString, Base64.DEFAULT);
            CipherInputStream inputStream = new CipherInputStream(new ByteArrayInputStream
                    (encryptedBytes), cipher);

            // Read all bytes
            ArrayList<Byte> values = new ArrayList<Byte>();
            int nextByte;
            // Reads one byte at a time until end of stream, where the cipher's final block is
            // processed. The bytes are collected in a boxed list and copied into an array below.
            while ((nextByte = inputStream.read()) != -1)
            {
                values.add((byte) nextByte);
            }

            // Convert the bytes to a String
            byte[] ret = new byte[values.size()];
            for (int i = 0; i < ret.length; i++)
            {
                ret[i] = values.get(i).byteValue();
            }

            return new String(ret, 0, ret.length, "UTF-8");
        }
        catch (Exception e)
        {
            e.getMessage();
            // A bad Base64 string, wrong key or padding failure all produce an empty string.
            return "";
        }
    }
}
