/*
 * Holds a payment status as five text fields, each with a getter and setter and nothing derived
 * from them.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class PaymentStatus implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * All five fields start null and stay so until their setter runs; no method checks or combines
	 * them.
	 */
	private String value;
	private String label;
	private String subLabel;
	private String warningCode;
	private String treatment;
	
	public String getValue() {
		return value;
	}
	
	public String getLabel() {
		return label;
	}
	
	public String getSubLabel() {
		return subLabel;
	}
	
	public String getWarningCode() {
		return warningCode;
	}
	
	public String getTreatment() {
		return treatment;
	}
	
	public void setValue(String value) {
		this.value = value;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public void setSubLabel(String subLabel) {
		this.subLabel = subLabel;
	}
	
	public void setWarningCode(String warningCode) {
		this.warningCode = warningCode;
	}
	
	public void setTreatment(String treatment) {
		this.treatment = treatment;
	}
}
