/*
 * Contract for parsers that turn a JSON object into a transaction of type T and fill a
 * ServiceResponse from a response object.
 */
package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ResponseParser<T extends Transaction> {
	public abstract T parseTransaction(JSONObject jsonObject);

	public abstract ServiceResponse parseServiceResponse(ServiceResponse response, JSONObject json) throws JSONException;
}
