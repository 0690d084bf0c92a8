package com.braletec.sig.analytics;

import java.util.Map;

/**
 * Supplies the analytics data of a screen and publishes it as a uri.
 */
public interface IAnalyticsDataAgent {
    /**
     * Constants for URIs
     */
    public static final String URI_UNFORMATTED = "bankapp://m.bank.example/";
    public static final String PUBLIC_URI = "public";
    public static final String SECURE_URI = "secure";
    public static final String URI_FORMAT = "bankapp://m.bank.example/%s/%s";

    /**
     * The unencoded query param string.
     */
    public static final String queryString = null;

    /**
     * @return Indicates whether analytics are enabled for this screen.
     */
    public boolean isAnalyticsEnabled();

    /**
     * Get a secure uri representing the screen.
     */
    public String getSecureUri();
    
    public String getUri();

    /**
     * Get the analytics params for the current screen.
     */
    public Map<String, String> getAnalyticsParams();

    public String getPageName();
    
}
