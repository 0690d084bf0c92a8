package com.braletec.sig.android.service;

/**
 * A product's legal agreement (e.g. quick deposit terms), read from the "code", "status", "content" and "version" keys.
 */
public class LegalAgreementGetDetailsResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String code;
	private String status;
	private String content;
	private String version;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
