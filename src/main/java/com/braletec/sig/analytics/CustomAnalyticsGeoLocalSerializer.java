/*
 * Turns a TrackingData into a JSON tree with a plain Gson, then drops the islocationenabled key
 * when that flag is false, so the key appears only when location is on.
 */
package com.braletec.sig.analytics;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CustomAnalyticsGeoLocalSerializer implements JsonSerializer {


    @Override
    public final JsonElement serialize(final Object src, final Type typeOfSrc, final JsonSerializationContext context) {
        // This is a fresh Gson without this adapter, so the call cannot recurse back into this
        // serializer.
        final JsonElement serialized = new Gson().toJsonTree(src);
        
        JsonObject jsonObject = (JsonObject)serialized;
        TrackingData trackingData = (TrackingData)src;
        
        if(!trackingData.islocationenabled)
        {
        	jsonObject.remove("islocationenabled");
        }
            
        return jsonObject;
    }

}
