package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A timing of a transaction (e.g. the send-on date): a label, a type and the value as text.
 */
public class Timing implements Serializable {

	private String label;
	private String type;
	private String value;

	public String getLabel() {
		return label;
	}

	public String getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
