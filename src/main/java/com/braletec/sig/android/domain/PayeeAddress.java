/*
 * Holds a payee's two address lines, city, state, postal code and phone number, each with a getter
 * and setter and no validation, so any field may be null.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * The address of a bill pay payee.
 */
public class PayeeAddress implements Serializable {

	private String addressLine1;
	private String addressLine2;
	private String city;
	/**
	 * Typed as State, so a two-letter code must be mapped first; State.getFromCode ignores case
	 * and returns null for a code it does not know.
	 */
	private State state;
	private String postalCode;
	private String phoneNumber;

	public String getAddressLine1() {
		return addressLine1;
	}

	public void setAddressLine1(String addressLine1) {
		this.addressLine1 = addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public void setAddressLine2(String addressLine2) {
		this.addressLine2 = addressLine2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
