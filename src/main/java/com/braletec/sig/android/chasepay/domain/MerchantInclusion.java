/*
 * Serializable bean for one included merchant: its name, a priority kept as text, and a nested
 * AdditionalIncludedSubMerchants holder with extra sub-merchant strings.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class MerchantInclusion implements Serializable {

	/**
	 * The priority is a String, so ordering by it compares text unless it is parsed first: "10"
	 * sorts before "9".
	 */
	private String merchantInclusionPriority;
	private String includedMerchantName;

	/**
	 * Null until set; nothing here creates an empty holder.
	 */
	private AdditionalIncludedSubMerchants additionalIncludedSubMerchants;

	public String getMerchantInclusionPriority() {
		return merchantInclusionPriority;
	}

	public void setMerchantInclusionPriority(String merchantInclusionPriority) {
		this.merchantInclusionPriority = merchantInclusionPriority;
	}

	public String getIncludedMerchantName() {
		return includedMerchantName;
	}

	public void setIncludedMerchantName(String includedMerchantName) {
		this.includedMerchantName = includedMerchantName;
	}

	public AdditionalIncludedSubMerchants getAdditionalIncludedSubMerchants() {
		return additionalIncludedSubMerchants;
	}

	public void setAdditionalIncludedSubMerchants(
			AdditionalIncludedSubMerchants additionalIncludedSubMerchants) {
		this.additionalIncludedSubMerchants = additionalIncludedSubMerchants;
	}

}
