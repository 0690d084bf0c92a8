/*
 * Holds a downloaded statement's PDF bytes and the response headers set with it.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import java.util.List;
import java.util.Map;

/**
 * A statement as a PDF and the headers it came with.
 */
public class AccountStatementViewResponse extends JPResponse {

	private byte[] statementResponsePdfContent;
	private Map<String, List<String>> header;

	/**
	 * Returns the stored array itself; no copy is made.
	 */
	public byte[] getStatementResponsePdfContent() {
		return statementResponsePdfContent;
	}

	public void setStatementResponsePdfContent(byte[] statementResponsePdfContent) {
		this.statementResponsePdfContent = statementResponsePdfContent;
	}

	public void setHeader(Map<String, List<String>> header) {
		this.header = header;
	}
}
