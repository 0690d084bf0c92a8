/*
 * Wraps the QuickPay settings calls: loading settings options, making a contact the primary email,
 * changing the primary funding account, adding a contact and deleting one. It follows the same
 * pattern as the enrollment service: resolve an endpoint key, merge the default parameters with
 * call-specific ones, and parse through executeAndParse, recording exceptions on a preallocated
 * response. The primary-email update and contact deletion parse into GenericResponse but are
 * declared to return JPResponse.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayPrimaryAccountUpdateResponse;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;

import java.util.Hashtable;

public class QuickPaySettingsService extends JPService {

	public QuickPaySettingsService(BaseApplication context, BaseApplication applicationInfo) {
		super(context, applicationInfo);
	}

	public final QuickPayOptionsResponse getSettingsOptions() {
		QuickPayOptionsResponse quickPayOptionsResponse = new QuickPayOptionsResponse();
		// As in the enrollment service, the URL is resolved outside the try block, so a failure
		// there propagates instead of becoming a fatal error.
		String uri = getGatewayUrl("path_quickpay_settings_options");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			quickPayOptionsResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayOptionsResponse.class);
		} catch (Exception e) {
			quickPayOptionsResponse.addGenericFatalError(e, "Failed retrieving quickpay settings options", this.context, applicationInfo);
		}
		return quickPayOptionsResponse;
	}

	public final JPResponse updatePrimaryEmail(final String contactId) {
		JPResponse jpResponse = new JPResponse();
		String uri = getGatewayUrl("path_quickpay_settings_primary_email_update");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			// A null contactId makes Hashtable.put throw, which is reported as a fatal error
			// before any request is made.
			parameters.put("contactId", contactId);
			// The result is parsed as GenericResponse but returned through the JPResponse type, so
			// callers see only the base fields.
			jpResponse = executeAndParse(applicationInfo,  uri, parameters, GenericResponse.class);
		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Failed retrieving quickpay settings primary email update", this.context, applicationInfo);
		}

		return jpResponse;
	}

	/**
	 * accountOptionId and token are put without blank checks, so a null in either ends in the
	 * fatal-error response instead of a request.
	 */
	public final QuickPayPrimaryAccountUpdateResponse updatePrimaryAccount(final String accountOptionId, String token) {
		QuickPayPrimaryAccountUpdateResponse jpResponse = new QuickPayPrimaryAccountUpdateResponse();
		String uri = getGatewayUrl("path_quickpay_settings_primary_account_update");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("accountOptionId", accountOptionId);
			parameters.put("token", token);
			jpResponse = executeAndParse(applicationInfo,  uri, parameters, QuickPayPrimaryAccountUpdateResponse.class);
		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Failed retrieving quickpay settings primary email update", this.context, applicationInfo);
		}

		return jpResponse;
	}

	public final QuickPayAddResponse addSettingsContact(Hashtable<String,String> params) {
		QuickPayAddResponse quickPayAddResponse = new QuickPayAddResponse();
		String uri = getGatewayUrl("path_quickpay_settings_add_contact");
		try {
			// The defaults are merged into the caller's map, so the map passed in is changed and
			// any caller key that matches a default key is overwritten by the default. A null map
			// throws NullPointerException inside the try and becomes a fatal error.
			params.putAll(getDefaultParams(applicationInfo));
			quickPayAddResponse = executeAndParse(applicationInfo,  uri, params, QuickPayAddResponse.class);
		} catch (Exception e) {
			quickPayAddResponse.addGenericFatalError(e, "Failed retrieving quickpay settings add contact response", this.context, applicationInfo);
		}
		return quickPayAddResponse;
	}

	/**
	 * Has the same shape as updatePrimaryEmail: a single contactId field, a GenericResponse parse,
	 * and a result returned as JPResponse.
	 */
	public final JPResponse deleteContact(final String contactId) {
		JPResponse jpResponse = new JPResponse();
		String uri = getGatewayUrl("path_delete_quickpay_contacts");
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("contactId", contactId);
			jpResponse = executeAndParse(applicationInfo,  uri, parameters, GenericResponse.class);
		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Failed to delete quickpay contacts details", this.context, applicationInfo);
		}
		return jpResponse;
	}
}
