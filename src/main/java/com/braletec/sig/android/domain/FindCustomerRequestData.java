/*
 * Holds the lookup values as nine independent String fields, each with a plain getter and setter.
 * Nothing is checked, converted or required here, so every field stays null until set, and the
 * caller decides which fields to fill and in what format.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * What the customer enters to find their user id.
 */
public class FindCustomerRequestData implements Serializable {

	private String accountNumber;
	/**
	 * Kept as one String despite the plural name; this class neither splits nor joins codes.
	 */
	private String accountTypeCodes;
	private String customerId;
	/**
	 * Stored as text with no date parsing, so the format is whatever the setter receives.
	 */
	private String dateOfBirth;
	private String email;
	private String identificationType;
	private String securityCode;
	private String socialSecurityNumber;
	private String taxNumber;

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	public String getAccountTypeCodes() {
		return accountTypeCodes;
	}

	public void setAccountTypeCodes(String accountTypeCodes) {
		this.accountTypeCodes = accountTypeCodes;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getIdentificationType() {
		return identificationType;
	}

	public void setIdentificationType(String identificationType) {
		this.identificationType = identificationType;
	}

	public String getSecurityCode() {
		return securityCode;
	}

	public void setSecurityCode(String securityCode) {
		this.securityCode = securityCode;
	}

	public String getSocialSecurityNumber() {
		return socialSecurityNumber;
	}

	public void setSocialSecurityNumber(String socialSecurityNumber) {
		this.socialSecurityNumber = socialSecurityNumber;
	}

	public String getTaxNumber() {
		return taxNumber;
	}

	public void setTaxNumber(String taxNumber) {
		this.taxNumber = taxNumber;
	}
}
