package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of resending a QuickPay enrollment code: the contact the code was sent to.
 */
public class QuickPayEnrollmentResendResponse extends JPResponse {

	private String contactId;

	public String getContactId() {
		return contactId;
	}
}
