/*
 * Holds the result of an investment activity request, alongside the errors inherited from
 * JPResponse. It carries the parsed transactions, the filter types the server offered, and the
 * date range and filter value the server echoed back. InvestmentTransactionsService fills it,
 * adding filter types one at a time and then setting the transaction list when a page is present.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.InvestmentTransaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Response from InvestmentTransactionsService.
 */
public class InvestmentTransactionsResponse extends JPResponse implements Serializable {
  private static final long serialVersionUID = 1L;
  /**
   * Stays null when the server reply had no page object. An empty list means a page came back with
   * no entries that had values.
   */
  private List<InvestmentTransaction> investmentTransactions;
  /**
   * Starts as an empty list so addFilterType can append without first checking for null.
   */
  private List<InvestmentTransaction.FilterType> transactionFilters = new ArrayList<InvestmentTransaction.FilterType>();
  private String dateRange;
  private String filterValue;

  public List<InvestmentTransaction> getInvestmentTransactions() {
    return investmentTransactions;
  }

  public void setInvestmentTransactions(List<InvestmentTransaction> investmentTransactions) {
    this.investmentTransactions = investmentTransactions;
  }

  /**
   * Returns the live list, not a copy, so a caller's changes show up in this response.
   */
  public List<InvestmentTransaction.FilterType> getFilterTypes() {
    return this.transactionFilters;
  }

  public void setTransactionFilters(List<InvestmentTransaction.FilterType> transactionFilters) {
    this.transactionFilters = transactionFilters;
  }

  public void addFilterType(InvestmentTransaction.FilterType filterType) {
    this.transactionFilters.add(filterType);
  }

  public void setDateRange(String dateRange) {
    this.dateRange = dateRange;
  }

  public String getDateRange() {
    return dateRange;
  }

  public void setFilterValue(String filterValue) {
    this.filterValue = filterValue;
  }

  public String getFilterValue() {
    return filterValue;
  }
}
