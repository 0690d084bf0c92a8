/*
 * Serializable wrapper around an Offer array, held by OptInOffer.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class Offers implements Serializable {

	private Offer[] offer;

	public Offer[] getOffer() {
		return offer;
	}

	public void setOffer(Offer[] offer) {
		this.offer = offer;
	}

}
