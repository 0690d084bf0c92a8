/*
 * Sends an attestation result to the gateway's app-registration endpoint and returns the parsed
 * server response. Any failure becomes an error on that response instead of an exception.
 */
package com.braletec.sig.android.service.safetynet;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;

import java.util.Hashtable;

public class RegisterAppService extends JPService {

	public RegisterAppService(BaseApplication appInfo, BaseApplication applicationInfo) {
		super(appInfo, applicationInfo);
	}

	public final JPResponse registerApp(String shieldJwsMessage) {
		JPResponse response = new JPResponse();

		Hashtable<String, String> params;
		try {
			final String url = getGatewayUrl("path_authentication_register_app");
			params = getDefaultParams(applicationInfo);
			// This is added after the defaults, so it replaces any default with the same key. A
			// null message makes Hashtable throw, which ends as a fatal error.
			params.put("packet", shieldJwsMessage);
			response = executeAndParse(applicationInfo, url, params, JPResponse.class);
		} catch (Exception ex) {
			response.addGenericFatalError(ex, "Failed retrieve register app response", context, applicationInfo);
		}

		return response;
	}

}
