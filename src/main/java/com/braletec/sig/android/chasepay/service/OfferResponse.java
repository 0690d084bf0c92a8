/*
 * Holds the parsed offer response. getResult and then getOptInOffer lead from the outer object to
 * the offer, and either call returns null when the server leaves that part out.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.chasepay.domain.OptInOffer;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

/**
 * Gson-parsed credit card offer: {"result":{"optInOffer":{...}}}.
 */
public class OfferResponse extends JPResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	private Result result;

	public Result getResult() {
		return result;
	}

	/**
	 * The "result" object, holding the opt-in offer.
	 */
	public static class Result implements Serializable {
		private static final long serialVersionUID = 1L;
		private OptInOffer optInOffer;

		public OptInOffer getOptInOffer() {
			return optInOffer;
		}
	}
}
