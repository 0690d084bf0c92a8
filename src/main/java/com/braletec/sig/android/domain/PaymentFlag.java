/*
 * Pairs a flag type string with a boolean, read through isTrue and written through setTrue.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class PaymentFlag implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Known values for type; setType accepts any string, so these are not enforced.
	 */
	public static final String ADDITIONAL_ESCROW = "ADDITIONAL_ESCROW";
	public static final String ADDITIONAL_PRINCIPAL = "ADDITIONAL_PRINCIPAL";
	public static final String ADDITIONAL_INTEREST = "ADDITIONAL_INTEREST";
	public static final String UNPAID_LATE_CHARGES = "UNPAID_LATE_CHARGES";
	public static final String OTHER_FEES = "OTHER_FEES";
	
	private String type;
	private boolean value;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public boolean isTrue() {
		return value;
	}
	
	public void setTrue(boolean value) {
		this.value = value;
	}
}
