// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
// Status code 0 or below means success.
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(final int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
