// Stand-in for Google Play services (com.google.android.gms), which no package registry serves
// for this build and which is not on this host; written from the callers in service/safetynet.
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
