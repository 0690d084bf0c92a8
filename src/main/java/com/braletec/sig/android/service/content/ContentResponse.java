package com.braletec.sig.android.service.content;

import com.braletec.sig.android.service.JPResponse;

/**
 * Gson-parsed answer of the managed content endpoint: "content", the HTML of the document asked
 * for by its id.
 */
public class ContentResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String content;

	public String getContent() {
		return content;
	}
}
