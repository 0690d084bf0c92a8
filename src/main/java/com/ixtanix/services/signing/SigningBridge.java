/*
 * Turns signing, verification and key-value storage requests into calls on the native SNDK
 * singleton. sign unpacks public keys and a signature from a JSON metadata string and appends a
 * fixed client version label; verify maps the native result to a boolean; store and load pass
 * bytes through.
 */
package com.ixtanix.services.signing;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class SigningBridge {
    private static SigningBridge instance;

    public static SigningBridge getInstance() {
        if (instance == null) {
            instance = new SigningBridge();
        }
        return instance;
    }


    public static int sign(String location, String certificate, String signingMetadata,
                           String data, String timestamp, String application) {
        Map<String, String> map = new HashMap<>();
        map.put("signingPubKey", "");
        map.put("signingPubKeyType", "RSA");
        map.put("encryptionPubKey", "");
        map.put("encryptionPubKeyType", "RSA");
        map.put("signatureType", "RSA-SHA256");
        map.put("signature", "");

        String signingPubKey = null;
        String encryptionPubKey = null;
        String signature = null;

        // Gson replaces the whole defaults map with the parsed HashMap, and malformed JSON throws
        // from fromJson; when signingMetadata is null, all three key arguments reach aa8 as null.
        if (signingMetadata != null) {
            Gson gson = new Gson();
            map = gson.fromJson(signingMetadata, map.getClass());

            // A field missing from the JSON leaves the matching argument null.
            if (map.get("signingPubKey") != null) {
                signingPubKey = map.get("signingPubKey");
            }

            if (map.get("encryptionPubKey") != null) {
                encryptionPubKey = map.get("encryptionPubKey");
            }

            if (map.get("signature") != null) {
                signature = map.get("signature");
            }
        }

        SNDK nativeSigner = SNDK.getInstance();

        return nativeSigner.aa8(location,
                certificate,
                signingPubKey,
                encryptionPubKey,
                signature,
                data,
                timestamp,
                application,
                "Android-FdmgManager-7.5.0.3");
    }

    public static boolean verify(String location, String certificate, String data) {
        SNDK nativeSigner = SNDK.getInstance();
        int result = nativeSigner.aa9(location, certificate, data);

        // Any native result other than exactly 1, error codes included, is reported as not
        // verified.
        return result == 1;
    }

    public static int store(String key, byte[] value) {
        SNDK nativeSigner = SNDK.getInstance();
        // The whole array's length is passed along, and a null value throws NullPointerException
        // here before the native call.
        return nativeSigner.ad1(key, value, value.length);
    }

    public static byte[] load(String key) {
        SNDK nativeSigner = SNDK.getInstance();
        return nativeSigner.ad3(key);
    }
}
