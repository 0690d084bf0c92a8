/*
 * Gson deserializer that builds a Dollar from the string form of any JSON primitive.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.io.Serializable;
import java.lang.reflect.Type;

/**
 * Custom deserializer to represent a Dollar amount.
 */
public class DollarDeserializer implements JsonDeserializer {

    @Override
    public final Serializable deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
        // Numbers, strings and booleans all reach new Dollar through getAsString; a JsonNull,
        // array or object passed here raises IllegalStateException.
        if (json instanceof JsonPrimitive) {
            String amount = ((JsonPrimitive) json).getAsString();
            return new Dollar(amount);
        } else {
            throw new IllegalStateException("This is not a JSON Primitive.");
        }
    }
}
