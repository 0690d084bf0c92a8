package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An amount as the server sends it: a label, a type and the value as text.
 */
public class Amount implements Serializable {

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
