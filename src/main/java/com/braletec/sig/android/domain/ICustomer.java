/*
 * Declares a customer's id, name and raw ArrayList of accounts plus an account-id match; list
 * elements are untyped and need casts.
 */
package com.braletec.sig.android.domain;

import java.util.ArrayList;

public interface ICustomer {
	
	public ArrayList getAccountList();
	public void setAccountList(ArrayList accounts);

	public void setCustomerId(String customerId);
	
	public String getCustomerId();
	public void setCustomerName(String customerName);

	public String getCustomerName();
	public boolean isMatching(String accountId);

}
