package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An email address or phone number of a phone book contact, with its label.
 */
public class RecipientContact implements Serializable {

	private String id;
	private String label;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
