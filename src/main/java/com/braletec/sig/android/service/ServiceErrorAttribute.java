package com.braletec.sig.android.service;

import java.io.Serializable;

/**
 * One key/value attribute of a service error, e.g. the name of a form field the server rejected
 * (value "invalid") or a customer service phone number (key "custSvcPhone").
 */
public class ServiceErrorAttribute implements Serializable {
	private static final long serialVersionUID = 1L;
	private String key;
	private String value;

	public ServiceErrorAttribute(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getKey() {
		return key;
	}

	public String getValue() {
		return value;
	}

	/**
	 * True when the attribute flags the field named by its key as invalid.
	 */
	public boolean isInvalid() {
		return "invalid".equalsIgnoreCase(value);
	}
}
