/*
 * Builds the key-value parameters for cancel, validate and update calls on wire transfers. Each
 * method starts from the base class's default params, casts the transaction to WireTransaction and
 * adds wire fields. For repeating wires, the update path also reuses putModelParams from the base
 * class.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class WiresRequestGenerator extends RequestGenerator {

	public WiresRequestGenerator(Context context, ChaseApplication a) {
		super(
				context, a);
	}

	@Override
	public final Hashtable<String, String> buildCancelRequest(Transaction t, String url) {
		Hashtable<String, String> requestParams = super.buildCancelRequest(
				t, url);
		WireTransaction wt = (WireTransaction) t;
		// Unlike transfers, the single payment id and token are always sent, and the model fields
		// are added on top for a repeating wire that has a model token.
		requestParams.put("paymentId", wt.getTransactionId());
		requestParams.put("paymentToken", wt.getPaymentToken());
		String cancelModel = "false";

		// If not one-time, also send the model so that it is cancelled.
		if (!wt.isOneTime() && StringUtil.hasValue(wt.getPaymentModelToken())) {
			cancelModel = "true";
			requestParams.put("paymentModelToken", wt.getPaymentModelToken());
			requestParams.put("paymentModelId", wt.getPaymentModelId());
		}

		requestParams.put("cancelModel", cancelModel);

		return requestParams;
	}

	@Override
	public final Hashtable<String, String> buildUpdateRequest(
			Transaction t, String url, RequestFlags flags) {
		Hashtable<String, String> requestParams = super.buildUpdateRequest(
				t, url, flags);
		WireTransaction wt = (WireTransaction) t;

		requestParams.put("amount", wt.getAmount().toPlainString());
		requestParams.put("accountId", wt.getFromAccountId());
		requestParams.put("dueDate", wt.getDeliverByDate());
		// Both dueDate and processDate take the deliver-by date.
		requestParams.put("processDate", wt.getDeliverByDate());

		if (StringUtil.hasValue(wt.getFedReference())) {
			requestParams.put("fedReference", wt.getFedReference());
		}

		if (!wt.isOneTime()) {
			// putModelParams adds the model id, token, frequency and openEnded, and adds
			// remainingInstances only when the series is not open-ended.
			putModelParams(requestParams, wt);
		}

		// These values go in without a hasValue check, so the Hashtable requires each getter to
		// return non-null.
		requestParams.put("recipientMessage", wt.getRecipientMessage());
		requestParams.put("bankMessage", wt.getBankMessage());
		requestParams.put("memo", wt.getMemo());
		requestParams.put("paymentId", wt.getTransactionId());
		requestParams.put("payeeId", wt.getPayeeId());
		requestParams.put("paymentToken", wt.getPaymentToken());
		requestParams.put("updateModel", String.valueOf(flags.isUpdateModel()));
		requestParams.put("validateOnly", String.valueOf(flags.isForValidation()));

		// Example: VALIDATE_SINGLE sends every field with validateOnly=true and no formId;
		// UPDATE_SINGLE sends the same fields plus the formId.
		if (!flags.isForValidation()) {
			// If not only validating, then apply the update.
			requestParams.put("formId", wt.getFormId());
		}

		return requestParams;
	}

	@Override
	public final Hashtable<String, String> buildValidateRequest(
			Transaction t, String url, RequestFlags flags) throws JPService.CrossSiteRequestForgeryTokenFailureException {
		Hashtable<String, String> requestParams = super.buildValidateRequest(
				t, url, flags);
		WireTransaction wt = (WireTransaction) t;

		requestParams.put("validateOnly", String.valueOf(flags.isForValidation()));

		if (flags.isForValidation()) {

			requestParams.put("amount", wt.getAmount().toPlainString());
			requestParams.put("dueDate", wt.getDeliverByDate());
			requestParams.put("recipientMessage", wt.getRecipientMessage());
			requestParams.put("bankMessage", wt.getBankMessage());
			requestParams.put("memo", wt.getMemo());
			requestParams.put("processDate", wt.getDeliverByDate());
			requestParams.put("accountId", wt.getFromAccountId());
			requestParams.put("payeeId", wt.getPayeeId());
		}
		else {
			requestParams.put("formId", wt.getFormId());
			// The commit step keeps accountId next to the formId, while the validate step sends
			// the full set of wire fields.
			requestParams.put("accountId", wt.getFromAccountId());
		}

		return requestParams;
	}
}
