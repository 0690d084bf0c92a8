/*
 * Carries a to-do count with request and send permission flags and the date and message strings
 * that come with them. The two flags have getters but no setters here, and the constructor sets
 * them to false, the same as Java's default.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class QuickPayTodoReferenceResponse extends JPResponse implements Serializable {
	private int count;
	private boolean requestMoney;
	private boolean sendMoney;
	private String fundingAccountErrorMessage;
	private String maxDueDate;
	private String earliestDueDate;
	private String accountMessage;

	public QuickPayTodoReferenceResponse() {
		requestMoney = false;
		sendMoney = false;
	}
	
	public boolean isRequestMoney(){
		return this.requestMoney;
	}

	public boolean isSendMoney() {
		return this.sendMoney;
	}

	/**
	 * Returns the stored value as set; unlike the list response's getTotalItems, nothing is
	 * counted here.
	 */
	public int getCount() {
		return count;
	}

	public String getFundingAccountErrorMessage() {
		return fundingAccountErrorMessage;
	}

	public void setFundingAccountErrorMessage(String fundingAccountErrorMessage) {
		this.fundingAccountErrorMessage = fundingAccountErrorMessage;
	}

	public String getMaxDueDate() {
		return maxDueDate;
	}

	public void setMaxDueDate(String maxDueDate) {
		this.maxDueDate = maxDueDate;
	}

	/**
	 * Kept as the raw string with no parsing, unlike the list response's getEarliestSendOnDate.
	 */
	public String getEarliestDueDate() {
		return earliestDueDate;
	}

	public void setEarliestDueDate(String earliestDueDate) {
		this.earliestDueDate = earliestDueDate;
	}

	public String getAccountMessage() {
		return accountMessage;
	}

	public void setAccountMessage(String accountMessage) {
		this.accountMessage = accountMessage;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
