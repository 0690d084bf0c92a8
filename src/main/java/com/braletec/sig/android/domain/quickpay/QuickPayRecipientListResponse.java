/*
 * Holds a list of recipients together with page text and account fields, extending JPResponse; it
 * only stores and returns values.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickPayRecipientListResponse extends JPResponse implements Serializable {

	/**
	 * The due date is kept as text and is never parsed here.
	 */
	private String contentTitle, contentHeader, accountNum, earliestDueDate;

	/**
	 * The list is kept by reference and stays null until setRecipients runs, so changes made
	 * through getRecipients show in this response.
	 */
	private ArrayList<QuickPayRecipient> recipients;

	private String editingAdvisoryMessage;

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentHeader(String contentHeader) {
		this.contentHeader = contentHeader;
	}

	public String getContentHeader() {
		return contentHeader;
	}

	public void setRecipients(ArrayList<QuickPayRecipient> recipients) {
		this.recipients = recipients;
	}

	public ArrayList<QuickPayRecipient> getRecipients() {
		return recipients;
	}

	public String getEditingAdvisoryMessage() {
		return editingAdvisoryMessage;
	}

	public void setEditingAdvisoryMessage(String editingAdvisoryMessage) {
		this.editingAdvisoryMessage = editingAdvisoryMessage;
	}

	public String getEarliestDueDate() {
		return earliestDueDate;
	}

	public void setEarliestDueDate(String earliestDueDate) {
		this.earliestDueDate = earliestDueDate;
	}

	public String getAccountNum() {
		return accountNum;
	}

	public void setAccountNum(String accountNum) {
		this.accountNum = accountNum;
	}
	
}
