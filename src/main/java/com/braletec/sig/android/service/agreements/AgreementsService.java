/*
 * Calls the gateway for agreements: acceptAgreement sends an agreement code, and getAgreements
 * fetches the list and builds Agreement objects holding only a name and a content URL. Both
 * methods catch any exception and report it as a generic fatal error on the returned response
 * instead of throwing.
 */
package com.braletec.sig.android.service.agreements;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.ColsaAgreementsListResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgreementsService extends JPService {

	private static final String AGREEMENT_TITLE = "name";

	public AgreementsService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final JPResponse acceptAgreement(String code) {
		JPResponse response = new JPResponse();

		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			requestParams.put("code", code);

			String path = getGatewayUrl("path_agreement_accept");

			// response.getClass() is JPResponse here, so the reply is parsed as a plain
			// JPResponse. If the call throws, the error goes onto the empty response built above.
			response = executeAndParse(applicationInfo, path, requestParams, response.getClass());

		} catch (Exception e) {
			response.addGenericFatalError(e, "Failed to accept agreement",
					context, applicationInfo);
		}
		return response;
	}

	public final ColsaAgreementsListResponse getAgreements(boolean isJPCacheable) {
		ColsaAgreementsListResponse agreementResponse = new ColsaAgreementsListResponse();
		List<Agreement> agreements = new ArrayList<Agreement>();

		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			String path = getGatewayUrl("path_agreement_list");

			// isJPCacheable is passed unchanged to JSONClient.fetchJsonWithFlag.
			JSONObject responseJson = JSONClient.fetchJsonWithFlag(applicationInfo, path, requestParams, isJPCacheable);
			// Server errors are copied onto the response before the body is read, and any error
			// returns early with no agreements set.
			agreementResponse.setErrorMessagesFromJSONArray(responseJson);

			if (agreementResponse.hasErrors())
				return agreementResponse;

			JSONArray agreementsArray = responseJson.optJSONArray("agreements");

			// When "agreements" is absent, setAgreements is never called and the response keeps
			// its default value.
			if (agreementsArray != null) {
				int numberOfAgreements = agreementsArray.length();

				for (int agreementIndex = 0; agreementIndex < numberOfAgreements; agreementIndex++) {
					JSONObject agreementJsonObject = agreementsArray.getJSONObject(agreementIndex);
					Agreement agreement = new Agreement();

					agreement.setName(agreementJsonObject.optString(AGREEMENT_TITLE));
					agreement.setContentUrl(agreementJsonObject.optString("contentURL"));

					agreements.add(agreement);
				}

				agreementResponse.setAgreements(agreements);
			}

		} catch (Exception e) {

			agreementResponse.addGenericFatalError(e, "Failed to retrieve agreement", context, applicationInfo);
		}
		return agreementResponse;
	}

}
