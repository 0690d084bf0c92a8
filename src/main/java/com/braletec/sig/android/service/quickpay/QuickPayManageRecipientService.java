/*
 * Adds, edits, deletes and lists payment recipients through the gateway. Add and edit share
 * buildRecipientParams, which flattens a QuickPayRecipient into request fields, and differ only in
 * endpoint key; delete sends just the recipient id and token. Listing fetches raw JSON with
 * JSONClient instead of executeAndParse, copies error messages onto the response, and only when
 * there are none builds each recipient through parseRecipient. As in the other services,
 * exceptions become a generic fatal error on the returned response.
 */
package com.braletec.sig.android.service.quickpay;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayDeleteRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickPayManageRecipientService extends JPService {

	public QuickPayManageRecipientService(Context context, BaseApplication applicationInfo) {
		super(context, applicationInfo);
	}

	/**
	 * The URL lookup sits inside the try here, unlike in the enrollment and settings services, so
	 * a failure to resolve it also becomes a fatal error on the response.
	 */
	public final QuickPayAddEditRecipientResponse addRecipient(QuickPayRecipient recipientToAdd){
		QuickPayAddEditRecipientResponse response = new QuickPayAddEditRecipientResponse();
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters = buildRecipientParams(parameters, recipientToAdd);
			String uri = getGatewayUrl("path_quickpay_add_recipients");
			response = executeAndParse(applicationInfo,  uri, parameters, QuickPayAddEditRecipientResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Could not get bill pay payees", this.context, applicationInfo);
		}
		return response;
	}

	/**
	 * Mutates and returns the same map passed in. Emails flagged default become primaryEmail, and
	 * if several are flagged the last one wins because each put overwrites; the rest are sent
	 * together as one JSON string. For example a default a plus others b and c give primaryEmail=a
	 * and additionalEmails set to the Json.toJson encoding of [b, c].
	 */
	private static Hashtable<String, String> buildRecipientParams(Hashtable<String, String> parameters,
	                                                              QuickPayRecipient recipientToAdd) {
		ArrayList<String> additionalEmails = new ArrayList<String>();
		for (Email email: recipientToAdd.getRecipientEmails()) {
			if (email.isDefault()) {
				// A null address on a default email makes Hashtable.put throw, which the calling
				// method reports as a fatal error.
				parameters.put("primaryEmail", email.getEmail());
			} else {
				additionalEmails.add(email.getEmail());
			}
		}

		// Each optional field from here on is added only when non-blank, so an empty recipientId,
		// name or token leaves that key out rather than sending an empty value.
		if (StringUtil.isNotBlank(recipientToAdd.getRecipientId())) {
			parameters.put("recipientId", recipientToAdd.getRecipientId());
		}
		// The key is omitted when every email is a default one or the recipient has none.
		if (additionalEmails.size() > 0) {
			parameters.put("additionalEmails", Json.toJson(additionalEmails));
		}
		if (StringUtil.isNotBlank(recipientToAdd.getSanitizedMobileNumber())) {
			parameters.put("mobile", recipientToAdd.getSanitizedMobileNumber());
		}

		if (StringUtil.isNotBlank(recipientToAdd.getName())) {
			parameters.put("name", recipientToAdd.getName());
		}
		if (StringUtil.isNotBlank(recipientToAdd.getNickname())) {
			parameters.put("nickName", recipientToAdd.getNickname());
		}
		if (StringUtil.isNotBlank(recipientToAdd.getUniversalPayeeId())) {
			parameters.put("universalPayeeId", recipientToAdd.getUniversalPayeeId());
		}
		if (StringUtil.isNotBlank(recipientToAdd.getToken())) {
			parameters.put("token", recipientToAdd.getToken());
		}
		return parameters;
	}

	public final QuickPayAddEditRecipientResponse editRecipient(QuickPayRecipient recipientToAdd){
		QuickPayAddEditRecipientResponse response = new QuickPayAddEditRecipientResponse();
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters = buildRecipientParams(parameters, recipientToAdd);
			String uri = getGatewayUrl("path_quickpay_edit_recipients");
			response = executeAndParse(applicationInfo,  uri, parameters, QuickPayAddEditRecipientResponse.class);
		} catch (Exception e) {
			response.addGenericFatalError(e, "Could not get bill pay payees", this.context, applicationInfo);
		}
		return response;
	}

	/**
	 * Both fields are put unguarded, so a null recipientId or token makes Hashtable.put throw and
	 * the method returns the fatal-error response without calling the gateway.
	 */
	public final QuickPayDeleteRecipientResponse deleteRecipient(QuickPayRecipient recipientToDelete){
		QuickPayDeleteRecipientResponse quickPayDeleteRecipientResponse = new QuickPayDeleteRecipientResponse();
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			parameters.put("recipientId", recipientToDelete.getRecipientId());
			parameters.put("token", recipientToDelete.getToken());
			String uri = getGatewayUrl("path_quickpay_delete_recipient");
			quickPayDeleteRecipientResponse = executeAndParse(applicationInfo, uri, parameters, QuickPayDeleteRecipientResponse.class);
		} catch (Exception e) {
			quickPayDeleteRecipientResponse.addGenericFatalError(e, "Error deleting recipient", this.context, applicationInfo);
		}
		return quickPayDeleteRecipientResponse;
	}

	public final QuickPayRecipientListResponse getRecipientList() {
		QuickPayRecipientListResponse quickPayRecipientListResponse = new QuickPayRecipientListResponse();
		try {
			Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
			String uri = getGatewayUrl("path_quickpay_recipients_list");
			JSONObject root = JSONClient.fetchJsonWithParams(applicationInfo,  uri, parameters);
			QuickPayRecipientListResponse parsedResponse = new QuickPayRecipientListResponse();
			// Error messages are read from the root before anything else; when any are present the
			// recipients array is never read, so the response carries errors and no list.
			parsedResponse.setErrorMessagesFromJSONArray(root);

			if (!parsedResponse.hasErrors()) {
				// getJSONArray throws if recipients is missing or not an array, and getJSONObject
				// throws on a null or non-object element, so one bad entry aborts the whole list
				// through the catch.
				JSONArray jsonRecipients = root.getJSONArray("recipients");
				ArrayList<QuickPayRecipient> quickPayRecipients = new ArrayList<QuickPayRecipient>();
				for (int i = 0; i < jsonRecipients.length(); i++) {
					quickPayRecipients.add(parseRecipient(jsonRecipients.getJSONObject(i)));
				}

				// optString gives an empty string for a missing key, so an absent header or title
				// is stored as "" rather than null.
				parsedResponse.setContentHeader(root.optString("contentHeader"));
				parsedResponse.setContentTitle(root.optString("contentTitle"));

				parsedResponse.setRecipients(quickPayRecipients);
			}
			// The preallocated response is replaced only once parsing succeeds; an exception
			// anywhere above leaves the empty one, which then receives the fatal error, and any
			// partly built list is dropped.
			quickPayRecipientListResponse = parsedResponse;
		}catch (Exception e) {
			quickPayRecipientListResponse.addGenericFatalError(e, "Unexpected error.", this.context, applicationInfo);
		}
		return quickPayRecipientListResponse;
	}

	/**
	 * Builds one recipient from a JSON object; scalar fields use optString, so absent keys become
	 * empty strings rather than nulls.
	 */
	private static QuickPayRecipient parseRecipient(JSONObject recipient) {
		QuickPayRecipient quickPayRecipient = new QuickPayRecipient();
		quickPayRecipient.setName(recipient.optString("name"));
		quickPayRecipient.setId(recipient.optString("id"));
		quickPayRecipient.setToken(recipient.optString("token"));
		quickPayRecipient.setStatus(recipient.optString("status"));
		quickPayRecipient.setRecipientId(recipient.optString("recipientId"));

		// isNull is true for a missing key as well as a JSON null, so the nickname is set only
		// when a real value exists, and otherwise the recipient keeps its default.
		if (!recipient.isNull("nickName")) {
			quickPayRecipient.setNickname(recipient.optString("nickName"));
		}
		JSONArray contacts;
		// A missing or non-array contacts field is treated as an empty list, which gives a
		// recipient with no phone and no emails.
		try {
			contacts = recipient.getJSONArray("contacts");
		} catch (JSONException e) {
			contacts = new JSONArray();
		}
		for (int i = 0; i < contacts.length(); i++) {
			JSONObject contact;
			try {
				// A null entry ends contact parsing.
				if (contacts.isNull(i)) {
					return quickPayRecipient;
				}
				contact = contacts.getJSONObject(i);
			} catch (JSONException e) {
				contact = new JSONObject();
			}
			// Only a contactType of PHONE, in any case, is treated as a phone; every other type,
			// including a missing one, is handled as an email.
			if ("PHONE".equalsIgnoreCase(contact.optString("contactType"))) {
				quickPayRecipient.setMobileNumberObj(new MobilePhoneNumber(contact.optString("value"),
						contact.optString("id"),
						contact.optString("label")));
			} else {
				// The default flag is true only for a PRIMARY label in any case: primary, Primary
				// and PRIMARY all qualify, while HOME or an empty label do not.
				Boolean isDefault = "PRIMARY".equalsIgnoreCase(contact.optString("label"));
				quickPayRecipient.addEmail(new Email(contact.optString("value"), isDefault, contact.optString("id")));
			}
		}
		return quickPayRecipient;
	}
}
