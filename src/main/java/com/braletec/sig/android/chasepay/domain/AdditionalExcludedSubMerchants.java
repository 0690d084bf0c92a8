/*
 * Serializable wrapper around an array of excluded sub-merchant strings, held by
 * MerchantExclusion; the getter returns the stored array itself, not a copy.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class AdditionalExcludedSubMerchants implements Serializable {

	private String[] additionalExcludedSubMerchant;

	public String[] getAdditionalExcludedSubMerchant() {
		return additionalExcludedSubMerchant;
	}

	public void setAdditionalExcludedSubMerchant(
			String[] additionalExcludedSubMerchant) {
		this.additionalExcludedSubMerchant = additionalExcludedSubMerchant;
	}

}
