/*
 * Lists and fetches account statements through the gateway. Both methods take a parameter table
 * built by the caller, add the default parameters into it and send it. The list call parses the
 * reply into an AccountStatementResponse, and the view call keeps the raw bytes and headers.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.AccountStatementResponse;
import com.braletec.sig.android.domain.AccountStatementViewResponse;
import com.braletec.sig.android.util.HttpResponse;

import java.util.Hashtable;

public class AccountStatementService extends JPService
{
	public AccountStatementService(Context context, ChaseApplication app)
	{
		super(context, app);
	}

	public final AccountStatementResponse getAccountStatement(Hashtable<String,String> params) {
		AccountStatementResponse response = new AccountStatementResponse();
		String docType = params.get("docType");
		String gatewayUrl = "path_account_list_statement";
		// TRADE_CONFIRMATION in any letter case switches to the confirmations list path; every
		// other docType uses the statement list path.
		if(docType.equalsIgnoreCase("TRADE_CONFIRMATION"))
		{
			gatewayUrl = "path_account_confirms_list_statement";
		}
		// The path is the gwo base URL followed by the property named environment.URL. plus the
		// chosen key.
		String path = String.format("%s%s", getGwoUrl(true),UrlProperties.getInstance(context).properties.getProperty(String.format("environment.URL.%s", gatewayUrl)));
		
		try {
			// The caller's table is modified in place, and a default parameter with the same key
			// replaces the caller's value.
			params.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, path, params, AccountStatementResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Failed retrieving account statement", context, applicationInfo);
		}
		return response;
	}
	
	// Returns the raw PDF content and headers of the statement instead of a parsed response.
	public final AccountStatementViewResponse getAccountStatementView(Hashtable<String,String> params) {
		AccountStatementViewResponse response = new AccountStatementViewResponse();
		String path = getGatewayUrl("path_account_view_statement");
		try {
			params.putAll(getDefaultParams(applicationInfo));
			HttpResponse httpresp = fetchHttpResponse(applicationInfo, path, params);
			
			response.setStatementResponsePdfContent(httpresp.bytes);
			response.setHeader(httpresp.headers);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Failed retrieving account statement", context, applicationInfo);
		}
		return response;
	}
}
