/*
 * Serializable wrapper holding the array of MerchantInclusion entries that OptInOfferComponent
 * references; the getter hands back the same array.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class MerchantInclusions implements Serializable {

	private MerchantInclusion[] merchantInclusion;

	public MerchantInclusion[] getMerchantInclusion() {
		return merchantInclusion;
	}

	public void setMerchantInclusion(MerchantInclusion[] merchantInclusion) {
		this.merchantInclusion = merchantInclusion;
	}

}
