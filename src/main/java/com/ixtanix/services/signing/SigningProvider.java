/*
 * Public facade for signing: each static sign, verify, store and load call forwards its arguments
 * unchanged to SigningBridge and returns its result as is. init and getInstance share one lazily
 * created instance that holds the Application.
 */
package com.ixtanix.services.signing;

import android.app.Application;

public class SigningProvider {

    private static SigningProvider instance;
    private Application application;

    public static SigningProvider getInstance() {
        if (instance == null) {
            instance = new SigningProvider();
        }
        return instance;
    }

    /**
     * must be called to initialize SigningProvider
     *
     * @param application the android application instance
     */
    public static void init(Application application) {
        // Creates the shared instance if getInstance has not already; a later init call keeps that
        // instance and just replaces the stored Application.
        if(instance == null){
            instance = new SigningProvider();
        }
        instance.application = application;
    }

    public static int sign(String location, String certificate, String signingMetadata, String data,
                           String timestamp, String application) {
        SigningBridge bridge = SigningBridge.getInstance();
        // The bridge parses signingMetadata as JSON, so malformed metadata throws through this
        // call.
        return bridge.sign(location, certificate, signingMetadata, data, timestamp, application);
    }


    public static boolean verify(String location, String certificate, String data) {
        SigningBridge bridge = SigningBridge.getInstance();
        return bridge.verify(location, certificate, data);
    }

    public static int store(String key, byte[] value) {
        SigningBridge bridge = SigningBridge.getInstance();
        return bridge.store(key, value);
    }

    public static byte[] load(String key) {
        SigningBridge bridge = SigningBridge.getInstance();
        return bridge.load(key);
    }


}
