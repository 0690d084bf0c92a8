/*
 * Wraps the gateway calls for alerts and push notifications. Each method starts from
 * getDefaultParams, adds its own parameters, resolves a path with getGatewayUrl and parses the
 * reply into a response type. Exceptions inside each method's try block become a generic fatal
 * error on the returned response rather than being thrown. The public deviceToken field is shared
 * state read by the enroll, update, suspend and resume calls, so it has to be set before them.
 * Suspend and resume fetch raw JSON through JSONClient and convert it with Json, while the others
 * use executeAndParse.
 */
package com.braletec.sig.android.service.alerts;

import android.content.Context;
import android.text.TextUtils;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.GenericResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.StringUtil;

import java.net.UnknownServiceException;
import java.util.Hashtable;

import org.json.JSONObject;

public class AlertsService extends JPService {

	private final boolean enabled;
	
	/**
	 * Set by the caller. Hashtable rejects null values, so a null token makes each method that
	 * sends it fail inside its try and return a fatal-error response.
	 */
	public String deviceToken;

	public AlertsService(Context context, ChaseApplication application) {
		super(context, application);
		enabled = true;
	}
	
	
	public final AlertsAccountsServiceResponse getAlertsAccounts() {
		// The path is resolved outside the try, so an exception from getGatewayUrl reaches the
		// caller.
		String path = getGatewayUrl("path_alerts_accounts");
		AlertsAccountsServiceResponse response = null;
		Hashtable<String, String> requestParams = new Hashtable<String, String>();

		try {

			requestParams.putAll(getDefaultParams(applicationInfo));

			response = executeAndParse(applicationInfo,
					path, requestParams, AlertsAccountsServiceResponse.class);
			// A null parse result is turned into an exception, so the catch replaces it with an
			// error response and this method never returns null.
			if ( response == null ) {
				throw new UnknownServiceException();
			}

		} catch (Exception e) {
			response = new AlertsAccountsServiceResponse();
			response.addGenericFatalError(e, "Failed retrieving accounts for alerts", context, applicationInfo);
		}

		return response;
	}
	
