/*
 * Holds one directory payee's option id, name, address and phone as settable fields. The state is
 * a State constant rather than text, so it can be shown by display name and sent by its two-letter
 * code.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A payee of the merchant directory.
 */
public class MerchantPayee implements Serializable {

	private String optionId;
	private String name;
	private String addressLine1;
	private String addressLine2;
	private String city;
	private State state;
	/**
	 * Named zipCode here, whereas PayeeAddress and ImageCaptureData call the same kind of value
	 * postalCode.
	 */
	private String zipCode;
	private String phone;

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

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

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
