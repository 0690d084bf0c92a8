/*
 * Loads the signed-in customer's profile and two related values, the unread message count and an
 * offers indicator, from the server. loadProfile and refreshProfile hit the same profile path but
 * send different parameters. The load sends device-risk score fields and asks for offers to be
 * processed, while the refresh sends a one-time language-dialog opt-out and turns offer processing
 * off. Both adapt the reply through ProfileJSONAdapter only when it carries no errors, and every
 * method turns exceptions inside its try into a generic fatal error on the returned response.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.InAuthScore;
import com.braletec.sig.android.domain.OffersIndicatorResponse;
import com.braletec.sig.android.service.adapter.ProfileJSONAdapter;
import com.braletec.sig.android.util.JSONClient;

import java.util.Hashtable;

import org.json.JSONObject;

public class ProfileService extends JPService implements IProfileService {

    public ProfileService(Context context, ChaseApplication app) {
        super(context, app);
    }

    private ProfileResponse fetchProfile(boolean verifyHostname) {
        ProfileResponse profileResponse = new ProfileResponse();
        try {
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            // Both flags live in the private "eula" preferences; the opt-out is sent only while
            // the dialog flag is true and the sent flag is still false.
            SharedPreferences settings = context.getSharedPreferences("eula",
                    Context.MODE_PRIVATE);
            String key = "spanishLegalDisclaimerDontShowAgain";
            boolean suppressForeignLanguageDialog = settings.getBoolean(key, false);
            key = "spanishSuppressCaptureSent";
            boolean suppressForeignLanguageCapture = settings.getBoolean(key, false);
            if (!suppressForeignLanguageCapture && suppressForeignLanguageDialog) {
                // Ask the server to suppress the foreign language dialog
                // once the user has opted out of it.
                params.put("suppressForeignLanguageDialog", "true");
                // Set the state so that this only happens once
                SharedPreferences.Editor editor = settings.edit();
                editor.putBoolean("spanishSuppressCaptureSent", true);
                // commit writes synchronously and runs before the request, so the flag is set even
                // if the fetch below fails, and the opt-out is not sent again.
                editor.commit();
            }
            params.put("processOffers", "false");

            String gatewayUrl = getGatewayUrl("path_authorized_profile");
            JSONObject json = JSONClient.fetchJsonWithSettings(applicationInfo,
                    gatewayUrl, params, verifyHostname, 20000,
                    20000);

            // Errors are copied first and the profile is adapted only from an error-free reply, so
            // on errors getProfile returns null.
            profileResponse.setErrorMessagesFromJSONArray(json);
            if (!profileResponse.hasErrors()) {
                profileResponse.setProfile(new ProfileJSONAdapter(json));
            }
        } catch (Exception e) {
            profileResponse.addGenericFatalError(
                    "Failed getting the customer profile from server.", context,
                    applicationInfo);
        }
        return profileResponse;
    }

    private ProfileResponse fetchProfileWithTimeouts(boolean verifyHostname, int connectionTimeout, int socketTimeout) {
        ProfileResponse profileResponse = new ProfileResponse();
        try {
            // Risk fields are sent only when a score is available: riskLevel goes out as
            // malwareScore, threshold as rootScore and sessionId as malware. A null sessionId
            // fails in Hashtable and ends as a fatal error.
            InAuthScore score = applicationInfo.getInAuthScore();
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            if (score != null) {
                params.put("malwareScore", Integer.toString(score.riskLevel));
                params.put("rootScore", Integer.toString(score.threshold));
                params.put("malware", score.sessionId);
            }
            params.put("processOffers", "true");

            String gatewayUrl = getGatewayUrl("path_authorized_profile");
            JSONObject json = JSONClient.fetchJsonWithSettings(applicationInfo,
                    gatewayUrl, params, verifyHostname, 20000, 20000);

            profileResponse.setErrorMessagesFromJSONArray(json);
            if (!profileResponse.hasErrors()) {
                profileResponse.setProfile(new ProfileJSONAdapter(json));
            }
        } catch (Exception e) {
            profileResponse.addGenericFatalError(e,
                    "Failed getting the customer profile from server.", context,
                    applicationInfo);
        }
        return profileResponse;
    }

    @Override
    public final ProfileResponse loadProfile(boolean verifyHostname) {
        return fetchProfileWithTimeouts(verifyHostname, 20000, 20000);
    }

    @Override
    public final ProfileResponse refreshProfile(boolean verifyHostname) {
        return fetchProfile(verifyHostname);
    }

    public final UnreadMessageCountResponse getUnreadMessageCount() {
        UnreadMessageCountResponse response = new UnreadMessageCountResponse();
        try {
            String gatewayUrl = getGatewayUrl("path_secure_message_center_unread_count");
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            // The empty response's class is the parse target; on failure that empty instance
            // carries the error.
            response = executeAndParse(applicationInfo, gatewayUrl, params, response.getClass());
        } catch (Exception e) {
            response.addGenericFatalError(e, "Failed to check for splash", context, applicationInfo);
        }
        return response;
    }

    public final OffersIndicatorResponse getOffersIndicator(String customerId) {
        OffersIndicatorResponse response = new OffersIndicatorResponse();
        try {
            // This URL is built from the environment's "rf_host" and a path property instead of
            // getGatewayUrl, with a fixed suffix appended.
            String url = ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo, "rf_host")
                    + UrlProperties.getInstance(context).properties.getProperty(String
                    .format("environment.URL.%s", "path_rf_offers"))
                    + "65308137";
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            // The customer id goes in "_u" and RequestObject carries a fixed JSON string. A null
            // customerId fails in Hashtable and is reported through the catch.
            params.put("_u", customerId);
            params.put("RequestObject", "{\"GUID\":\"00000000-0000-0000-0000-000000000000\",\"Data\":{\"ssv_cigseg\":\"PHP\"}}");
            response = executeAndParse(applicationInfo, url, params, response.getClass());
        } catch (Exception e) {
            response.addGenericFatalError(e, "Failed to get Offer Indicator", context, applicationInfo);
        }
        return response;
    }
}
