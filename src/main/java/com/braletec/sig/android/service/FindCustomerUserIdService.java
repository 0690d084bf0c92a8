/*
 * Builds a find-user request from the fields of a FindCustomerRequestData and posts it to the
 * gateway. The parsed reply is returned. Failures, including a null request object or a null
 * identification type, become a fatal error on the response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.FindCustomerRequestData;
import com.braletec.sig.android.domain.FindCustomerUserIdResponse;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class FindCustomerUserIdService extends JPService {

	public FindCustomerUserIdService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final FindCustomerUserIdResponse findCustomerUserId(FindCustomerRequestData findCustomer) {
		FindCustomerUserIdResponse response = new FindCustomerUserIdResponse();
		Hashtable<String, String> params = new Hashtable<String, String>();
		String url = getGatewayUrl("path_customer_find_user");
		try {
			// Unlike the other services, the defaults go in first here, so the request fields
			// added below replace any default with the same key.
			params.putAll(getDefaultParams(applicationInfo));
			params.put("identificationType", findCustomer.getIdentificationType());
			if (StringUtil.isNotEmpty(findCustomer.getAccountTypeCodes()))
				params.put("accountType", findCustomer.getAccountTypeCodes());
			if (StringUtil.isNotEmpty(findCustomer.getSocialSecurityNumber()))
				params.put("ssnTin", findCustomer.getSocialSecurityNumber());
			if (StringUtil.isNotEmpty(findCustomer.getDateOfBirth()))
				params.put("dob", findCustomer.getDateOfBirth());
			if (StringUtil.isNotEmpty(findCustomer.getAccountNumber()))
				params.put("accountNum", findCustomer.getAccountNumber());
			// ssnTin can be set twice. When both a social security number and a tax number are
			// non-empty, the tax number is put last and wins. When only one is given, that one is
			// sent.
			if (StringUtil.isNotEmpty(findCustomer.getTaxNumber()))
				params.put("ssnTin", findCustomer.getTaxNumber());
			if (StringUtil.isNotEmpty(findCustomer.getCustomerId()))
				params.put("custIdNum", findCustomer.getCustomerId());
			if (StringUtil.isNotEmpty(findCustomer.getSecurityCode()))
				params.put("securityCode", findCustomer.getSecurityCode());
			if (StringUtil.isNotEmpty(findCustomer.getEmail()))
				params.put("email", findCustomer.getEmail());
			response = executeAndParse(applicationInfo, url, params, FindCustomerUserIdResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Failed retrieving enrollement contact details", context, applicationInfo);
		}
		return response;
	}

}
