/*
 * Holds the payee and bill values as settable fields, all text except the state, which is a State
 * constant. Amounts and dates stay as unparsed Strings. The last three fields have setters but no
 * getters in this class, so they can be filled but not read back through it.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * The payee data read from the image of a bill.
 */
public class ImageCaptureData implements Serializable {

	private String name;
	private String accountNumber;
	private String addressLine1;
	private String addressLine2;
	private String city;
	/**
	 * Typed as State, so a raw state string must be mapped first, for example with
	 * State.getFromCode, which ignores case and returns null for an unknown code.
	 */
	private State state;
	private String postalCode;
	/**
	 * Kept as text rather than BigDecimal or Dollar, so no rounding or validation happens here.
	 */
	private String amountDue;
	private String dueDate;
	private String balanceDueAmount;
	private String minimumAmountDue;
	private String invoiceNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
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

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getAmountDue() {
		return amountDue;
	}

	public void setAmountDue(String amountDue) {
		this.amountDue = amountDue;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public void setBalanceDueAmount(String balanceDueAmount) {
		this.balanceDueAmount = balanceDueAmount;
	}

	public void setMinimumAmountDue(String minimumAmountDue) {
		this.minimumAmountDue = minimumAmountDue;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
}
