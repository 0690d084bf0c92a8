/*
 * Reads and records a user's legal agreement for a product through two gateway requests. Both
 * methods start from the default parameters, add the product id and the session profile's id as
 * "segmentId", fetch JSON and copy fields into a fresh response object. Any exception inside the
 * try is caught and stored on that object as a generic fatal error, so callers get a response
 * carrying errors rather than an exception and must check it.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.JSONClient;

import java.util.Hashtable;

import org.json.JSONObject;

public class LegalAgreementService extends JPService {
    public LegalAgreementService(Context context, ChaseApplication applicationInfo) {
        super(context, applicationInfo);
    }

    public final LegalAgreementGetDetailsResponse getLegalAgreementDetails(String productId) {
        String path = getGatewayUrl("path_legal_agreement_get_details");
        LegalAgreementGetDetailsResponse legalAgreementGetDetails = new LegalAgreementGetDetailsResponse();

        Hashtable<String, String> params = getDefaultParams(applicationInfo);

        try {
            params.put("productId", productId);
            // The profile lookup sits inside the try, so a missing session or profile ends up as a
            // fatal error on the response rather than being thrown.
            params.put("segmentId", applicationInfo.getSession().profile.getProfileId());
            JSONObject jsonResponse = JSONClient.fetchJsonWithFlag(applicationInfo, path, params, false);

            legalAgreementGetDetails.setErrorMessagesFromJSONArray(jsonResponse);
            // getString throws when a key is absent, so a reply lacking code, status, content or
            // version becomes a fatal error, possibly after error messages were already copied.
            legalAgreementGetDetails.setCode(jsonResponse.getString("code"));
            legalAgreementGetDetails.setStatus(jsonResponse.getString("status"));
            legalAgreementGetDetails.setContent(jsonResponse.getString("content"));
            legalAgreementGetDetails.setVersion(jsonResponse.getString("version"));

        } catch (Exception e) {
            legalAgreementGetDetails.addGenericFatalError(e, "Could not retrieve legal agreement details", context, applicationInfo);
        }
        return legalAgreementGetDetails;
    }

    public final LegalAgreementUpdateResponse updateLegalAgreementDetails(String productId, boolean viewed) {
        String path = getGatewayUrl("path_legal_agreement_update_details");
        LegalAgreementUpdateResponse legalAgreementUpdateResponse = new LegalAgreementUpdateResponse();

        Hashtable<String, String> params = getDefaultParams(applicationInfo);

        try {
            params.put("productId", productId);
            params.put("segmentId", applicationInfo.getSession().profile.getProfileId());
            // accepted and denied are fixed at "1" and "0" and only viewed varies; for example,
            // viewed=false sends viewed=0 alongside accepted=1.
            params.put("accepted", "1");
            params.put("denied", "0");
            params.put("viewed", viewed ? "1" : "0");
            JSONObject jsonResponse = JSONClient.fetchJsonWithParams(applicationInfo, path, params);

            legalAgreementUpdateResponse.setErrorMessagesFromJSONArray(jsonResponse);
            legalAgreementUpdateResponse.setAgreementId(jsonResponse.getString("agreementId"));
        } catch (Exception e) {
            legalAgreementUpdateResponse.addGenericFatalError(e, "Could not update legal agreement details", context, applicationInfo);
        }
        return legalAgreementUpdateResponse;
    }
}
