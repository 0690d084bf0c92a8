package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

/**
 * One offer of a ChasePay opt-in offer, identified by its id.
 */
public class Offer implements Serializable {

	private String id;

	public String getId() {
		return id;
	}
}
