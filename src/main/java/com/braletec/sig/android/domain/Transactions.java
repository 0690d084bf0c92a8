/*
 * Exposes one deposited item's sequence number, image type, post date, Dollar amount, and account,
 * routing and check numbers through getters only; no setter or constructor in this class assigns
 * them.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import java.io.Serializable;

/**
 * A deposited item (check) of a deposit transaction.
 */
public class Transactions implements Serializable {

	private String seqNum;
	private String imageType;
	private String postDate;
	private Dollar amount;
	/**
	 * The account, routing and check numbers are Strings, so leading zeros are kept as given.
	 */
	private String accountNumber;
	private String routingNumber;
	private String checkNumber;

	public String getSeqNum() {
		return seqNum;
	}

	public String getImageType() {
		return imageType;
	}

	public String getPostDate() {
		return postDate;
	}

	public Dollar getAmount() {
		return amount;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public String getRoutingNumber() {
		return routingNumber;
	}

	public String getCheckNumber() {
		return checkNumber;
	}
}
