/*
 * Manages account preview tokens and loads the preview profile through the gateway. The token
 * methods hand their parameters to executeAndParse. fetchAccountPreview parses the JSON by hand,
 * walking from customers to accounts to detail rows through parseCustomer, parseAccount and
 * parseAccountDetails. Each public method catches exceptions and records them as a generic fatal
 * error on the response it returns.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.text.TextUtils;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.Customer;
import com.braletec.sig.android.domain.ICustomer;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountPreviewService extends JPService {

	public AccountPreviewService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final AccountPreviewTokenResponse getPreviewToken(String userId) {
		AccountPreviewTokenResponse response = new AccountPreviewTokenResponse();
		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			// The userId argument is sent under the tokenType key.
			params.put("tokenType", userId);
			String path = getGatewayUrl("path_accountpreview_add");
			response = executeAndParse(applicationInfo, path, params, AccountPreviewTokenResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Could not retrieve token", context, applicationInfo);
		}
		return response;
	}

	public final AccountPreviewTokenResponse disablePreviewToken(String token, String userID, String tokenType, boolean disableForUser) {
		AccountPreviewTokenResponse response = new AccountPreviewTokenResponse();
		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			// Chooses what to disable. When disableForUser is set or no token is given, tokenType
			// is sent if present; otherwise only tokenId is sent. For example, token "abc" with
			// disableForUser false sends tokenId=abc and no tokenType.
			if(disableForUser || TextUtils.isEmpty(token)) {
				if(!TextUtils.isEmpty(tokenType)) {
					params.put("tokenType", tokenType);
				}
			}else {
				params.put("tokenId", token);
			}
			// userId is added in both branches, but only when it is non-empty.
			if(!TextUtils.isEmpty(userID)) {
				params.put("userId", userID);
			}
			String path = getGatewayUrl("path_accountpreview_disable");
			response = executeAndParse(applicationInfo, path, params, AccountPreviewTokenResponse.class);
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Could not disable token", context, applicationInfo);
		}
		return response;
	}

	public final AccountPreviewProfileResponse fetchAccountPreview() {
		AccountPreviewProfileResponse response = new AccountPreviewProfileResponse();

		try {
			Hashtable<String,String> params = getDefaultParams(applicationInfo);
			
			String path = getGatewayUrl("path_accountpreview_profile");
			JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, path, params);
			response.setErrorMessagesFromJSONArray(json);
			if(!response.hasErrors()) {
				response.setReadOnlyMode(json.optBoolean("isReadOnlyMode"));
				response.setAsOfDate(json.optString("asOfDate"));
				response.setBalanceLabel(json.optString("balanceLabel"));

				JSONArray customers = json.optJSONArray("customers");
				List<ICustomer> customerList = null;
				// A missing customers array leaves the customer list null rather than empty.
				if(customers!=null){
					customerList = new ArrayList<ICustomer>();
					for(int i=0; i<customers.length() ;i++){
						JSONObject jsonCustomer = customers.getJSONObject(i);
						ICustomer customer = (jsonCustomer==null)?null:parseCustomer(jsonCustomer);
						customerList.add(customer);
					}
				}
				response.setCustomers(customerList);	
			}
		}		    		
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Could not retrieve accountpreview profile", context, applicationInfo);
		}
		return response;

	}

	/**
	 * The customer's name is taken from the "name" key.
	 */
	private static Customer parseCustomer(JSONObject json) throws JSONException {
		Customer cust = new Customer();
		cust.setCustomerName(json.optString("name"));

		// Accounts follow the same rule as customers: an absent accounts array gives a null list.
		JSONArray accounts = json.optJSONArray("accounts");
		ArrayList<Account> acctList = null;
		if(accounts!=null){
			acctList = new ArrayList<Account>();
			for(int i=0; i<accounts.length() ;i++){
				JSONObject jsonAcct = accounts.getJSONObject(i);
				Account acct = (jsonAcct==null)?null:parseAccount(jsonAcct);
				acctList.add(acct);
			}
		}
		cust.setAccountList(acctList);
		return cust;
	}

	/**
	 * mask, nickname and balance are read with getString, so a missing key throws JSONException up
	 * to fetchAccountPreview, which then reports a fatal error for the whole profile.
	 */
	private static Account parseAccount(JSONObject jsonAcct) throws JSONException {
		Account acct = null;
		if (jsonAcct != null){
			acct = new Account();
			acct.setMask(jsonAcct.getString("mask")); // Account Number
			acct.setNickname(jsonAcct.getString("nickname")); // Account Nick Name
			acct.setValues(parseAccountDetails(jsonAcct));
			// The balance string is wrapped in an Amount as received, without parsing or
			// formatting here.
			Amount amt = new Amount();
			amt.setValue(jsonAcct.getString("balance")); // Account Balance
			acct.setBalance(amt);
		}
		return acct;
	}

	/**
	 * Builds a label-to-value map from the details array and keeps the server's order. A repeated
	 * label overwrites the earlier value in its original position, and an absent array returns
	 * null.
	 */
	private static LinkedHashMap<String, String> parseAccountDetails(JSONObject json) throws JSONException {
		LinkedHashMap<String, String> map = null;
		JSONArray details = json.optJSONArray("details");
		if (details != null) {
			map = new LinkedHashMap<String, String>();
			for (int i = 0; i < details.length(); i++) 
			{
				JSONObject detailObj = details.getJSONObject(i);
				map.put(detailObj.getString("label"), detailObj.getString("value"));
			}
		}
		return map;
	}

}
