/*
 * Loads account details from a URL given by an ActionUrl. The gwo environment base URL is joined
 * with the action's URI, the action's parameters are laid over the default parameters, and the
 * JSON reply is mapped onto an AccountDetailResponse.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.ActionUrl;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.Json;

import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class AccountDetailService extends JPService
{
	public AccountDetailService(Context context, ChaseApplication app)
	{
		super(context, app);
	}

	public final AccountDetailResponse getAccountDetail(ActionUrl actionUrl) {
		ApplicationInfo info = applicationInfo;
		String url = String.format("%s%s", ApplicationProperties.getInstance(context).getEnvironmentUrl(info, "gwo"), actionUrl.getUri());
		Hashtable<String, String> parameters = actionUrl.getParameters();
		AccountDetailResponse response = new AccountDetailResponse();
		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			Enumeration<String> keys = parameters.keys();
			// Action parameters are copied after the defaults, so a key present in both takes the
			// action's value.
			while(keys.hasMoreElements()){
				String key = keys.nextElement();
				params.put(key,parameters.get(key));
			}
			
			JSONObject accountdetailsObj = JSONClient.fetchJsonWithParams(applicationInfo, url, params);
			response.setErrorMessagesFromJSONArray(accountdetailsObj);
			
			if(response.hasErrors()) {
				return response;
			}

			// On success the whole response is replaced by a new object mapped from the JSON; if
			// that mapping throws, the earlier empty response receives the fatal error.
			response = Json.fromJson(accountdetailsObj.toString(), AccountDetailResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Unexpected error.", context, applicationInfo);
		}

		return response;
	}
}
