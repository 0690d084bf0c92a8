/*
 * Carries the outcome of a payee modify or update call: the form id, payee id, status, lead time,
 * masked account number and duplicate-payee text. BillPayPayeeService fills it field by field in
 * modifyPayee, and through Gson plus explicit setters in updatePayee.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class BillPayPayeeEditResponse extends JPResponse implements
        Serializable {

	/**
	 * Status text that stands for an active payee after an edit.
	 */
	public static final String SUCCESS_STATUS = "Active";
	private static final long serialVersionUID = 1L;

	/**
	 * Starts at -1 and keeps that value only when no setter runs, as on an early error return. The
	 * service sets it with optInt, which yields 0 when "leadTime" is absent, so 0 and -1 mean
	 * different things.
	 */
	private int leadTime = -1;
	private String formId;
	private String payeeId;
	private String status;
	/**
	 * Holds the masked account number as text from the server, so the full number never needs to
	 * be stored here.
	 */
	private String accountNumberMask;
	private String duplicatePayeeFoundMsg;
	private String duplicatePayeeFoundTitle;

	public int getLeadTime() {
		return leadTime;
	}

	public void setLeadTime(int leadTime) {
		this.leadTime = leadTime;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAccountNumberMask() {
		return accountNumberMask;
	}

	public void setAccountNumberMask(String accountNumberMask) {
		this.accountNumberMask = accountNumberMask;
	}

	public String getDuplicatePayeeFoundMsg() {
		return duplicatePayeeFoundMsg;
	}

	public void setDuplicatePayeeFoundMsg(String duplicatePayeeFoundMsg) {
		this.duplicatePayeeFoundMsg = duplicatePayeeFoundMsg;
	}

	public String getDuplicatePayeeFoundTitle() {
		return duplicatePayeeFoundTitle;
	}

	public void setDuplicatePayeeFoundTitle(String duplicatePayeeFoundTitle) {
		this.duplicatePayeeFoundTitle = duplicatePayeeFoundTitle;
	}

}
