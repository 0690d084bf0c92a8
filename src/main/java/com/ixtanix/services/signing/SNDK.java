package com.ixtanix.services.signing;

/**
 * internal class responsible for communicating with the native lib
 */
class SNDK {
    private static SNDK instance;

    static {
        // Runs once, when the class is first initialised; the native methods below cannot be
        // called until this library is loaded.
        System.loadLibrary("LIB-v.2.8");
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static SNDK getInstance() {
        if (instance == null) {
            instance = new SNDK();
        }
        return instance;
    }

    /**
     * Native signing call; the key and signature values are taken from the parsed metadata.
     *
     * @return int with result
     */
    native int aa8(String location, String certificate, String signingPubKey, String encryptionPubKey,
                   String signature, String data, String timestamp, String application, String version);

    /**
     * Native verification call
     *
     * @return int with result, 1 means verified
     */
    native int aa9(String location, String certificate, String data);

    /**
     * Stores the given bytes under the given key
     *
     * @return int with result
     */
    native int ad1(String key, byte certificate[], int len);

    /**
     * Loads the bytes stored under the given key
     */
    native byte[] ad3(String key);

}
