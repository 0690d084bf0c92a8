package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A message that comes with a transaction detail: its type and its text.
 */
public class Message implements Serializable {

	private String type;
	private String value;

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
