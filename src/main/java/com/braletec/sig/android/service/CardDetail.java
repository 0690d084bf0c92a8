/*
 * Serializable pair of strings, a value and a label, read and written through the
 * getAvailableRewardsValue and getAvailableRewardsLabel accessors.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;

public class CardDetail implements Serializable {


	private String value;
	private String label;

	public String getAvailableRewardsValue() {
		return value;
	}

	public void setAvailableRewardsValue(String value) {
		this.value = value;
	}

	public String getAvailableRewardsLabel() {
		return label;
	}

	public void setAvailableRewardsLabel(String label) {
		this.label = label;
	}

}
