/*
 * Carries the parsed result of an enrollment add or a settings add-contact call: a contact id, the
 * added email and a flag read through isMFARequired. Both services fill it through
 * executeAndParse.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class QuickPayAddResponse extends JPResponse implements Serializable {

	private String contactId;
	private String addedEmail;
	private boolean mfarequired;

	public boolean isMFARequired() {
		return mfarequired;
	}

	public void setMFARequired(boolean required) {
		this.mfarequired = required;
	}

	public String getAddedEmail() {
		return addedEmail;
	}

	public void setAddedEmail(String assignedEmail) {
		this.addedEmail = assignedEmail;
	}

	public String getContactID() {
		return contactId;
	}

	public void setContactID(String contactId) {
		this.contactId = contactId;
	}
}
