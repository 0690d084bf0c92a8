/*
 * Gson deserializer that turns one error JSON object into a ServiceError: it reads code and
 * message, derives fatality from an optional severity, and flattens an optional attributes object
 * into name/value pairs.
 */
package com.braletec.sig.android.service;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for converting the JSON representation of a
 * service error code and text to a ServiceError object.
 */
public class ServiceErrorDeserializer implements JsonDeserializer {
	@Override
	public final Serializable deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		JsonObject jsonObject = (JsonObject) json;

		// Both fields must be present; if either is absent, get returns null and getAsString
		// throws.
		String code = jsonObject.get("code").getAsString();
		String message = jsonObject.get("message").getAsString();
		// Defaults to fatal. Once severity is present, only a value equal to
		// IServiceError.SEVERITY_FATAL keeps it fatal, so any other number makes the error
		// non-fatal.
		boolean fatalityIndicator = true;
		List<ServiceErrorAttribute> attributes = new ArrayList<ServiceErrorAttribute>();

		if (jsonObject.has("severity")) {
			fatalityIndicator = jsonObject.get("severity").getAsInt() == IServiceError.SEVERITY_FATAL;
		}
		
		// A JSON null attributes value is skipped and the empty list is kept, so a deserialized
		// error's attributes list is not null.
		if (jsonObject.has("attributes") && !(jsonObject.get("attributes") instanceof JsonNull)) {
			attributes = parseAttributes(jsonObject.get("attributes").getAsJsonObject());
		}

		return new ServiceError(code, message, attributes, fatalityIndicator);
	}

	/**
	 * This method parses the error attributes
	 */
	private static ArrayList<ServiceErrorAttribute> parseAttributes(JsonObject jsonObject) {
		ArrayList<ServiceErrorAttribute> attributes = new ArrayList<ServiceErrorAttribute>();
		if(jsonObject != null) {
			for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
				entry.getKey();
				entry.getValue();
				// Each member becomes one attribute, in the object's iteration order, with its
				// value read through getAsString.
				attributes.add(new ServiceErrorAttribute(entry.getKey().toString(), entry.getValue().getAsString()));
			}
		}
		return attributes;
	}
}
