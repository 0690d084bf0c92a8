// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
// The outcome of a failed connection attempt.
package com.google.android.gms.common;

public class ConnectionResult {
    /** Google Play services is missing on this device. */
    public static final int SERVICE_MISSING = 1;

    private final int errorCode;

    public ConnectionResult(final int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
