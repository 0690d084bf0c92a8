/*
 * Null-aware JSONObject lookups that treat a missing key and an explicit JSON null alike.
 */
package com.braletec.sig.android.util;

import org.json.JSONObject;

public class JSONObjects {
    public static boolean hasNonNull(final JSONObject object, final String jsonName) {
        return object.has(jsonName) && !object.isNull(jsonName);
    }

    public static String getStringOrEmpty(JSONObject object, String jsonName) {
        // isNull is also true for an absent key.
        if (object.isNull(jsonName)) {
            return "";
        } else {
            return object.optString(jsonName);
        }
    }

}
