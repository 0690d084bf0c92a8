package com.braletec.sig.android.util;

import com.braletec.sig.android.domain.DollarDeserializer;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.ServiceErrorDeserializer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.internal.Primitives;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Type;

/**
 * Responsible for serialization and deserialization of domain objects to and from JSON.
 */
public class Json {
    /**
     * One shared Gson instance with custom adapters for Dollar and IServiceError; other types use
     * Gson's defaults.
     */
    private static Gson gson = new GsonBuilder()
            .registerTypeAdapter(Dollar.class, new DollarDeserializer())
            .registerTypeAdapter(IServiceError.class, new ServiceErrorDeserializer())
            .create();

    /**
     * Parses the specified JSON string into a domain object.
     *
     * @param json json as a string
     * @param type domain object class
     */
    public static <T> T fromJson(final String json, final Class<T> type) {
        // A null string yields null without calling Gson.
        Object object = json == null ? null : gson.fromJson(new StringReader(json), (Type) type);
        // wrap lets primitive classes such as int.class cast through their wrapper type, for
        // example Integer.
        return Primitives.wrap(type).cast(object);
    }

    /**
     * Serializes a domain object into a JSON string.
     *
     * @param object instance to be serialized.
     * @return serialized JSON string
     */
    public static String toJson(final Serializable object) {
        if (object == null) {
            // A null object serializes as the text null.
            return gson.toJson(JsonNull.INSTANCE);
        }
        // Using the runtime class includes fields that are declared only in a subclass.
        return gson.toJson(object, object.getClass());
    }
}
