package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of verifying a QuickPay contact; the status is "VERIFIED" once verified.
 */
public class QuickPayEnrollmentVerifyContactResponse extends JPResponse {

	private String verificationStatus;

	public String getVerificationStatus() {
		return verificationStatus;
	}
}
