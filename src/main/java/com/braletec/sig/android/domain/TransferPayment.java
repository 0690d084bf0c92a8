/*
 * Exposes the transfer's id, status, amount, due date, memo, its funding and destination Account
 * objects, and its frequency, pay-on and duration texts through getters only; no setter in this
 * class assigns them.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A transfer as the server answers it after verify or submit.
 */
public class TransferPayment implements Serializable {

	private String paymentId;
	private String status;
	/**
	 * The amount is text, not a number, so it is returned exactly as received, with no parsing or
	 * rounding.
	 */
	private String amount;
	private String dueDate;
	private String memo;
	private Account fundingAccount;
	private Account toAccount;
	private String frequencyLabel;
	private String payOnDescription;
	private String duration;
	private boolean includesOptionalProductFee;

	public String getPaymentId() {
		return paymentId;
	}

	public String getStatus() {
		return status;
	}

	public String getAmount() {
		return amount;
	}

	public String getDueDate() {
		return dueDate;
	}

	public String getMemo() {
		return memo;
	}

	public Account getFundingAccount() {
		return fundingAccount;
	}

	public Account getToAccount() {
		return toAccount;
	}

	public String getFrequencyLabel() {
		return frequencyLabel;
	}

	public String getPayOnDescription() {
		return payOnDescription;
	}

	public String getDuration() {
		return duration;
	}

	public boolean isIncludesOptionalProductFee() {
		return includesOptionalProductFee;
	}
}
