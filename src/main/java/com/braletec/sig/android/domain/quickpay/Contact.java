package com.braletec.sig.android.domain.quickpay;

import java.io.Serializable;

/**
 * A QuickPay contact of the user (email or mobile number) with its id, status and whether it is the default.
 */
public class Contact implements Serializable {

	private String contactId;
	private String contact;
	private String status;
	private boolean defaultContact;

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public String getStatus() {
		return status;
	}

	public boolean isDefaultContact() {
		return defaultContact;
	}

	public void setDefaultContact(boolean defaultContact) {
		this.defaultContact = defaultContact;
	}
}
