package com.braletec.sig.android.service;

/**
 * Answer to adding or disabling an account preview / fingerprint token: the server's "tokenId".
 */
public class AccountPreviewTokenResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String tokenId;

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
