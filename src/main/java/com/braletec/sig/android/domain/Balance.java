package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A balance of an account option: a label, a type and the value.
 */
public class Balance implements Serializable {

	private String label;
	private String type;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
