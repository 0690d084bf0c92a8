/*
 * Name-value pair recorded as a screen attribute, set once in the constructor and exposing no
 * accessors.
 */
package com.braletec.sig.analytics;

public class AttributeAnalyticsData {
	
	@SuppressWarnings("unused")
	private String name;

	@SuppressWarnings("unused")
	private String value;

	public AttributeAnalyticsData(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
