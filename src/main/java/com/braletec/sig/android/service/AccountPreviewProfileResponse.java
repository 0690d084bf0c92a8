package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.ICustomer;

import java.util.List;

/**
 * Account preview (balances shown before login), filled by AccountPreviewService from the
 * "isReadOnlyMode", "asOfDate", "balanceLabel" and "customers" keys. The time stamp is set by the
 * caller when the response arrives, to reuse a recent preview.
 */
public class AccountPreviewProfileResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private boolean readOnlyMode;
	private String asOfDate;
	private String balanceLabel;
	private List<ICustomer> customers;
	private long timeStamp = -1L;

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public String getAsOfDate() {
		return asOfDate;
	}

	public void setAsOfDate(String asOfDate) {
		this.asOfDate = asOfDate;
	}

	public String getBalanceLabel() {
		return balanceLabel;
	}

	public void setBalanceLabel(String balanceLabel) {
		this.balanceLabel = balanceLabel;
	}

	public List<ICustomer> getCustomers() {
		return customers;
	}

	public void setCustomers(List<ICustomer> customers) {
		this.customers = customers;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
}
