package com.braletec.sig.android.service;

/**
 * Answer to accepting a product's legal agreement: the "agreementId" the server recorded.
 */
public class LegalAgreementUpdateResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String agreementId;

	public String getAgreementId() {
		return agreementId;
	}

	public void setAgreementId(String agreementId) {
		this.agreementId = agreementId;
	}
}
