/*
 * Talks to the one-time-password gateway in two steps: getContacts fetches the contacts a code can
 * be sent to, and requestCode asks for a code through one of them. Both calls read a "prefix" from
 * the reply and store it on the session's Authentication when one exists, so the prefix from the
 * latest call is the one the session holds. getContacts reports failure by throwing its own
 * exception type, while requestCode folds failures inside its try into the returned response.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Authentication;
import com.braletec.sig.android.domain.OneTimePasswordContact;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.wire.OneTimePasswordResponse;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class OneTimePasswordService extends JPService {
    public OneTimePasswordService(Context context, ChaseApplication app) {
        super(context, app);
    }

    public final OneTimePasswordContactsResponse getContacts(Session session) throws ChaseException {
        String gatewayUrl = getGatewayUrl("path_one_time_password_get_contacts");
        Hashtable<String, String> params = getDefaultParams(applicationInfo);

        // session and its authentication are dereferenced outside the try, so a null here raises
        // NullPointerException rather than the wrapped exception. A null SPID does the same
        // because Hashtable rejects null values.
        Authentication authentication = session.authentication;

        params.put("spid", authentication.getSPID());
        params.put("reason", "2");
        JSONObject jsonObject;
        OneTimePasswordContactsResponse response;
        String prefix;

        try {
            jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, gatewayUrl, params);
            response = new OneTimePasswordContactsResponse();
            // The prefix is read before the server error messages, so a reply without "prefix"
            // throws and ends in the wrapped exception even if it carried error messages.
            prefix = jsonObject.getString("prefix");
            response.setErrorMessagesFromJSONArray(jsonObject);
            authentication.setPrefix(prefix);
            JSONArray contactArray = jsonObject.optJSONArray("contacts");
            ArrayList<OneTimePasswordContact> contacts = new ArrayList<OneTimePasswordContact>();

            // When "contacts" is absent the response keeps a null contact list; an empty array
            // yields an empty list.
            if (contactArray != null) {
                for (int i = 0; i < contactArray.length(); i++) {
                    JSONObject temp = contactArray.getJSONObject(i);
                    // Each contact needs id, mask and type; a missing one throws JSONException,
                    // which the catch below rethrows as a fatal error.
                    OneTimePasswordContact otpc = new OneTimePasswordContact(temp.getString("id"),
                            temp.getString("mask"), temp.getString("type"));
                    contacts.add(otpc);
                }

                response.setContacts(contacts);
            }
        }
        catch (Exception e) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "Failed to communicate with auth GWS.");
        }
        return response;
    }

    public final OneTimePasswordResponse requestCode(Session session, String transportId, String contactId,
                                                      String userId, String reason,
                                                      boolean throwChaseExceptionOnFailure) {
        String gatewayUrl = getGatewayUrl("path_one_time_password_request_code");
        Hashtable<String, String> params = new Hashtable<String, String>();
        Authentication authentication = session.authentication;
        Hashtable<String, String> defaultParams = getDefaultParams(applicationInfo);
        params.putAll(defaultParams);

        // Map the transport type to the method code the server expects
        String method;
        // transportId must be non-null because equals is called on it. Any value other than the
        // three names leaves method null, so no "method" parameter is sent; for example, "TEXT"
        // sends method=S.
        if (transportId.equals("EMAIL")) {
            method = "T";
        } else if (transportId.equals("PHONE")) {
            method = "V";
        } else if (transportId.equals("TEXT")) {
            method = "S";
        } else {
            method = null;
        }
        params.put("reason", reason);
        if (method != null) {
            params.put("method", method);
        }
        // A live Authentication wins over the userId argument, which is used only when the session
        // has no authentication. The userId and spid keys are added only when non-null because
        // Hashtable rejects null values.
        String dynamicallyFindUserId = authentication == null ? userId : authentication.getUserId(); 

        if (dynamicallyFindUserId != null) {
            params.put("userId", dynamicallyFindUserId);
        }

        String dynamicallyFindSpid = authentication == null ? null : authentication.getSPID();

        if (dynamicallyFindSpid != null) {
            params.put("spid", dynamicallyFindSpid);
        }

        // contactId and reason are put without a null check, so a null in either throws
        // NullPointerException before any request is made.
        params.put("contactId", contactId);
        
        OneTimePasswordResponse response = new OneTimePasswordResponse();

        try {
            JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, 
                    gatewayUrl, params);
            // A missing "prefix" throws here, before setErrorMessagesFromJSONArray runs, so the
            // catch leaves only the generic parse error and drops any server errors.
            String prefix = jsonObject.getString("prefix");
            response.setPrefix(prefix);
            if (authentication != null) {
                authentication.setPrefix(prefix);
            }
            response.setErrorMessagesFromJSONArray(jsonObject);
            // With the flag set and no server errors, a blank prefix is recorded as a fatal error
            // on the response and nothing is thrown. With the flag clear, a blank prefix is
            // returned as is.
            if (!response.hasErrors() && throwChaseExceptionOnFailure && StringUtil.isBlank(prefix)) {
                response.addGenericFatalError("No prefix found in OTP response.", context, applicationInfo);
            }
        }
        catch (Exception e) {
            response.addGenericFatalError(e, "Could not parse the OTP prefix from the response.", context, applicationInfo);
        }
        return response;
    }
}
