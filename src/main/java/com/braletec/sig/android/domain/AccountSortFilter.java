/*
 * Serializable set of filter and sort criteria for one account's activity: amount and date bounds,
 * a statement period, keyword and transaction-type filters, a sort key, a search keyword, a date
 * range and a pending-transactions flag. Every value is held as a String with a plain getter and
 * setter. None of them parses or checks its input, so format and the order of bounds are left to
 * whoever builds or reads the filter.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class AccountSortFilter implements Serializable {
	private String accountId;
	private String amountHi; // Amount upper bound
	private String amountLo; // Amount lower bound
	/**
	 * dateHi and dateLo are a separate pair of bounds from rangeFromDate and rangeToDate; each of
	 * the four is set and read on its own.
	 */
	private String dateHi;
	private String dateLo;
	private String statementPeriodId;
	private String filterKeyword; // Filter with this keyword
	private String filterTranType; // Filter with this transaction type
	private String sortType; // Sort on this
	private String searchKeyword;
	private String rangeFromDate;
	private String rangeToDate;

	/**
	 * The flag is the text "true", not a boolean. A new filter includes pending transactions
	 * unless a caller sets another string, and setting null removes the default.
	 */
	private String includePendingTransactions = "true"; // Defaults to true

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getAmountHi() {
		return amountHi;
	}

	public void setAmountHi(String amountHi) {
		this.amountHi = amountHi;
	}

	public String getAmountLo() {
		return amountLo;
	}

	public void setAmountLo(String amountLo) {
		this.amountLo = amountLo;
	}

	public String getDateHi() {
		return dateHi;
	}

	public void setDateHi(String dateHi) {
		this.dateHi = dateHi;
	}

	public String getStatementPeriodId() {
		return statementPeriodId;
	}

	public void setStatementPeriodId(String statementPeriodId) {
		this.statementPeriodId = statementPeriodId;
	}

	public String getDateLo() {
		return dateLo;
	}

	public void setDateLo(String dateLo) {
		this.dateLo = dateLo;
	}

	public String getFilterKeyword() {
		return filterKeyword;
	}

	public void setFilterKeyword(String filterKeyword) {
		this.filterKeyword = filterKeyword;
	}

	public String getFilterTranType() {
		return filterTranType;
	}

	public void setFilterTranType(String filterTranType) {
		this.filterTranType = filterTranType;
	}

	public String getSortType() {
		return sortType;
	}

	public void setSortType(String sortType) {
		this.sortType = sortType;
	}

	public String getSearchKeyword() {
		return searchKeyword;
	}

	public void setSearchKeyword(String searchKeyword) {
		this.searchKeyword = searchKeyword;
	}

	public String getRangeToDate() {
		return rangeToDate;
	}

	public void setRangeToDate(String rangeToDate) {
		this.rangeToDate = rangeToDate;
	}

	public String getRangeFromDate() {
		return rangeFromDate;
	}

	public void setRangeFromDate(String rangeFromDate) {
		this.rangeFromDate = rangeFromDate;
	}

	public String getIncludePendingTransactions() {
		return includePendingTransactions;
	}

	public void setIncludePendingTransactions(String includePendingTransactions) {
		this.includePendingTransactions = includePendingTransactions;
	}

}
