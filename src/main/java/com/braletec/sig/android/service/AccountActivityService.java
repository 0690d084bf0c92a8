/*
 * Fetches one page of account activity from the gateway and turns the JSON into an
 * AccountActivityResponse. getAccountActivity builds the request and stops early when the server
 * reports errors. Otherwise it parses each activity row through parseAccountActivity and the
 * optional document types through parseStatementDocumentTypes, and both write into the same
 * response object. Any exception becomes a generic fatal error on that response, so callers get a
 * response back instead of an exception.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.AccountActivity;
import com.braletec.sig.android.domain.ActivityValue;
import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountActivityService extends JPService
{
	public AccountActivityService(Context context, ChaseApplication app)
	{
		super(context, app);
	}

	public final AccountActivityResponse getAccountActivity(String accountId, String start, boolean isInitial) {
		String path = getGatewayUrl("path_account_activity");
		AccountActivityResponse response = new AccountActivityResponse();
		try {
			Hashtable<String, String> params = getDefaultParams(applicationInfo);
			params.put("accountId", accountId);
			// Page size is fixed at 25 rows per request, and the start offset is sent only when
			// isInitial is true; otherwise no start parameter goes out.
			params.put("rows", "25");
			if(isInitial) {
				params.put("start", start);
			}
			final JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, path, params);
			response.setErrorMessagesFromJSONArray(json);
			// When the server returned errors the body is not parsed further, so the response
			// carries only those errors.
			if (response.hasErrors()) {
				return response;
			}
			response.setReadOnlyMode(json.optBoolean("isReadOnlyMode"));

			final JSONObject page = json.getJSONObject("page");
			final JSONArray values = page.getJSONArray("activity");
			final ArrayList<AccountActivity> returnActivity = new ArrayList<AccountActivity>();
			for (int i = 0; i < values.length(); i++) {
				returnActivity.add(parseAccountActivity(values.getJSONObject(i)));
			}
			response.setActivity(returnActivity);
			// end and more come from the page object; a missing key gives an empty string or false
			// rather than an exception.
			response.setEnd(page.optString("end"));
			response.setHasMore(page.optBoolean("more"));
			parseStatementDocumentTypes(json, response);
			response.setShowPending(json.optBoolean("showPending"));
		}
		catch(Exception ex)	{
			response.addGenericFatalError(ex, "Unexpected error", context, applicationInfo);
		}
		return response;
	}

	/**
	 * Copies the row's identifiers and turns each entry of its values array into an ActivityValue.
	 * The value is formatted by its format key: string and dollar go through StringUtil, rate is
	 * parsed as a double, and any other format keeps the raw text.
	 */
	private static AccountActivity parseAccountActivity(JSONObject activity) {
		final AccountActivity returnActivity = new AccountActivity();

		String description = activity.optString("description");
		returnActivity.setDescription(StringUtil.isEmpty(description) ? "" : description);
		final JSONArray detailValues = activity.optJSONArray("values");
		returnActivity.setTransactionId(activity.optString("transNumber"));
		returnActivity.setSeqNum(activity.optString("seqNum"));
		returnActivity.setLinkType(activity.optString("linkType"));
		returnActivity.setImageType(activity.optString("imageType"));
		for (int i = 0; i < detailValues.length(); i++) {
			JSONObject valueObj = (JSONObject) detailValues.opt(i);
			final String id = valueObj.optString("fieldId");
			final String fieldName = valueObj.optString("field");
			final String format = valueObj.optString("format");
			final String value = valueObj.optString("value");
			String formattedValue = value;
			if (format.equals("string")) {
				formattedValue = StringUtil.asString(value);
			} else if (format.equals("dollar")) {
				formattedValue = StringUtil.asString(new Dollar(value).formatted());
			} else if (format.equals("rate")) {
				// A rate that is not a number makes parseDouble throw; the exception leaves this
				// method, and getAccountActivity then reports a fatal error for the whole page.
				double dblIR = Double.parseDouble(value);
				formattedValue = StringUtil.formatNumber(dblIR, "00.000000");
			}
			returnActivity.getValues().add(new ActivityValue(id, fieldName, formattedValue, format));
		}
		return returnActivity;
	}

	/**
	 * Reads the optional documentTypes array into label/type Items. An absent or empty array
	 * leaves the response's document types unset. A parse failure adds a fatal error after the
	 * activity has already been stored.
	 */
	private void parseStatementDocumentTypes(final JSONObject json,
			final AccountActivityResponse response) {
		try {
			final JSONArray docTypes = json.optJSONArray("documentTypes");
			
			// If there's no statement document types, return early
			if (docTypes == null) {
				return;
			}
			
			final ArrayList<Item> statementDocumentTypes = new ArrayList<Item>();
			for (int i = 0; i < docTypes.length(); i++) {
				final JSONObject item = (JSONObject) docTypes.opt(i);
				final String label = item.optString("label");
				final String type = item.optString("type");
				statementDocumentTypes.add(new Item(label, type));
			}
			if (statementDocumentTypes.size() > 0) {
				response.setStatementDocumentTypes(statementDocumentTypes);
			}
		} catch(Exception ex)	{
			response.addGenericFatalError(ex, "Unexpected error", context, applicationInfo);
		}
		return;
	}
}
