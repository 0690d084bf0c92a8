/*
 * Holds the result of a bill payment edit as plain fields that callers fill in and read through
 * getters and setters. It carries the payment's id, amount, dates, status, memo, the paying
 * account and the payee account. isRepeating is the only method that derives a value: it treats
 * the payment as recurring when a duration text is present.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class BillPayEditResponse extends JPResponse implements Serializable {
	/**
	 * The status text that marks a completed edit; the class stores status as given and never
	 * compares it against this constant itself.
	 */
	public static final String SUCCESS_STATUS = "Completed";
	private static final long serialVersionUID = 1L;

	private String formId;
	private String status;
	private String processDate;
	private String dueDate;
	private Long paymentId;
	/**
	 * Amount is kept as a Dollar object rather than a string, unlike the date fields, which stay
	 * as unparsed text.
	 */
	private Dollar totalPaymentAmount;
	private String includesOptionalProductFee;
	private String frequencyLabel;
	private String duration;
	private String payOnDescription;
	private String memo;
	/**
	 * The source account and the payee are both typed as Account, so the setters below take an
	 * Account even for the payee.
	 */
	private Account from;
	private Account billPayPayee;
	private String cutOffWarning;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getProcessDate() {
		return processDate;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public Long getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(Long paymentId) {
		this.paymentId = paymentId;
	}

	public Dollar getTotalPaymentAmount() {
		return totalPaymentAmount;
	}

	public void setTotalPaymentAmount(Dollar totalPaymentAmount) {
		this.totalPaymentAmount = totalPaymentAmount;
	}

	public String getIncludesOptionalProductFee() {
		return includesOptionalProductFee;
	}

	public void setIncludesOptionalProductFee(String includesOptionalProductFee) {
		this.includesOptionalProductFee = includesOptionalProductFee;
	}

	public String getFrequencyLabel() {
		return frequencyLabel;
	}

	public void setFrequencyLabel(String frequencyLabel) {
		this.frequencyLabel = frequencyLabel;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPayOnDescription() {
		return payOnDescription;
	}

	public void setPayOnDescription(String payOnDescription) {
		this.payOnDescription = payOnDescription;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public Account getFrom() {
		return from;
	}

	public void setFrom(Account account) {
		from = account;
	}

	public Account getBillPayPayee() {
		return billPayPayee;
	}

	public void setBillPayPayee(Account account) {
		billPayPayee = account;
	}

	/**
	 * Recurrence is inferred only from duration, and no other field is consulted. A null duration
	 * returns false before StringUtil.isBlank is reached. Any text that isBlank rejects also gives
	 * false, and any other value such as "12 payments" gives true.
	 */
	public boolean isRepeating() {
		return duration != null && !StringUtil.isBlank(duration);
	}

	public String getCutOffWarning() {
		return cutOffWarning;
	}

	public void setCutOffWarning(String cutOffWarning) {
		this.cutOffWarning = cutOffWarning;
	}
}
