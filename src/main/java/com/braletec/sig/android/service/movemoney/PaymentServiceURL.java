/*
 * Adds two more names to the four base service URLs, keeping the bill pay details and payee list
 * names as given rather than resolving them through the base URL lookup.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

public class PaymentServiceURL extends ServiceURL {

	private String				listBillPayDetailsUrl;
	private String				listPayeesUrl;

	public PaymentServiceURL(Context ctx, String baseUrl, String cancelUrlName, String editUrlName,
			String addUrlName, String listUrlName, String listBillPayDetailsUrlName, String listPayeesUrlName) {
		super(
				ctx, baseUrl, cancelUrlName, editUrlName, addUrlName, listUrlName);
		this.listBillPayDetailsUrl = listBillPayDetailsUrlName;
		this.listPayeesUrl = listPayeesUrlName;
	}
}
