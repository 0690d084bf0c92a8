/*
 * Holds the list of legal agreements returned by the server; the list is null if the response has
 * none.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import java.util.List;

/**
 * The list of legal agreements.
 */
public class ColsaAgreementsListResponse extends JPResponse {

	private List<Agreement> agreements;

	public List<Agreement> getAgreements() {
		return agreements;
	}

	public void setAgreements(List<Agreement> agreements) {
		this.agreements = agreements;
	}
}
