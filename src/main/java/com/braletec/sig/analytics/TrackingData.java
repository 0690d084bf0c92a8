/*
 * Keeps the app's one shared analytics record, with channel, bandwidth, location flag, timestamp,
 * attributes and visited screens, and writes it out as JSON.
 */
package com.braletec.sig.analytics;

import com.braletec.sig.android.ChaseApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;

import java.util.ArrayList;

public class TrackingData {
    
    /**
     * Built once when the class loads; every caller of getTrackingData shares this instance.
     */
    private static TrackingData trackingData = new TrackingData();
    

    private String channelId;

    String bandwidth = "WIFI";

    boolean islocationenabled;

    public long timestamp;

    
    public ArrayList<AttributeAnalyticsData> attributes;
    public ArrayList<ScreenAnalyticsData> screens;

    /**
     * Transient, so it is not written to the JSON.
     */
    transient ScreenAnalyticsData lastAddedScreen;


    private TrackingData() {
    	super();
    
        ChaseApplication.getInstance();
        channelId = "MOD";
        attributes = new ArrayList<AttributeAnalyticsData>();
        screens = new ArrayList<ScreenAnalyticsData>();
    }

    public static TrackingData getTrackingData() {
        return trackingData;
    }



    /**
     * Builds a new Gson on each call that writes NaN and infinite numbers instead of throwing,
     * leaves characters like < and & unescaped, and sends TrackingData through the serializer that
     * drops the location flag.
     */
    final public String toJson() {
        GsonBuilder builder = new GsonBuilder();
        builder.serializeSpecialFloatingPointValues();
        builder.disableHtmlEscaping();
        Gson gson = builder.registerTypeAdapter(TrackingData.class, new CustomAnalyticsGeoLocalSerializer()).create();
        String json;
        if (this == null) {
            json = gson.toJson(JsonNull.INSTANCE);
        } else {
            
            json = gson.toJson(this, TrackingData.class);
        }
        return json;
    }
}
