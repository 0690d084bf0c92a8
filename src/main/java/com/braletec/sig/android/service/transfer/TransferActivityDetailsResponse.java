/*
 * Read-only view of one transfer: there are no setters, so every field stays null or false until
 * Gson fills it. Dates are kept as the server's strings and are not parsed here. The two flags
 * tell the screen whether cancel and edit may be offered, and recurrence is set for repeating
 * transfers.
 */
package com.braletec.sig.android.service.transfer;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.service.JPResponse;

/**
 * Gson-parsed detail of one transfer (JSON keys = field names): accounts, amount, dates, memo,
 * status, what may be done with it and its recurrence.
 */
public class TransferActivityDetailsResponse extends JPResponse {
	private static final long serialVersionUID = 1L;
	private String id;
	/**
	 * Kept apart from id; both come from the server answer.
	 */
	private String token;
	private Account fundingAccount;
	private Account toAccount;
	private Amount amount;
	private String sendOnDate;
	private String deliveryByDate;
	private String memo;
	private String status;
	/**
	 * False unless the answer sets it, so cancel stays hidden when the key is missing.
	 */
	private boolean cancellable;
	/**
	 * False unless the answer sets it, so edit stays hidden when the key is missing.
	 */
	private boolean updatable;
	private Recurrence recurrence;

	public String getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	public Account getFundingAccount() {
		return fundingAccount;
	}

	public Account getToAccount() {
		return toAccount;
	}

	public Amount getAmount() {
		return amount;
	}

	public String getSendOnDate() {
		return sendOnDate;
	}

	public String getDeliveryByDate() {
		return deliveryByDate;
	}

	public String getMemo() {
		return memo;
	}

	public String getStatus() {
		return status;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}
}
