package com.braletec.sig.android.domain.quickpay;

import java.io.Serializable;

/**
 * An account QuickPay can use, shown by its label; one of them is the default account.
 */
public class ContactAccount implements Serializable {

	private String id;
	private String label;
	private boolean defaultAccount;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public boolean isDefaultAccount() {
		return defaultAccount;
	}

	public void setDefaultAccount(boolean defaultAccount) {
		this.defaultAccount = defaultAccount;
	}
}
