package com.braletec.sig.android.service.movemoney;

import android.content.Context;

/**
 * Adds two more url names. Unlike the first four, they are stored exactly as given, not resolved
 * against the base url.
 */
public class PaymentServiceURL extends ServiceURL {

	private String				fifthUrl;
	private String				sixthUrl;

	public PaymentServiceURL(Context ctx, String baseUrl, String firstUrlName, String secondUrlName,
			String thirdUrlName, String fourthUrlName, String fifthUrlName, String sixthUrlName) {
		super(
				ctx, baseUrl, firstUrlName, secondUrlName, thirdUrlName, fourthUrlName);
		this.fifthUrl = fifthUrlName;
		this.sixthUrl = sixthUrlName;
	}
}