	/**
	 * 
	 * Get the alerts history for this user.
	 * 
	 * @param page The page of the history to fetch.
	 * @param filter The key indicating the filter to apply.
	 * @param accountId The id of the account to get history for.
	 */
	public final AlertsHistoryResponse getAlertsHistory(String page, String filter, String accountId){
		AlertsHistoryResponse response = new AlertsHistoryResponse();

		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			// The page size is fixed at 25 rows. A null page or filter makes Hashtable.put throw,
			// and that exception becomes a fatal error.
			requestParams.put("rows", "25");
			requestParams.put("page", page);
			requestParams.put("filter", filter);
			// A non-empty accountId is sent; otherwise the fixed deviceType value is sent in its
			// place, and never both.
			if (!TextUtils.isEmpty(accountId)) {
				requestParams.put("accountId", accountId);
			}
			else {
				requestParams.put("deviceType", "5");
			}
			String path = getGatewayUrl("path_alerts_history");

			// If executeAndParse throws, response still holds the empty instance built above, and
			// that instance receives the error.
			response = executeAndParse(applicationInfo,
					path, requestParams, response.getClass());

		} catch (Exception e) {

			response.addGenericFatalError(e, "Failed retrieving alerts history", context, applicationInfo);
		}
		return response;
	}

	/**
	 * 
	 * Reset the badge count.
	 */
	public final AlertsServiceResponse resetBadgeCount() {
		AlertsServiceResponse response = new AlertsServiceResponse();

		try {

			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);

			String path = getGatewayUrl("path_alerts_reset_badge_count");

			response = executeAndParse(applicationInfo,
					path, requestParams, response.getClass());

		} catch (Exception e) {

			response.addGenericFatalError(e, "Failed to reset alerts badge count", context, applicationInfo);
		}

		return response;
	}
	/**
	 * Enroll the user with notifications.
	 * @return AlertsServiceResponse representing the result of the enrollment.
	 */
	public final AlertsServiceResponse enrollNotifications() {
		AlertsServiceResponse response = null;
		Hashtable<String, String> requestParams;
		try {

			requestParams = getDefaultParams(applicationInfo);
			requestParams.put("deviceToken", deviceToken);
			requestParams.put("replaceExistingUsers", "true");

			String path = getGatewayUrl("path_enroll_notifications");

			response = executeAndParse(applicationInfo,
					path, requestParams, AlertsServiceResponse.class);

		} catch (Exception e) {
			// response is still null when the request fails, so a new instance is created to carry
			// the error.
			response = new AlertsServiceResponse();
			response.addGenericFatalError(e, "Failed registering notifications", context, applicationInfo);
		}

		return response;
	}
	
	/**
	 * Send a new registration id to GWS, unless it equals the current device token.
	 * 
	 * @return GenericResponse indicating the success or failure of this request.
	 */
	public final GenericResponse updateRegistrationId(String newRegistrationId){
		GenericResponse response = new GenericResponse();

		// An unchanged token returns an empty response without a request.
		if(TextUtils.equals(deviceToken, newRegistrationId)){
			return response;
		}
		
		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			requestParams.put("oldToken", deviceToken);
			requestParams.put("newToken", newRegistrationId);

			String path = getGatewayUrl("path_update_alerts_registration");

			response = executeAndParse(applicationInfo,
					path, requestParams, GenericResponse.class);

		} catch (Exception e) {
			response = new GenericResponse();
			response.addGenericFatalError(e, "Failed updating registration ID with GWS", context, applicationInfo);
		}

		return response;
	}
	
	/**
	 * Suspend notifications for a user.
	 * 
	 * @return AlertsServiceResponse representing success or failure of the request.
	 */
	public final AlertsServiceResponse suspendNotifications() {
		AlertsServiceResponse response = null;
		Hashtable<String, String> requestParams;
		try {
			requestParams = getDefaultParams(applicationInfo);
			requestParams.put("deviceToken", deviceToken);

			String path = getGatewayUrl("path_suspend_notifications");

			// Unlike most calls here, the raw JSON is fetched and then mapped with Json.fromJson.
			// A null fetch result fails on toString and ends in the catch.
			JSONObject jsonResponse = JSONClient.fetchJsonWithParams(applicationInfo, path, requestParams);
			response = Json.fromJson(jsonResponse.toString(), AlertsServiceResponse.class);
		} catch (Exception e) {
			response = new AlertsServiceResponse();
			response.addGenericFatalError(e, "Failed suspending notifications", context, applicationInfo);
		}

		return response;
	}
	
	/**
	 * Resume notifications for a user.
	 * 
	 * @return AlertsServiceResponse representing success or failure of the request.
	 */
	public final AlertsServiceResponse resumeNotifications() {
		AlertsServiceResponse response = null;
		Hashtable<String, String> requestParams;
		try {
			requestParams = getDefaultParams(applicationInfo);
			requestParams.put("deviceToken", deviceToken);

			String path = getGatewayUrl("path_resume_notifications");

			JSONObject jsonResponse = JSONClient.fetchJsonWithParams(applicationInfo, path, requestParams);
			// Same fetch-then-map path as suspendNotifications, only with the resume path.
			response = Json.fromJson(jsonResponse.toString(), AlertsServiceResponse.class);

		} catch (Exception e) {
			response = new AlertsServiceResponse();
			response.addGenericFatalError(e, "Failed resuming notifications", context, applicationInfo);
		}

		return response;
	}
	
	/**
	 * Get subscriptions for an account; if the accountId is null or empty, no account id is sent.
	 */
	public final AlertSubscriptionResponse getAlertSubscription(String accountId){
		AlertSubscriptionResponse response = new AlertSubscriptionResponse();
		// The path is read before the try, so getGatewayUrl failures are not turned into an error
		// response.
		String path = getGatewayUrl("path_alerts_subscription");
		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			
	        if (!TextUtils.isEmpty(accountId))
				requestParams.put("accountId", accountId);
			
			response = executeAndParse(applicationInfo, path, requestParams, AlertSubscriptionResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Couldn't get alert subscription", context, applicationInfo);
		}
		
		return response;
	}
	
	public final AlertsServiceResponse modifyAlert(ModifyAlertsRequest alertRequest, String accountId){
		String path = getGatewayUrl("path_alerts_modify");
		AlertsServiceResponse response = new AlertsServiceResponse();
		
		try {
			Hashtable<String, String> requestParams = getDefaultParams(applicationInfo);
			
			// The whole request object goes to the server as one JSON string in the jsonRequest
			// parameter.
			requestParams.put("jsonRequest", Json.toJson(alertRequest));

			// accountId is added as its own parameter only when StringUtil.hasValue accepts it,
			// separately from any account id inside the request object.
			if(StringUtil.hasValue(accountId))
				requestParams.put("accountId",accountId);
		
			
			response = executeAndParse(applicationInfo, path, requestParams, AlertsServiceResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Could not modify alert", context, applicationInfo);
		}
		
		return response;
	}

}
