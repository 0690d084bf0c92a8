package com.braletec.sig.android.domain.quickpay;

import java.io.Serializable;

/**
 * The QuickPay service agreement: its name, version and where its content is.
 */
public class QuickPayServiceAgreement implements Serializable {

	private String name;
	private String agreementVersion;
	private String contentURL;

	public String getName() {
		return name;
	}

	public String getAgreementVersion() {
		return agreementVersion;
	}

	public String getContentURL() {
		return contentURL;
	}
}
