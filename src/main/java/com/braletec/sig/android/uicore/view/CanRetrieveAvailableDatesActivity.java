/*
 * Declares one call, retrieveAvailableDates, for activities that fetch their available dates.
 */
package com.braletec.sig.android.uicore.view;

public interface CanRetrieveAvailableDatesActivity {
    void retrieveAvailableDates();
}
