/*
 * Serializable bean naming one excluded merchant, with a nested AdditionalExcludedSubMerchants
 * holder for further sub-merchant strings.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class MerchantExclusion implements Serializable {

	private String excludedMerchantName;

	/**
	 * Null until set; callers must check it before reading the array inside.
	 */
	private AdditionalExcludedSubMerchants additionalExcludedSubMerchants;

	public AdditionalExcludedSubMerchants getAdditionalExcludedSubMerchants() {
		return additionalExcludedSubMerchants;
	}

	public void setAdditionalExcludedSubMerchants(
			AdditionalExcludedSubMerchants additionalExcludedSubMerchants) {
		this.additionalExcludedSubMerchants = additionalExcludedSubMerchants;
	}

	public String getExcludedMerchantName() {
		return excludedMerchantName;
	}

	public void setExcludedMerchantName(String excludedMerchantName) {
		this.excludedMerchantName = excludedMerchantName;
	}



}
