/*
 * Serializable description of one alert threshold: its id, current and default values, display
 * text, type, required flag and numeric bounds. The type predicates compare against four named
 * constants. The bounds are stored as strings and parsed only when requested.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.math.BigDecimal;

public class AlertThreshold implements Serializable {

	private static final long serialVersionUID = 9213153347648908506L;
	private int thresholdId;
	private String value;
	private boolean applyDefault;
	private String defaultVal;
	private String displayText;
	private String type;
	private boolean required;
	private String minVal;
	private String maxVal;
	public static final String NOOFDAYS = "NOOFDAYS";
	public static final String AMOUNT = "AMOUNT";
	public static final String CHECKNUM = "CHECKNUM";
	public static final String PERCENTAGE = "PERCENTAGE";

	public int getThresholdId() {
		return thresholdId;
	}

	public void setThresholdId(int thresholdId) {
		this.thresholdId = thresholdId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public boolean isApplyDefault() {
		return applyDefault;
	}

	public void setApplyDefault(boolean applyDefault) {
		this.applyDefault = applyDefault;
	}

	public String getDefaultVal() {
		return defaultVal;
	}

	public void setDefaultVal(String defaultVal) {
		this.defaultVal = defaultVal;
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Each predicate matches type against its constant ignoring case, so "amount" satisfies
	 * isAmount, and a null type makes all four false.
	 */
	public boolean isNumberOfDays() {
		return NOOFDAYS.equalsIgnoreCase(type);
	}

	public boolean isAmount() {
		return AMOUNT.equalsIgnoreCase(type);
	}

	public boolean isCheckNum() {
		return CHECKNUM.equalsIgnoreCase(type);
	}

	public boolean isPercentage() {
		return PERCENTAGE.equalsIgnoreCase(type);
	}

	public boolean isRequired() {
		return required;
	}

	public void setRequired(boolean required) {
		this.required = required;
	}

	/**
	 * Builds a new BigDecimal on each call, so minVal must hold a decimal string: "10.50" gives
	 * 10.50, and non-numeric text throws NumberFormatException.
	 */
	public BigDecimal getMinVal() {
		return new BigDecimal(minVal);
	}

	public BigDecimal getMaxVal() {
		return new BigDecimal(maxVal);
	}

	/**
	 * Returns the stored text without parsing, for callers that need the raw bound or must handle
	 * one that was never set.
	 */
	public String getMinValAsString() {
		return minVal;
	}

	public String getMaxValAsString() {
		return maxVal;
	}

}
