/*
 * Fetches the customer's status from the gateway's enrollment customer-status path, sending only
 * the default parameters and letting executeAndParse fill a CustomerStatusResponse.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

import java.util.Hashtable;

public class CustomerStatusService extends JPService {

	public CustomerStatusService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final CustomerStatusResponse fetchCustomerStatus() {
		CustomerStatusResponse response = new CustomerStatusResponse();

		try {
			Hashtable<String, String> params = this.getDefaultParams(this.applicationInfo);

            final String cpoGwUrl = this.getGatewayUrl("path_enrollment_customer_status");
            // On any exception, the empty response created above is returned with a generic fatal
            // error instead of the exception being thrown.
            response = this.executeAndParse(this.applicationInfo, cpoGwUrl, params, CustomerStatusResponse.class);

		} catch (Exception e) {
			response.addGenericFatalError(e, "Unexpected error.", this.context, this.applicationInfo);
		}
		return response;
	}

}
