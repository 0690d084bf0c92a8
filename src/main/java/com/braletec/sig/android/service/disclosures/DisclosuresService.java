/*
 * Loads the list of disclosures from the gateway and maps each JSON entry to a Disclosure with an
 * id, a title and a text. Server error messages are copied onto the response first. Any failure
 * during the fetch or the parsing becomes a generic fatal error on that same response, which is
 * returned in every case.
 */
package com.braletec.sig.android.service.disclosures;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Disclosure;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DisclosuresService extends JPService {
    public DisclosuresService(Context context, ChaseApplication application) {
        super(context, application);
    }

    public final DisclosuresResponse getDisclosures(boolean flag) {
        DisclosuresResponse disclosuresresponse = new DisclosuresResponse();
        List<Disclosure> disclosures = new ArrayList<Disclosure>();
        // The URL lookup sits outside the try, so an exception here reaches the caller.
        String url = getGatewayUrl("path_disclosures");
        try {
            JSONObject json = JSONClient.fetchJsonWithFlag(applicationInfo, url,
                    getDefaultParams(applicationInfo), flag);
            // Runs before the array is read, so server-reported errors are kept even when the list
            // is missing.
            disclosuresresponse.setErrorMessagesFromJSONArray(json);
            // Null when the key is absent; the length call below then throws, and the catch
            // records a fatal error with no list set.
            JSONArray disclosureArray = json.optJSONArray("disclosures");
            int i = 0;
            for (int j = disclosureArray.length(); i < j; i++) {
                JSONObject disclosureJson = disclosureArray.getJSONObject(i);
                Disclosure disclosure = new Disclosure();
                // optString gives "" for a missing field, so a partial entry still yields a
                // Disclosure.
                disclosure.setDisclosureId(disclosureJson.optString("id"));
                disclosure.setDisclosureTitle(disclosureJson.optString("title"));
                disclosure.setDisclosureText(disclosureJson.optString("text"));
                disclosures.add(disclosure);
            }

            // Set only after every entry has parsed, so a failure partway through leaves the list
            // unset.
            disclosuresresponse.setDisclosures(disclosures);
        } catch (Exception exception) {
            disclosuresresponse.addGenericFatalError(exception, "Could not retrieve disclosures.", context,
                    applicationInfo);
        }
        return disclosuresresponse;
    }
}
