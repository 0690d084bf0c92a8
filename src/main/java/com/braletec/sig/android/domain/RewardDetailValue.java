package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A name and value pair of a rewards detail.
 */
public class RewardDetailValue implements Serializable {

	private String name;
	private String value;

	public RewardDetailValue(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
