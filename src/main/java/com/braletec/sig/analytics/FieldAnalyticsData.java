/*
 * Holds the label of one user action recorded on a screen.
 */
package com.braletec.sig.analytics;

public class FieldAnalyticsData {

    // description
    String label;

    public FieldAnalyticsData(String analyticsFieldAction) {
        this.label = analyticsFieldAction;
    }    
}
