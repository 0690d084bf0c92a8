/*
 * Serializable wrapper holding the array of MerchantExclusion entries that OptInOfferComponent
 * references; the getter hands back the same array.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class MerchantExclusions implements Serializable {
	private MerchantExclusion[] merchantExclusion;

	public MerchantExclusion[] getMerchantExclusion() {
		return merchantExclusion;
	}

	public void setMerchantExclusion(MerchantExclusion[] merchantExclusion) {
		this.merchantExclusion = merchantExclusion;
	}



}
