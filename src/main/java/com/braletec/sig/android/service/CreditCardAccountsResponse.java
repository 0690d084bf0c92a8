/*
 * Service response wrapping an array of credit card accounts, marked Serializable with a fixed
 * serialVersionUID.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.CreditCardAccount;

import java.io.Serializable;

public class CreditCardAccountsResponse extends JPResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private CreditCardAccount[] creditCardAccounts;

	public CreditCardAccount[] getCreditCardAccounts() {
		return this.creditCardAccounts;
	}

	public void setCreditCardAccounts(final CreditCardAccount[] creditCardAccounts) {
		this.creditCardAccounts = creditCardAccounts;
	}

	/**
	 * Uses the same check as the preview response: false when the array is null or has length
	 * zero.
	 */
	public boolean hasCreditCardAccounts() {
		return this.creditCardAccounts != null && this.creditCardAccounts.length > 0;
	}

}
