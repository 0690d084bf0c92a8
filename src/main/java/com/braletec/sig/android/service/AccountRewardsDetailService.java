/*
 * Calls the gateway for account rewards. getRewardsDetails reads a footnote, a splash message and
 * a rewards array, and flattens each reward object into both a key/value hash and a list of
 * RewardDetailValue pairs. getRewardsLink reads only a return URI. Both stop at the server's own
 * error messages and turn exceptions into a generic fatal error on the returned response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.AccountRewardsDetail;
import com.braletec.sig.android.domain.RewardDetailValue;
import com.braletec.sig.android.util.Cast;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountRewardsDetailService extends JPService {

	public AccountRewardsDetailService(Context context, ChaseApplication app) {
		super(context, app);
	}
	
	public final AccountRewardsDetailResponse getRewardsDetails(String accountId) {
		
		AccountRewardsDetailResponse response = new AccountRewardsDetailResponse();
		String path = getGatewayUrl("path_account_rewards_detail");
		List<AccountRewardsDetail> rewardsDetailList = null;
		AccountRewardsDetail accountRewardsDetail = null;
		Hashtable<String,String> params = getDefaultParams(applicationInfo);
        // The single account id is sent wrapped as a one-element list; for example, 1234 becomes
        // [1234].
        params.put("accountIds", "["+accountId+"]");
		try {
			
			JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, path, params);
			response.setErrorMessagesFromJSONArray(json);
			
			if(response.hasErrors()) {
				return response;
			}

			String footNote = json.optString("footnote");
			response.setFootNote(footNote);
			String loyaltySplashMsg = json.optString("loyaltySplashMsg");
			response.setLoyaltySplashMsg(loyaltySplashMsg);

			// rewards is required. If it is missing, getJSONArray throws and the response gets a
			// fatal error, although the footnote and splash message are already set.
			JSONArray jsonRewardsArray = json.getJSONArray("rewards");

			int jsonRewardsArrayLength = jsonRewardsArray.length();
			rewardsDetailList = new ArrayList<AccountRewardsDetail>();

			Hashtable<String, String> rewardsDetailsHash = null;
			for (int i = 0; i < jsonRewardsArrayLength; i++) {
				accountRewardsDetail = new AccountRewardsDetail();
				rewardsDetailsHash = new Hashtable<String, String>();
				JSONObject jsonRewardsObject = jsonRewardsArray.getJSONObject(i);
				String currentKey = null;
				String currentValue = null;
				ArrayList<RewardDetailValue> allRewardsValueList = new ArrayList<RewardDetailValue>();
				if (jsonRewardsObject != null) {
					final Iterator<String> keys = Cast.cast(jsonRewardsObject.keys());
					// Each key of the reward object becomes one entry, and the hash and the pair
					// list receive the same key and string value.
					while (keys.hasNext()) {
						currentKey = keys.next();
						// displayFormat is read as an integer and failed as a boolean, and both
						// are converted to text; for example, 3 becomes "3" and false becomes
						// "false". A value under either key that cannot be read as that type makes
						// getInt or getBoolean throw.
						if (currentKey.equals("displayFormat")) {
							currentValue = ((Integer) jsonRewardsObject.getInt(currentKey)).toString();
						} else if (currentKey.equals("failed")) {
							if (jsonRewardsObject.getBoolean(currentKey)) {
								currentValue = "true";
							} else {
								currentValue = "false";
							}
						} else {
							currentValue = jsonRewardsObject.getString(currentKey);
						}
						rewardsDetailsHash.put(currentKey, currentValue);
						RewardDetailValue rewardcurrentValue = new RewardDetailValue(currentKey, currentValue);
						allRewardsValueList.add(rewardcurrentValue);
					}
					accountRewardsDetail.setValuePairHash(rewardsDetailsHash);
					accountRewardsDetail.setAllRewardsValuePairs(allRewardsValueList);
					rewardsDetailList.add(accountRewardsDetail);
				}
			}
			// An empty rewards array produces an empty list, which the response stores as null.
			response.setAccountRewardsDetailList(rewardsDetailList);
		}

		catch (Exception ex) {
			response.addGenericFatalError(ex, "Unable to get account rewards details", context, applicationInfo);
		}
		return response;
	}
	
	public final AccountRewardsDetailResponse getRewardsLink(String accountId) {
		
		AccountRewardsDetailResponse response = new AccountRewardsDetailResponse();
		String path = getGatewayUrl("path_account_rewards_redeem");
		Hashtable<String,String> params = getDefaultParams(applicationInfo);
		params.put("accountId", accountId);
		try {
			
			JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, path, params);
			response.setErrorMessagesFromJSONArray(json);
			
			if(response.hasErrors()) {
				return response;
			}

			// A missing returnURI yields an empty string.
			String returnURI = json.optString("returnURI");
			response.setReturnURI(returnURI);
		}
		catch (Exception ex) {
			response.addGenericFatalError(ex, "Unable to get account rewards redemption link", context, applicationInfo);
		}
		return response;
	}
	
}
