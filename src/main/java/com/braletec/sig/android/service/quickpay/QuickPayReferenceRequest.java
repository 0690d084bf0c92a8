/*
 * Plain public fields for a reference request, plus a package-private helper that puts a parameter
 * only when its value is non-blank.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class QuickPayReferenceRequest {
	public String token;
	public String contactId;
	public String recipientId;
	public String memo;


	static void putIfPresent(Hashtable<String, String> params, String key, String value) {
		if (StringUtil.isNotBlank(value)) {
			params.put(key, value);
		}
	}
}
