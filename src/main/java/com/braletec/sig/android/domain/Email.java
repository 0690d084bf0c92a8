package com.braletec.sig.android.domain;

import com.braletec.sig.android.domain.quickpay.QuickPayContact;

import java.io.Serializable;

/**
 * An email address of a QuickPay recipient, with its id and whether it is the default address.
 */
public class Email implements Serializable {

	private String email;
	private boolean isDefault;
	private String id;

	public Email(String email, boolean isDefault, String id) {
		this.email = email;
		this.isDefault = isDefault;
		this.id = id;
	}

	/**
	 * The contact's value and id; it is the default when labelled PRIMARY.
	 */
	public Email(QuickPayContact contact) {
		this(contact.getValue(), "PRIMARY".equalsIgnoreCase(contact.getLabel()), contact.getId());
	}

	public String getEmail() {
		return email;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public String getId() {
		return id;
	}
}
