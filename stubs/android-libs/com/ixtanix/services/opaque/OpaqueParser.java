// Stand-in for OpaqueParser of the ixtanix device-risk SDK (com.ixtanix.services), whose source is
// not in the tree and which no package registry serves; written from its caller MMEManager. The
// original decrypts the server's opaque broadcast object with the SDK keys; this stand-in has no
// keys and reads the object as a plain JSON object of properties. Anything else gives
// INTERNAL_ERROR=INTERNAL_ERROR_1, the error MMEManager checks for.
package com.ixtanix.services.opaque;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class OpaqueParser {
    private static OpaqueParser instance;

    public static OpaqueParser getInstance() {
        if (instance == null) {
            instance = new OpaqueParser();
        }
        return instance;
    }

    public static HashMap<String, String> parseOpaque(final byte[] opaque) {
        final HashMap<String, String> properties = new HashMap<String, String>();
        try {
            final JsonObject object = new JsonParser().parse(new String(opaque, "UTF-8")).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                properties.put(entry.getKey(), entry.getValue().isJsonPrimitive()
                        ? entry.getValue().getAsString() : entry.getValue().toString());
            }
        } catch (Exception e) {
            properties.clear();
            properties.put("INTERNAL_ERROR", "INTERNAL_ERROR_1");
        }
        return properties;
    }
}
