package com.braletec.sig.android.domain.quickpay;

import java.io.Serializable;

/**
 * A contact of a QuickPay payee: its id, type (e.g. EMAIL), the address itself and whether it is the default.
 */
public class QuickPayPayeeContact implements Serializable {

	private int id;
	private String type;
	private String data;
	private boolean defaultContact;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public boolean isDefaultContact() {
		return defaultContact;
	}

	public void setDefaultContact(boolean defaultContact) {
		this.defaultContact = defaultContact;
	}
}
