package com.braletec.sig.android.service.wire;

import com.braletec.sig.android.service.JPResponse;

/**
 * Answer to a one-time password request: the "prefix" the code sent to the customer starts with.
 */
public class OneTimePasswordResponse extends JPResponse {

	private String prefix;

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}
}
