// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface SafetyNetApi {
    /** Asks for a device attestation (a JWS) over the given nonce. */
    PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce);

    interface AttestationResult extends Result {
        String getJwsResult();
    }
}
