// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
// Names an API a GoogleApiClient is to connect to.
package com.google.android.gms.common.api;

public final class Api {
    final String name;

    public Api(final String name) {
        this.name = name;
    }
}
