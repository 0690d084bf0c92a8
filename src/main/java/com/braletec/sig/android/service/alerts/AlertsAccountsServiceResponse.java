package com.braletec.sig.android.service.alerts;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.service.JPResponse;

import java.util.ArrayList;

/**
 * Gson-parsed list of the accounts alerts can be set for ("accounts").
 */
public class AlertsAccountsServiceResponse extends JPResponse {
	ArrayList<Account> accounts;

	public ArrayList<Account> getAccounts() {
		return accounts;
	}
}
