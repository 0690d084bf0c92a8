/*
 * Carries the details of one deposit on top of the GenericResponse fields: its transactions, image
 * type, sequence number, posting date, total, count, cash amount, type and whether a deposit slip
 * exists. Amounts, dates and the count are kept as unparsed strings and returned exactly as set,
 * with no checks between them.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;

public class DepositTransactionDetailsResponse extends GenericResponse implements Serializable {

	/**
	 * Stored and returned by reference, so a caller editing the array changes this response.
	 */
	private Transactions[] transactions;
	private String imageType;
	private String depositSeqNum;
	private String postDate;
	private String totalAmount;
	private String numTransactions;
	/**
	 * Defaults to false until setDepositSlipAvailable is called.
	 */
	private boolean depositSlipAvailable;
	private String miscCashAmount;
	private String transactionType;

	public Transactions[] getTransactions() {
		return transactions;
	}
	public void setTransactions(Transactions[] transactions) {
		this.transactions = transactions;
	}

	public String getImageType() {
		return imageType;
	}
	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getDepositSeqNum() {
		return depositSeqNum;
	}
	public void setDepositSeqNum(String depositSeqNum) {
		this.depositSeqNum = depositSeqNum;
	}

	public String getPostDate() {
		return postDate;
	}
	public void setPostDate(String postDate) {
		this.postDate = postDate;
	}

	public String getTotalAmount() {
		return totalAmount;
	}
	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	public boolean isDepositSlipAvailable() {
		return depositSlipAvailable;
	}
	public void setDepositSlipAvailable(boolean depositSlipAvailable) {
		this.depositSlipAvailable = depositSlipAvailable;
	}

	public String getNumTransactions() {
		return numTransactions;
	}
	public void setNumTransactions(String numTransactions) {
		this.numTransactions = numTransactions;
	}

	public String getMiscCashAmount() {
		return miscCashAmount;
	}
	public void setMiscCashAmount(String miscCashAmount) {
		this.miscCashAmount = miscCashAmount;
	}

	public String getTransactionType() {
		return transactionType;
	}
	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	/**
	 * The transactions array is printed in its default string form rather than element by element,
	 * and transactionType is not included.
	 */
	@Override
	public String toString() {
		return "DepositTransactionDetailsResponse [transactions = " + transactions
				+ ", , imageType = " + imageType + ", depositSeqNum = "
				+ depositSeqNum + ", postDate = " + postDate + ", totalAmount = " + totalAmount +
				", depositSlipAvailable = " + depositSlipAvailable +
				", numTransactions = " + numTransactions +
				", miscCashAmount = " + miscCashAmount + "]";
	}
}
