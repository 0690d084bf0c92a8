/*
 * Holds one screen visit: its name, its creation time in epoch milliseconds, and attribute, field
 * and error lists that start empty so callers can add to them directly.
 */
package com.braletec.sig.analytics;

import java.util.ArrayList;
import java.util.Date;

public class ScreenAnalyticsData {
    private static final String PORTRAIT = "portrait";
    private static final String LANDSCAPE = "landscape";

    /**
     * Transient, so Gson leaves this copy of the name out of the JSON; the name field carries it
     * instead.
     */
    transient String analyticsScreenDescription;

    private long timestamp = (new Date()).getTime();

    private String title;

    String name;

    String accountId;

    ArrayList<AttributeAnalyticsData> attributes;

    ArrayList<FieldAnalyticsData> fields;

    ArrayList<ErrorAnalyticsData> errors;

    public ScreenAnalyticsData(String screenDescription) {
    	super();
       
        this.name = screenDescription;
        analyticsScreenDescription = screenDescription;
        this.attributes = new ArrayList<AttributeAnalyticsData>();
        this.fields = new ArrayList<FieldAnalyticsData>();
        this.errors = new ArrayList<ErrorAnalyticsData>();
    }

}
