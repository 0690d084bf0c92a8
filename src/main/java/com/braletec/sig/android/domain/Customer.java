/*
 * Groups a customer's id, name and an untyped list of accounts behind ICustomer. isMatching
 * searches that list and one level of sub-accounts for an id, and getPrivilegedAccounts collects
 * the accounts that report a given privilege.
 */
package com.braletec.sig.android.domain;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Customer implements ICustomer {
	
	private String customerId;
	private String customerName;
	private ArrayList  accounts;

	@Override
	public final ArrayList getAccountList() {
		return accounts;
	}

	@Override
	public final String getCustomerId() {
		return customerId;
	}

	@Override
	public final String getCustomerName() {
		return customerName;
	}

	@Override
	public final void setAccountList(ArrayList list) {
		accounts = list;
		
	}

	@Override
	public final void setCustomerId(String id) {
		customerId = id;
	}

	@Override
	public final void setCustomerName(String name) {
		customerName = name;
	}

	/**
	 * Checks each top-level account, then its sub-accounts, returning true at the first id equal
	 * to accountId; deeper nesting is not searched. A null account list throws
	 * NullPointerException, an empty one gives false.
	 */
	@Override
	public final boolean isMatching(String accountId) {
		List<IAccount> list;
		
		for (IAccount account : (ArrayList<IAccount>) accounts) {
			if (account.getId().equals(accountId)) {
                return true;
            }

            list = account.getSubAccounts();

            if (list != null && list.size() > 0) {
                //search the sub accounts
                for (IAccount subAccount : list) {
                    if (subAccount.getId().equals(accountId)) {
                        return true;
                    }
                }
            }
		}
		
		return false;
	}
	
	/**
	 * Every element is cast to Account, so an element of another class throws ClassCastException;
	 * the result is a new list that keeps the original order.
	 */
	@SuppressWarnings({ "unchecked" })
	protected final ArrayList getPrivilegedAccounts(String privilege) {
		ArrayList list = new ArrayList();
		
		Account account;
		
		Iterator              iterator = accounts.iterator();

        while( iterator.hasNext() )
        {
            account = (Account) iterator.next();

            if( account.hasPrivilege( privilege ) )
            {
                list.add( account );
            }
        }
		
		return list;	
	}
	
	@Override
	public String toString() {
		return "Customer [id=" + customerId + ", name=" + customerName + ", accounts=" + accounts + "]";
	}
}
