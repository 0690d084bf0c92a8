/*
 * Fetches one credit facility account by id from the gateway and maps the JSON into a
 * CreditFacilityAccountDetail with a list of CreditFacilityAccountLoanDetail entries. The response
 * gets its details only after every field and loan has parsed. Errors reported by the server leave
 * getDetail null through an early return; any parse failure leaves it null as a generic fatal
 * error.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.CreditFacilityAccountDetail;
import com.braletec.sig.android.domain.CreditFacilityAccountLoanDetail;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreditFacilityAccountDetailService extends JPService {
	public CreditFacilityAccountDetailService(Context context, ChaseApplication applicationInfo) {
		super(context, applicationInfo);
	}

	public final CreditFacilityAccountDetailResponse fetchAccountDetail(String accountId) {
		final CreditFacilityAccountDetailResponse response = new CreditFacilityAccountDetailResponse();
		final CreditFacilityAccountDetail details = new CreditFacilityAccountDetail();
		final String url = this.getGatewayUrl("path_credit_facility_account_detail");

		// Parameters are built before the try, so a failure in getDefaultParams reaches the
		// caller.
		Hashtable<String, String> params = getDefaultParams(this.applicationInfo);
		params.put("accountId", accountId);

		try {
			JSONObject json = JSONClient.fetchJsonWithParams(this.applicationInfo, url, params);
			response.setErrorMessagesFromJSONArray(json);
			if (response.hasErrors()) {
				return response;
			}

			// Details of the account
			JSONObject resObject = json.getJSONObject("creditFacilitySummaryRes");
			// getString and getJSONObject throw when a key is missing, so every field read this
			// way is required, and one missing key aborts the whole parse.
			details.setCreditLimit(new Dollar(resObject.getString("creditLimit")));
			details.setAvailable(new Dollar(resObject.getString("available")));
			details.setDisplayType(resObject.getString("displayType"));
			details.setMask(resObject.getString("mask"));
			details.setName(resObject.getString("name"));

			// Processing each individual loan
			List<CreditFacilityAccountLoanDetail> loans = new ArrayList<CreditFacilityAccountLoanDetail>();
			// The details array is required as well; an empty array gives an empty loan list.
			JSONArray detailsObject = resObject.getJSONArray("details");
			for (int i = 0; i < detailsObject.length(); i++) {
				JSONObject obj = detailsObject.getJSONObject(i);

				CreditFacilityAccountLoanDetail loan = new CreditFacilityAccountLoanDetail();
				loan.setLoanNumMask(obj.getString("loanNumMask"));
				loan.setLoanType(obj.getString("loanType"));
				// optDouble yields NaN rather than throwing when the rate is absent or not
				// numeric.
				loan.setIntRate(obj.optDouble("intRate"));
				loan.setMaturityDate(obj.getString("maturityDate"));
				loan.setOutstanding(parseStringMap(obj, "outstanding"));
				loan.setAccruedInt(parseStringMap(obj, "accruedInt"));
				loan.setLoanType(obj.getString("loanType"));
				loans.add(loan);
			}
			details.setLoanDetails(loans);
			response.setDetails(details);
		} catch (Exception e) {
			response.addGenericFatalError(e,
					"Unable to get credit facility account details",
					this.context, this.applicationInfo);
		}
		return response;
	}

	/**
	 * Copies a nested JSON object into a flat String table; for example,
	 * {"outstanding":{"principal":"10.00"}} maps principal to 10.00. An absent or non-object field
	 * yields an empty table.
	 */
	private static Hashtable<String, String> parseStringMap(JSONObject parent, String field) throws JSONException {
		Hashtable<String, String> result = new Hashtable<String, String>();
		JSONObject object = parent.optJSONObject(field);
		if (object != null) {
			Iterator<String> it = Cast.cast(object.keys());
					while (it.hasNext()) {
							String key = it.next();
							result.put(key, object.getString(key));
					}
		}
		return result;
	}
}
