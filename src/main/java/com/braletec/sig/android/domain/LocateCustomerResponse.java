/*
 * Carries a customer lookup result: one-time password contacts, a prefix, primary contacts and a
 * paperless eligibility flag, next to the GenericResponse fields.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;
import java.util.List;

public class LocateCustomerResponse extends GenericResponse implements Serializable {

	/**
	 * With no access modifier, other classes in this package can read and write this list
	 * directly, bypassing the accessors, whose names say customerContacts instead of contacts.
	 */
	List<OneTimePasswordContact> contacts;

	private String prefix;

	/**
	 * Starts true for every new instance, so the account counts as eligible until the flag is set
	 * false.
	 */
	private boolean isPaperlessEligible = true;
	
	private PrimaryContacts primaryContacts;

	public List<OneTimePasswordContact> getCustomerContacts() {
		return contacts;
	}

	public void setCustomerContacts(List<OneTimePasswordContact> contacts) {
		this.contacts = contacts;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public boolean isPaperlessEligible() {
		return isPaperlessEligible;
	}

	public void setPaperlessEligible(boolean isPaperlessEligible) {
		this.isPaperlessEligible = isPaperlessEligible;
	}

	public PrimaryContacts getPrimaryContacts() {
		return primaryContacts;
	}

	public void setPrimaryContacts(PrimaryContacts primaryContacts) {
		this.primaryContacts = primaryContacts;
	}

}
