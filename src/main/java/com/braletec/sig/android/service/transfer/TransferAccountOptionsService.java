/*
 * Sends transfer requests to the gateway and parses each reply. The requests load transfer
 * options, load reference data for editing, and validate or submit either an edit or a new
 * transfer. Each method picks an endpoint by a gateway path key, merges the default parameters
 * into the request and returns the parsed response. An exception inside the try instead yields an
 * empty response of the same type carrying a generic fatal error, so callers check the response
 * rather than catch.
 */
package com.braletec.sig.android.service.transfer;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class TransferAccountOptionsService extends JPService {

	public TransferAccountOptionsService(final Context context,
			final ChaseApplication applicationInfo) {
		super(context, applicationInfo);
	}

	/**
	 * The caller's table is changed in place. The defaults are merged into it and replace any
	 * caller entry with the same key.
	 */
	public final TransferOptionsResponse fetchOptions(
			Hashtable<String, String> params) {
		TransferOptionsResponse response = new TransferOptionsResponse();
		// This lookup is outside the try, so a failure here reaches the caller instead of becoming
		// a fatal error.
		String url = getGatewayUrl("path_xfer_options");

		try {
			params.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, url, params,
					TransferOptionsResponse.class);

		} catch (Exception ex) {
			response.addGenericFatalError(ex,
					"Failed retrieving accounts for transfers", context,
					applicationInfo);
		}

		return response;
	}

	/**
	 * Works like fetchOptions: it uses the caller's table with defaults overriding, and the URL
	 * lookup sits outside the try.
	 */
	public final TransferEditReferenceResponse fetchEditReference(
			Hashtable<String, String> params) {
		TransferEditReferenceResponse response = new TransferEditReferenceResponse();
		String url = this.getGatewayUrl("path_xfer_ref");

		try {
			params.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, url, params,
					TransferEditReferenceResponse.class);

		} catch (Exception ex) {
			response.addGenericFatalError(ex,
					"Failed retrieving transfer reference data", context,
					applicationInfo);
		}

		return response;
	}

	/**
	 * Validation sends the edited fields. The final call sends only the form ID and the
	 * updateModel flag.
	 */
	public final TransferVerifyResponse submitModifyRequest(TransferModifyRequest modifyRequest,
			boolean isValidateOnly) {
		TransferVerifyResponse response = new TransferVerifyResponse();
		String url = this.getGatewayUrl("path_edit_transfer");

		try {
			Hashtable<String, String> params = new Hashtable<String, String>();

			// Send down data from the request object, and indicate we only want validation.
			if (isValidateOnly) {
				params.put("validateOnly", "true");
				// The amount and dueDate, and in the model branch the frequency and subFrequency1,
				// go in unchecked. A null in any of them throws and becomes a fatal error.
				params.put("amount", modifyRequest.amount);

				// Add memo if it exists
				if (StringUtil.isNotBlank(modifyRequest.memo)) {
					params.put("memo", modifyRequest.memo);
				}

				// String concatenation turns a null ID into the text "null" instead of throwing.
				// The same holds for the other ID and token fields.
				params.put("accountId", modifyRequest.accountId + "");

				// Check to see if we're updating the payment or the model
				if (!modifyRequest.usesPaymentModel) {

					params.put("updateModel", "true");
					params.put("dueDate", modifyRequest.dueDate);
					params.put("paymentModelId", modifyRequest.paymentModelId + "");
					params.put("paymentModelToken", modifyRequest.paymentModelToken + "");

					if (StringUtil.isNotBlank(modifyRequest.numberOfPayments)) {
						params.put("numberOfPayments", modifyRequest.numberOfPayments);
					}

					// A null openEnded throws on unboxing and ends as a fatal error.
					params.put("openEnded", modifyRequest.openEnded ? "true" : "false");
					params.put("frequency", modifyRequest.frequency);
					params.put("subFrequency1", modifyRequest.subFrequency1);

					if (StringUtil.isNotBlank(modifyRequest.subFrequency2)) {
						params.put("subFrequency2", modifyRequest.subFrequency2);
					}
				} else {

					params.put("updateModel", "false");
					params.put("paymentId", modifyRequest.paymentId + "");
					params.put("paymentToken", modifyRequest.paymentToken + "");
					params.put("dueDate", modifyRequest.dueDate);
				}
			} else {
				// We're sending down the form ID to actually edit the transfer
				params.put("validateOnly", "false");
				params.put("formId", modifyRequest.formId);

				if (modifyRequest.updateModel) {
					params.put("updateModel", "true");
				} else {
					params.put("updateModel", "false");
				}
			}

			// The defaults are merged last, so they win over any request field with the same key.
			params.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, url, params,
					TransferVerifyResponse.class);
		} catch (Exception ex) {
			response.addGenericFatalError(ex,
					"Failed retrieving transfer modify data", context,
					applicationInfo);
		}

		return response;
	}

	/**
	 * Validation sends the amount, both account IDs, the due date and an optional memo. The final
	 * call sends only formId.
	 */
	public final TransferVerifyResponse addTransfer(TransferAddRequest addRequest,
			boolean isValidateOnly) {
		TransferVerifyResponse response = new TransferVerifyResponse();
		String url = this.getGatewayUrl("path_add_transfer");

		try {
			Hashtable<String, String> params = new Hashtable<String, String>();

			// Send down data from the request object, and indicate we only want validation.
			if (isValidateOnly) {
				// Hashtable rejects null values, so a null amount or dueDate throws and ends
				// as a fatal error.
				params.put("validateOnly", "true");
				params.put("amount", addRequest.amount);

				// Add memo if it exists
				if (StringUtil.isNotBlank(addRequest.memo)) {
					params.put("memo", addRequest.memo);
				}
				// Long IDs go through string concatenation, so a null ID is sent as the text
				// "null".
				params.put("accountId", addRequest.accountId + "");
				params.put("creditAccountId", addRequest.creditAccountId + "");
				params.put("dueDate", addRequest.dueDate);
			} else {
				// We're sending down the form ID to actually issue the transfer
				params.put("validateOnly", "false");
				params.put("formId", addRequest.formId);
			}

			params.putAll(getDefaultParams(applicationInfo));
			response = executeAndParse(applicationInfo, url, params,
					TransferVerifyResponse.class);
		} catch (Exception ex) {
			response.addGenericFatalError(ex,
					"Failed retrieving transfer modify data", context,
					applicationInfo);
		}

		return response;
	}

}
