/*
 * Serializable wrapper around an array of included sub-merchant strings, held by
 * MerchantInclusion; the getter returns the stored array itself, not a copy.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class AdditionalIncludedSubMerchants implements Serializable {

	private String[] additionalIncludedSubMerchant;

	public String[] getAdditionalIncludedSubMerchant() {
		return additionalIncludedSubMerchant;
	}

	public void setAdditionalIncludedSubMerchant(
			String[] additionalIncludedSubMerchant) {
		this.additionalIncludedSubMerchant = additionalIncludedSubMerchant;
	}

}
