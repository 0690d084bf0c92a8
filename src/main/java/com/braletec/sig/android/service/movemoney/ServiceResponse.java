package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.JPResponse;

/**
 * Holds move-money response fields on top of JPResponse. Dates and amounts are kept as the strings
 * received. Each field is null until a parser sets it.
 */
public class ServiceResponse extends JPResponse {

	private Transaction	transaction;

	public Transaction getTransaction() {
		return this.transaction;
	}

	public void setTransaction(Transaction transaction) {
		this.transaction = transaction;
	}

	/**
	 * PayResponseParser sets these with optString, so an absent key gives "" there rather than
	 * null.
	 */
	private String			status;
	private String			paymentId;
	private String			processDate;
	private String			dueDate;
	private String			totalPaymentAmount;
	private String			memo;
	/**
	 * Set only when the response has a formId key.
	 */
	private String			formId;
	/**
	 * agreement, from and billPayPayee stay null when their sub-object is absent.
	 */
	private Agreement		agreement;
	private Account			from;
	private Account			billPayPayee;
	private String			cutOffWarning;
	/**
	 * Stays null unless the response held a value other than empty or "null".
	 */
	private String			includesOptionalProductFee;

	/**
	 * @return the processDate
	 */
	public String getProcessDate() {
		return processDate;
	}

	/**
	 * @return the dueDate
	 */
	public String getDueDate() {
		return dueDate;
	}

	/**
	 * @return the paymentId
	 */
	public String getPaymentId() {
		return paymentId;
	}

	/**
	 * @param processDate the processDate to set
	 */
	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	/**
	 * @param dueDate the dueDate to set
	 */
	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	/**
	 * @param paymentId the paymentId to set
	 */
	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	/**
	 * @return the status of this transaction's response object
	 */
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setIncludesOptionalProductFee(String includesOptionalProductFee) {
		this.includesOptionalProductFee = includesOptionalProductFee;
	}

	public String getIncludesOptionalProductFee() {
		return includesOptionalProductFee;
	}

	public Agreement getAgreement() {
		return agreement;
	}

	public void setAgreement(Agreement agreement) {
		this.agreement = agreement;
	}

	/**
	 * @return the totalPaymentAmount
	 */
	public String getTotalPaymentAmount() {
		return totalPaymentAmount;
	}

	/**
	 * @param totalPaymentAmount the totalPaymentAmount to set
	 */
	public void setTotalPaymentAmount(String totalPaymentAmount) {
		this.totalPaymentAmount = totalPaymentAmount;
	}

	/**
	 * @return the memo
	 */
	public String getMemo() {
		return memo;
	}

	/**
	 * @param memo the memo to set
	 */
	public void setMemo(String memo) {
		this.memo = memo;
	}

	/**
	 * @return the from
	 */
	public Account getFrom() {
		return from;
	}

	/**
	 * @param from the from to set
	 */
	public void setFrom(Account from) {
		this.from = from;
	}

	/**
	 * @return the billPayPayee
	 */
	public Account getBillPayPayee() {
		return billPayPayee;
	}

	/**
	 * @param billPayPayee the billPayPayee to set
	 */
	public void setBillPayPayee(Account billPayPayee) {
		this.billPayPayee = billPayPayee;
	}

	/**
	 * @return the cutOffWarning
	 */
	public String getCutOffWarning() {
		return cutOffWarning;
	}

	/**
	 * @param cutOffWarning the cutOffWarning to set
	 */
	public void setCutOffWarning(String cutOffWarning) {
		this.cutOffWarning = cutOffWarning;
	}
}
