/*
 * Asks the forced-update endpoint whether the app must or should be upgraded. The JSON answer is
 * copied into a Bundle on a GenericResponse. The URL joins the GWO base with the path property,
 * and the request sends the default parameters plus the device type and app source.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.os.Bundle;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.JSONClient;

import java.util.Hashtable;

import org.json.JSONObject;

public class ForcedUpdateService extends JPService {

	public ForcedUpdateService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final GenericResponse checkForcedUpdate() {
		GenericResponse response = new GenericResponse();
		Hashtable<String, String> params = getDefaultParams(applicationInfo);

		try {
			ApplicationInfo info = applicationInfo;
			// The path comes from the UrlProperties key environment.URL.path_forced_update and is
			// appended directly to the GWO base URL with no separator added.
			String requestUrl = String.format("%s%s", getGwoUrl(true),
					UrlProperties.getInstance(context).properties.getProperty(String.format("environment.URL.%s", "path_forced_update")));

			params.put("deviceType", "Android");
			params.put("deviceAppSource", info.getAppSource());

			// Invoke the service
			JSONObject result = JSONClient.fetchJsonWithParams(info, requestUrl, params);
			Bundle extras = new Bundle();
			// Each opt call supplies a fallback, false or an empty string, so missing keys never
			// throw. The extras are set only on success. After a failure, getExtras stays null.
			extras.putBoolean("extra_upgrade_required", result.optBoolean("updateIsMandatory", false));
			extras.putString("extra_upgrade_recommended", result.optString("updateMessage", ""));
			extras.putString("extra_upgrade_url", result.optString("appStoreUpdateUrl", ""));
			extras.putBoolean("extra_os_not_supported", result.optBoolean("operatingSystemNotSupported", false));

			response.setExtras(extras);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Error communicating with the forced upgrade service", context, applicationInfo);
		}

		return response;
	}

}
