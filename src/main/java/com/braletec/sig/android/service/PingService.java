/*
 * Sends a fire-and-forget POST to a gateway path given at construction, using caller-supplied
 * parameters.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

import java.util.Hashtable;

public class PingService extends JPService {
    private Hashtable<String, String> params;
    private String pathKey;

    private PingService(Context context, ChaseApplication application) {
        super(context, application);
    }

    public PingService(Context context, ChaseApplication application, String pathKey, Hashtable params) {
        this(context, application);
        this.pathKey = pathKey;
        this.params = params;
    }

    /**
     * The path key is resolved inside the try, so a bad key, a network failure and the reply
     * itself are all discarded; callers get no result either way.
     */
    public final void ping() {
        try {
            String url = getGatewayUrl(pathKey);
            postForResponseString(applicationInfo, url, params);
        } catch (Exception e) {
            e.getMessage();
        }
    }
}
