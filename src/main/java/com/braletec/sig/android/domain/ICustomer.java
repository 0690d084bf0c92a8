package com.braletec.sig.android.domain;

import java.util.ArrayList;

public interface ICustomer {
	
	/**
	 * Raw ArrayList: the element type is not checked, so each item needs a cast.
	 */
	public ArrayList getAccountList();
	public void setAccountList(ArrayList accounts);

	public void setCustomerId(String customerId);
	
	public String getPhoneNumber();
	public void setPhoneNumber(String phoneNumber);

	public String getCustomerId();
	public boolean isMatching(String numbericKey);

}
