// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
// Attestation needs a connected client, which this host never has, so attest() refuses as the
// real API does for an unconnected client.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

public final class SafetyNet {
    public static final Api API = new Api("SafetyNet.API");

    public static final SafetyNetApi SafetyNetApi = new SafetyNetApi() {
        @Override
        public PendingResult<AttestationResult> attest(final GoogleApiClient client, final byte[] nonce) {
            if (!client.isConnected()) {
                throw new IllegalStateException("GoogleApiClient is not connected yet.");
            }
            throw new UnsupportedOperationException("Google Play services are not available");
        }
    };

    private SafetyNet() {
    }
}
