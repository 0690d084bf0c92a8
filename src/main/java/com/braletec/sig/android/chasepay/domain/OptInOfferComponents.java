/*
 * Serializable wrapper around the OptInOfferComponent array held by OptInOffer. toString
 * concatenates the array reference itself into a labeled string, so the output shows no element
 * contents.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class OptInOfferComponents implements Serializable {

	private OptInOfferComponent[] optInOfferComponent;

	public OptInOfferComponent[] getOptInOfferComponent() {
		return optInOfferComponent;
	}

	public void setOptInOfferComponent(
			OptInOfferComponent[] optInOfferComponent) {
		this.optInOfferComponent = optInOfferComponent;
	}

	@Override
	public String toString() {
		return "ClassPojo [optInOfferComponent = " + optInOfferComponent + "]";
	}
}
