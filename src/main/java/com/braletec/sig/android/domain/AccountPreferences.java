/*
 * Holds the identity of one account, id, mask and nickname, within the paperless preference data.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * The paperless preferences of one account.
 */
public class AccountPreferences implements Serializable {

	private String accountId;
	private String mask;
	private String nickName;

	public String getAccountId() {
		return accountId;
	}

	public String getMask() {
		return mask;
	}

	public String getNickName() {
		return nickName;
	}
}
