/*
 * Turns a JSON payment response into domain objects. parseTransaction builds a Payment from one
 * payment entry. parseServiceResponse fills a caller-supplied ServiceResponse from the whole
 * response: it reads the nested payment object first, then top-level keys, which win where both
 * are present. Both methods read with optString and optJSONObject, so a missing key gives an empty
 * string or a skipped block, not an exception.
 */
package com.braletec.sig.android.service.movemoney;

import android.text.TextUtils;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResponseParser extends ResponseParser {

	@Override
	public final Transaction parseTransaction(JSONObject obj) {
		// Delegates to the static parser, so the Transaction returned here is always a Payment.
		return parsePayment(obj);
	}

	/**
	 * Parses a Payment from the response obj
	 */
	private static Payment parsePayment(JSONObject obj) {
		Payment payment = new Payment();
		payment.setPaymentId(obj.optString("paymentId"));

		payment.setHeaderText(obj.optString("headerText"));
		payment.setProduct(obj.optString("product"));

		// The payment id doubles as the transaction id.
		payment.setTransactionId(obj.optString("paymentId"));

		try {
			// If the values array cannot be read, the exception is dropped and the payment is
			// returned with only the fields set above.
			payment.setValuesFromJSON(obj.optJSONArray("values"));
		} catch (JSONException e) {
		}

		return payment;
	}

	@Override
	public final ServiceResponse parseServiceResponse(ServiceResponse response, JSONObject obj) {
		// The nested payment values are set first. The top-level status, paymentId, processDate
		// and dueDate below replace them only when their keys are present.
		if (!obj.isNull("payment")) { // Some things in the response such as the
										// status etc hides inside the payment.

			JSONObject paymentObj = (JSONObject) obj.opt("payment");
			// Reaching here, payment is present and not JSON null, and the cast above requires it
			// to be a JSON object.
			response.setProcessDate(paymentObj.optString("processDate"));
			response.setDueDate(paymentObj.optString("dueDate"));
			response.setPaymentId(paymentObj.optString("paymentId"));
			response.setStatus(paymentObj.optString("status"));
		}

		if (obj.has("formId")) {
			response.setFormId(obj.optString("formId"));
		}

		String includesOptionalProductFee = obj.optString("includesOptionalProductFee");
		// optString gives the text "null" for a JSON null and an empty string for a missing key;
		// both are skipped, so the response keeps its earlier value.
		if (!TextUtils.isEmpty(includesOptionalProductFee) && !"null".equalsIgnoreCase(includesOptionalProductFee)) {
			response.setIncludesOptionalProductFee(includesOptionalProductFee);
		}
		if (obj.has("status")) {
			// Example: a nested status of PENDING with a top-level status of DONE leaves DONE;
			// without the top-level key, PENDING stays.
			response.setStatus(obj.optString("status"));
		}
		if (obj.has("paymentId")) {
			response.setPaymentId(obj.optString("paymentId"));
		}

		if (obj.has("processDate")) {
			response.setProcessDate(obj.optString("processDate"));
		}
		if (obj.has("dueDate")) {
			response.setDueDate(obj.optString("dueDate"));
		}
		// Unlike the fields above, amount and memo are always written, so a missing key sets them
		// to an empty string.
		response.setTotalPaymentAmount(obj.optString("totalPaymentAmount"));

		response.setMemo(obj.optString("memo"));

		JSONObject agreementObj = obj.optJSONObject("agreement");
		// Agreement, source account and payee are attached only when their key holds an object;
		// otherwise the response keeps whatever it had.
		if (agreementObj != null) {
			Agreement agreement = new Agreement();
			agreement.setTitle(agreementObj.optString("title"));
			agreement.setContent(agreementObj.optString("content"));
			response.setAgreement(agreement);
		}

		JSONObject fromObj = obj.optJSONObject("from");
		if (fromObj != null) {
			Account from = new Account();
			from.setId(fromObj.optString("id"));
			from.setName(fromObj.optString("name"));
			from.setMask(fromObj.optString("mask"));
			response.setFrom(from);
		}

		JSONObject billPayPayee = obj.optJSONObject("billPayPayee");
		if (billPayPayee != null) {
			Account payee = new Account();
			payee.setName(billPayPayee.optString("name"));
			payee.setNickname(billPayPayee.optString("nickName"));
			payee.setMask(billPayPayee.optString("mask"));
			response.setBillPayPayee(payee);
		}

		return response;
	}
}
