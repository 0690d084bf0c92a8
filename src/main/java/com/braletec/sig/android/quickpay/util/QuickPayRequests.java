/*
 * Synchronous helpers over the settings service, which each helper creates in the shared registry
 * on first use. ensurePrimaryAccount chains them: it fetches the contact options and, when
 * accounts exist but none is the default, makes the first one primary using the token from that
 * same response.
 */
package com.braletec.sig.android.quickpay.util;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.ContactAccount;
import com.braletec.sig.android.domain.quickpay.QuickPayPrimaryAccountUpdateResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.service.quickpay.QuickPaySettingsService;
import com.braletec.sig.android.uicore.util.CoreUtil;

import java.util.List;

public class QuickPayRequests {

	public static QuickPayOptionsResponse fetchContactOptions() {
		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		BaseApplication application = BaseApplication.getInstance();
		BaseApplication application1 = BaseApplication.getInstance();
		if (registry.quickPaySettingsService == null) {
			registry.quickPaySettingsService = new QuickPaySettingsService(application, application1);
		}
		return registry.quickPaySettingsService.getSettingsOptions();
	}

	/**
	 * ensurePrimaryAccount passes in the token from the fetched options response.
	 */
	public static QuickPayPrimaryAccountUpdateResponse updatePrimaryAccount(String id, String token) {
		JPServiceRegistry registry = CoreUtil.getServiceRegistry();
		BaseApplication application = BaseApplication.getInstance();
		BaseApplication application1 = BaseApplication.getInstance();
		if (registry.quickPaySettingsService == null) {
			registry.quickPaySettingsService = new QuickPaySettingsService(application, application1);
		}
		return registry.quickPaySettingsService.updatePrimaryAccount(id, token);
	}

	public static void ensurePrimaryAccount() {
		QuickPayOptionsResponse contactResponse = fetchContactOptions();
		// A missing or failed fetch ends the method quietly, with no update attempted.
		if (contactResponse == null || contactResponse.hasErrors()) {
			return;
		}
		List<ContactAccount> accounts = contactResponse.getAccounts();
		// if there are no accounts or there already is a default account, do nothing
		if (accounts == null || accounts.isEmpty()) {
			return;
		}
		// For example, with accounts A then B: if B is the default, the loop returns and nothing
		// changes; if neither is, A's id is sent as the new primary.
		for(ContactAccount account : accounts) {
			if(account.isDefaultAccount()) {
				return;
			}
		}
		// If there is no default account, set the first account default
		updatePrimaryAccount(accounts.get(0).getId(), contactResponse.getToken());
	}
}
