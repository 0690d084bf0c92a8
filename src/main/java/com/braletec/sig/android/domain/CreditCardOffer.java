package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An offer on a credit card account, with its id and status.
 */
public class CreditCardOffer implements Serializable {

	private String offerId;
	private String status;

	public String getOfferId() {
		return offerId;
	}

	public String getStatus() {
		return status;
	}
}
