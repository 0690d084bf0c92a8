/*
 * Response carrying one CreditFacilityAccountDetail; the setter is setDetails but the getter is
 * getDetail, and the value stays null until set.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.CreditFacilityAccountDetail;

public class CreditFacilityAccountDetailResponse extends JPResponse {
	private CreditFacilityAccountDetail details;

	public void setDetails(CreditFacilityAccountDetail details) {
		this.details = details;
	}

	public CreditFacilityAccountDetail getDetail() {
		return details;
	}
}
