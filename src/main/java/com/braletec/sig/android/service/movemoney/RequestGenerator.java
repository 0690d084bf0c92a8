package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.JPService;

import java.util.Hashtable;

/**
 * Base class for Request generation can be extended to incorporate overridable
 * functionality. Most common functionality is contained here.
 */

public abstract class RequestGenerator {

	private Context			context;
	public ChaseApplication	application;

	/**
	 * Package-private, so subclasses must live in this package.
	 */
	RequestGenerator(Context context, ChaseApplication a) {
		this.context = context;
		this.application = a;
	}

	/**
	 * Function to generate cancel request
	 * 
	 * @return hashtable of key-value pairs for making a JPService call.
	 */
	public Hashtable<String, String> buildCancelRequest(
			Transaction transaction, String userId) {
		// At this level each build method returns only JPService default params. Subclasses put
		// their own fields on top.
		Hashtable<String, String> requestParams = JPService
				.getDefaultParams(this.application);

		return requestParams;
	}

	/**
	 * Function to generate validate request if base class Transaction is passed
	 * as a parameter, this needs to be cast to the Transaction type to work
	 * with
	 * 
	 * @return hashtable of key-value pairs for making a JPService call.
	 */
	public Hashtable<String, String> buildValidateRequest(
			Transaction transaction, String profileName, RequestFlags flags) throws JPService.CrossSiteRequestForgeryTokenFailureException {

		Hashtable<String, String> requestParams = JPService
				.getDefaultParams(this.application);

		return requestParams;
	}

	/**
	 * Function to generate update request if base class Transaction is passed
	 * as a parameter, this needs to be cast to the Transaction type to work
	 * with
	 * 
	 * @return hashtable of key-value pairs for making a JPService call.
	 */
	public Hashtable<String, String> buildUpdateRequest(
			Transaction transaction, String profileName, RequestFlags flags) {

		Hashtable<String, String> requestParams = JPService
				.getDefaultParams(this.application);

		return requestParams;
	}

	/**
	 * Function which will add values from a transaction model to a hashtable
	 * 
	 * @param t
	 *            The transaction containing the model
	 */
	public static void putModelParams(Hashtable<String, String> requestParams, Transaction t) {
		requestParams.put("paymentModelId", t.getPaymentModelId());
		requestParams.put("paymentModelToken", t.getPaymentModelToken());
		requestParams.put("openEnded", t.isOpenEnded() ? "true" : "false");

		if (!t.isOpenEnded()) {
			requestParams.put("remainingInstances", t.getRemainingInstances());
		}

		requestParams.put("frequency", t.getFrequency());
	}
}
