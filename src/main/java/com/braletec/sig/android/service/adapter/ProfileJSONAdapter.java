/*
 * Turns a server JSON response into a Profile. A response holding an "agreement" object fills only
 * the agreement. Otherwise the constructor reads the "profile" section: maintenance info, profile
 * type, customers, privileges and features. Customers flow through parseCustomers, parseCustomer,
 * parseAccounts and parseAccount, which recurses into sub-accounts and uses the static helpers for
 * maps, sets, payment status, action URLs and detail items. A JSONException in the profile branch
 * is caught and ends parsing, and any fields already assigned are kept.
 */
package com.braletec.sig.android.service.adapter;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.ActionUrl;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Customer;
import com.braletec.sig.android.domain.ICustomer;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.MaintenanceInfo;
import com.braletec.sig.android.domain.PaymentStatus;
import com.braletec.sig.android.domain.Profile;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONObjects;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileJSONAdapter extends Profile
{
	/**
	 * Create a ProfileJSONAdapter from a JSONObject.
	 * 
	 * @param profile
	 */
	public ProfileJSONAdapter(JSONObject profile)
	{
		super();

		// The agreement check comes first, so when the response carries an agreement no profile
		// data is read at all.
		if (profile.optJSONObject("agreement") == null)
		{
			/* Make sure profile entry is present. */
			try {
				JSONObject profileData = profile.optJSONObject("profile");
				// Returning here also skips the maintenance info, which is read only after this
				// check; the adapter then holds only what the superclass constructor set.
				if (profileData == null)
					return;
				
				// Check for maintenance info
				JSONObject maintenance = profile.optJSONObject("maintenance");
				if (maintenance != null) {
					maintenanceInfo = JPService.parseJson(maintenance.toString(), MaintenanceInfo.class);
				}

				// Store the profile type
				setProfileId(profileData.getString("type"));

				// Read customer information
				JSONObject miniProfileGroups = profileData.optJSONObject("miniProfileGroups");
				// getString on "type" just above throws when the key is missing, which ends
				// parsing before any customers are read. A missing group yields null rather than
				// an empty list.
				ArrayList<ICustomer> personalAccounts = parseCustomers(miniProfileGroups, "personalCustomers");
				ArrayList<ICustomer> nonPersonalAccounts = parseCustomers(miniProfileGroups, "nonPersonalCustomers");
				
				personalCustomers = personalAccounts;
				nonPersonalCustomers = nonPersonalAccounts;
				
				// Null groups count as zero. For example, 2 personal and 1 non-personal customer
				// give a combined list of 3 with the personal ones first. With 0 customers the
				// combined list is not created and keeps its inherited value.
				int totalCustomers = 0;
				totalCustomers += (personalCustomers == null ? 0 : personalCustomers.size());
				totalCustomers += (nonPersonalCustomers == null ? 0 : nonPersonalCustomers.size());
				
				// Contains personal and non-personal customers.
				if (totalCustomers > 0) {
					customers = new ArrayList<ICustomer>(totalCustomers);
					
					if (personalCustomers != null) customers.addAll(personalCustomers);
	                if (nonPersonalCustomers != null) customers.addAll(nonPersonalCustomers);
				}

				// Store the names of the profile privileges
				setAllowedValues(parseStringSetFromField(profileData, "profilePrivileges", "name"));

				// Store profileFeatures, primaryECI and profileId information
				attributes = parseStringMap(profileData, "profileFeatures");
				// optString returns an empty string rather than null when these keys are absent.
				type = profileData.optString("primaryECI");
				name = profileData.optString("profileId");
			}
			catch (JSONException e) {}
		}
		else
		{
			JSONObject agreementJson = profile.optJSONObject("agreement");

			// optString fills absent agreement fields with empty strings, so the Agreement is
			// built even from a partial object.
			agreement = new Agreement(agreementJson.optString("name"),
					agreementJson.optString("code"),
					agreementJson.optString("contentURL"),
					agreementJson.optString("confirmationText"),
					agreementJson.optString("infoText"));
		}
	}

	/**
	 * Generates a list of customers from personal or non-personal customer groups.
	 * 
	 * @param miniProfileGroups Object holding the customer groups.
	 * @param group Key of the customer group to read.
	 * @return ArrayList of customers
	 * @throws JSONException
	 */
	private ArrayList<ICustomer> parseCustomers(JSONObject miniProfileGroups, String group) throws JSONException {
		// optJSONArray gives null for an absent or non-array group, and the method then returns
		// null.
		JSONArray customersJson = miniProfileGroups.optJSONArray(group);
		ArrayList<ICustomer> customers = null;
		
		if (customersJson != null) {
			customers = new ArrayList<ICustomer>();

			int customerCount = customersJson.length();
			
			for (int customerI = 0; customerI < customerCount; customerI++) {
				// getJSONObject throws JSONException when an entry is not an object, which aborts
				// the whole profile parse.
				ICustomer customer = parseCustomer(customersJson.getJSONObject(customerI));
				
				// only add the customer if they have one or more accounts
				if ((customer.getAccountList() != null) && (customer.getAccountList().size() > 0)) {
					customers.add(customer);
				}
			}
		}
		
		return customers;
	}
	
	private Customer parseCustomer(JSONObject customerJson) throws JSONException {
		if (customerJson == null) {
			return null;
		}

		Customer customer = new Customer();
		// id and name are required: getString throws JSONException when either is missing.
		customer.setCustomerId(customerJson.getString("id"));
		customer.setCustomerName(customerJson.getString("name"));
		customer.setAccountList(parseAccounts(customerJson, "accounts"));

		return customer;
	}

	private ArrayList parseAccounts(JSONObject json, String field)
		throws JSONException
	{
		// isNull is true both for an absent key and for an explicit JSON null, so both return
		// null. A value that is not an array makes getJSONArray throw.
		if (json.isNull(field)) return null;

		ArrayList accounts = null;
		JSONArray accountsJson = json.getJSONArray(field);
		if (accountsJson != null)
		{
			accounts = new ArrayList();

			int accountCount = accountsJson.length();
			for (int accountI = 0; accountI < accountCount; accountI++)
				accounts.add(parseAccount(accountsJson.getJSONObject(accountI)));
		}

		return accounts;
	}

	private Account parseAccount(JSONObject accountJson)
		throws JSONException
	{
		if (accountJson == null) return null;

		Account account = new Account();
		// type, BCCControl, BCCEmployee, BCCOfficer, mask and id are read with get calls and are
		// required. omni defaults to false, and nickname is read through
		// JSONObjects.getStringOrEmpty.
		account.setType(accountJson.getString("type"));
		account.setIsOmni(accountJson.optBoolean("omni", false));
		account.setIsBCCControl(accountJson.getBoolean("BCCControl"));
		account.setIsBCCEmployee(accountJson.getBoolean("BCCEmployee"));
		account.setIsBCCOfficer(accountJson.getBoolean("BCCOfficer"));
		account.setMask(accountJson.getString("mask"));
		account.setDisclosureIds(parseStringSet(accountJson,
												"disclosureIds"));
		account.setId(accountJson.getString("id"));
		account.setNickname(JSONObjects.getStringOrEmpty(accountJson, "nickname"));
		// Sub-accounts reuse parseAccounts under the same "accounts" key, so nesting recurses to
		// whatever depth the JSON has.
		account.setSubAccounts(parseAccounts(accountJson, "accounts"));
		account.setAccountDetailsList(parseItems(accountJson, "accountDetailList"));
		// parseAccountValues also writes the product-trade fields onto this account as a side
		// effect, besides returning the values map.
		account.setValues(parseAccountValues(account, accountJson, "details"));
		account.setPrivileges(
			parseStringSetFromField(accountJson,
									"accountPrivileges",
									"name")
		);
		account.setActionInvestmentCPOUrl(JSONObjects.getStringOrEmpty(accountJson, "actionInvestmentCPOUrl"));
		account.setPaymentStatus(parsePaymentStatus(accountJson, "paymentStatus"));
		account.setActionUrl(parseActionUrl(accountJson, "actionUrl"));

		if (accountJson.has("standInAsofDate") && !accountJson.isNull("standInAsofDate"))
		{
			account.setStandInAsofDate(accountJson.getString("standInAsofDate"));
		}

		return account;
	}

	private static LinkedHashMap parseAccountValues(Account account,
												  JSONObject accountJson,
												  String field)
		throws JSONException
	{
		if (accountJson.isNull(field)) return null;

		LinkedHashMap values = null;
		JSONObject detailsJson = accountJson.getJSONObject(field);
		if (detailsJson != null)
		{
			// The "values" map comes back null when absent. The three trade settings default to
			// false, false and an empty string.
			values = parseStringMap(detailsJson, "values");
			account.setProductTraded(detailsJson.optBoolean("productTraded", false));
			account.setNewlyProductTraded(detailsJson.optBoolean("newlyProductTraded", false));
			account.setProductTradeSummary(detailsJson.optString("productTradeSummary", ""));
		}

		return values;
	}

	private static PaymentStatus parsePaymentStatus(JSONObject accountJson,
																String field)
		throws JSONException
	{
		if (accountJson.isNull(field)) return null;

		PaymentStatus paymentStatus = null;
		JSONObject paymentStatusJson = accountJson.getJSONObject(field);
		if (paymentStatusJson != null)
		{
			// The JSON object is serialized back to text so that Gson can map it onto
			// PaymentStatus by field name.
			paymentStatus = new Gson().fromJson(paymentStatusJson.toString(), PaymentStatus.class);
		}

		return paymentStatus;
	}

	private static ActionUrl parseActionUrl(JSONObject accountJson,
														String field)
		throws JSONException
	{
		if (accountJson.isNull(field)) return null;

		ActionUrl actionUrl = null;
		JSONObject actionUrlJson = accountJson.getJSONObject(field);
		if (actionUrlJson != null)
		{
			// Same approach as parsePaymentStatus, with Gson mapping the fields onto ActionUrl.
			actionUrl = new Gson().fromJson(actionUrlJson.toString(), ActionUrl.class);
		}

		return actionUrl;
	}

	@SuppressWarnings("unchecked")
	private static LinkedHashMap<String, String> parseStringMap(JSONObject json, String mapField)
		throws JSONException
	{
		if (json.isNull(mapField)) return null;

		LinkedHashMap<String, String> strings = null;
		JSONObject stringsJson = json.getJSONObject(mapField);

		if (stringsJson != null)
		{
			// LinkedHashMap keeps the keys in the order the JSONObject iterator yields them.
			strings = new LinkedHashMap();

			Iterator<String> nameIt = stringsJson.keys();

			while (nameIt.hasNext())
			{
				String name = nameIt.next();
				strings.put(name, stringsJson.getString(name));
			}
		}

		return strings;
	}

	private static HashSet<String> parseStringSet(JSONObject json, String setField)
		throws JSONException
	{
		if (json.isNull(setField)) return null;

		HashSet<String> strings = null;
		JSONArray stringsJson = json.getJSONArray(setField);
		if (stringsJson != null)
		{
			int stringCount = stringsJson.length();
			// Duplicates collapse and order is lost: ["a","a","b"] gives a set of two.
			strings = new HashSet<String>();

			for (int stringI = 0; stringI < stringCount; stringI++)
				strings.add(stringsJson.getString(stringI));
		}

		return strings;
	}

	private static HashSet<String> parseStringSetFromField(JSONObject json,
																	 String setField,
																	 String stringField)
		throws JSONException
	{
		if (json.isNull(setField)) return null;

		HashSet<String> strings = null;
		JSONArray stringsJson = json.getJSONArray(setField);
		if (stringsJson != null)
		{
			int stringCount = stringsJson.length();
			strings = new HashSet<String>();

			for (int stringI = 0; stringI < stringCount; stringI++)
				strings.add(stringsJson.getJSONObject(stringI).getString(stringField));
		}

		return strings;
	}
	
	private List<Item> parseItems(JSONObject json, String fieldName) {
		if (json.isNull(fieldName)) {
			return null;
		}
		
		JSONArray jsonArray = json.optJSONArray(fieldName);
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds Item
		// objects rather than maps.
		Type type = new TypeToken<Collection<Item>>() {}.getType();
		return new Gson().fromJson(jsonArray.toString(), type);
	}
}
