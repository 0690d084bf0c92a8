package com.braletec.sig.android.service;

/**
 * Gson-parsed answer of the legal agreement content endpoint: "htmlPath", the path of the
 * agreement page to show.
 */
public class LegalContentResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String htmlPath;

	public String getHtmlPath() {
		return htmlPath;
	}
}
