/*
 * Pairs a label with a text value. The no-argument constructor leaves both null for filling by
 * setters; the two-argument one sets both at once.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A value with the label it is shown under.
 */
public class LabeledValue implements Serializable {

	private String label;
	private String value;

	public LabeledValue() {
	}

	public LabeledValue(String label, String value) {
		this.label = label;
		this.value = value;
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
