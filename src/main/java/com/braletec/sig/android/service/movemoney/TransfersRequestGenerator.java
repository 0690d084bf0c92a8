/*
 * Builds the key-value parameters for cancel, validate and update calls on transfers. Each method
 * starts from the base class's default params, casts the transaction to TransferTransaction and
 * adds transfer fields chosen by the RequestFlags, so a non-transfer transaction fails the cast.
 * Values go into a Hashtable, which rejects null, so every getter whose result is put must return
 * a non-null value.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class TransfersRequestGenerator extends RequestGenerator {

	public TransfersRequestGenerator(Context context, ChaseApplication a) {
		super(
				context, a);
	}

	@Override
	public final Hashtable<String, String> buildCancelRequest(Transaction t, String url) {
		// The second argument is passed on to the base method, which does not read it.
		Hashtable<String, String> requestParams = super.buildCancelRequest(
				t, url);
		TransferTransaction tt = (TransferTransaction) t;
		String cancelModel = "false";

		// If not one-time, setup cancelling the model instead, else cancel
		// single transaction.
		if (!tt.isOneTime() && StringUtil.hasValue(tt.getPaymentModelToken())) {
			cancelModel = "true";
			requestParams.put("paymentModelToken", tt.getPaymentModelToken());
			requestParams.put("paymentModelId", tt.getPaymentModelId());
		}
		else {
			requestParams.put("paymentId", tt.getTransactionId());
			requestParams.put("paymentToken", tt.getPaymentToken());
		}

		requestParams.put("cancelModel", cancelModel);

		return requestParams;
	}

	@Override
	public final Hashtable<String, String> buildUpdateRequest(
			Transaction t, String url, RequestFlags flags) {
		Hashtable<String, String> requestParams = super.buildUpdateRequest(
				t, url, flags);
		TransferTransaction tt = (TransferTransaction) t;

		// Both flags are always sent. Example: VALIDATE_MODEL sends validateOnly=true and
		// updateModel=true with the model id, token and edited fields, while UPDATE_MODEL sends
		// only false, true and the formId.
		requestParams.put("validateOnly", String.valueOf(flags.isForValidation()));
		requestParams.put("updateModel", String.valueOf(flags.isUpdateModel()));

		// If we are only validating, populate the validate fields
		if (flags.isForValidation()) {
			if (flags.isUpdateModel()) {
				requestParams.put("paymentModelId", tt.getPaymentModelId());
				requestParams.put("paymentModelToken", tt.getPaymentModelToken());
			}
			else {
				requestParams.put("paymentId", tt.getTransactionId());
				requestParams.put("paymentToken", tt.getPaymentToken());
			}

			// Repeat settings are sent only for repeating transfers, and remainingInstances only
			// when the series has an end.
			if (!tt.isOneTime()) {
				requestParams.put("frequency", tt.getFrequency());
				requestParams.put("subfrequency1", tt.getSubFrequency1());
				requestParams.put("subfrequency2", tt.getSubFrequency2());
				requestParams.put("openEnded", ((Boolean) tt.isOpenEnded()).toString());

				if (!tt.isOpenEnded()) {
					requestParams.put("remainingInstances", tt.getRemainingInstances());
				}
			}

			requestParams.put("amount", tt.getAmount().toPlainString());
			requestParams.put("dueDate", tt.getDeliverByDate());
			requestParams.put("accountId", tt.getFromAccountId());

			if (StringUtil.hasValue(tt.getMemo())) {
				requestParams.put("memo", tt.getMemo());
			}
		}
		else {
			// The commit step sends just the formId, read from the transaction rather than rebuilt
			// from its fields.
			requestParams.put("formId", tt.getFormId());
		}

		return requestParams;
	}

	@Override
	public final Hashtable<String, String> buildValidateRequest(
			Transaction t, String url, RequestFlags flags) throws JPService.CrossSiteRequestForgeryTokenFailureException {
		Hashtable<String, String> requestParams = super.buildValidateRequest(
				t, url, flags);
		TransferTransaction tt = (TransferTransaction) t;

		requestParams.put("validateOnly", String.valueOf(flags.isForValidation()));

		if (flags.isForValidation()) {
			requestParams.put("amount", tt.getAmount().toPlainString());
			requestParams.put("dueDate", tt.getDeliverByDate());

			if (StringUtil.hasValue(tt.getMemo())) {
				requestParams.put("memo", tt.getMemo());
			}

			// Validation sends both the destination and the source account, unlike the update
			// path, which sends only the source.
			requestParams.put("creditAccountId", tt.getToAccountId());
			requestParams.put("accountId", tt.getFromAccountId());
		}
		else {
			requestParams.put("formId", tt.getFormId());
		}

		return requestParams;
	}
}
