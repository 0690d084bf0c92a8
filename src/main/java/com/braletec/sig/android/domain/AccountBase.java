package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;

/**
 * What every selectable account (quick deposit account, transfer account option) has: id, name,
 * nickname, mask, available balance and, when it may not be used, the reason why.
 */
public class AccountBase implements Serializable {

	protected String id;
	protected String name;
	protected String nickname;
	protected String mask;
	protected Dollar availableBalance;
	protected String deniedReasonMessage;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
	}

	public Dollar getAvailableBalance() {
		return availableBalance;
	}

	public void setAvailableBalance(Dollar availableBalance) {
		this.availableBalance = availableBalance;
	}

	public String getDeniedReasonMessage() {
		return deniedReasonMessage;
	}

	public void setDeniedReasonMessage(String deniedReasonMessage) {
		this.deniedReasonMessage = deniedReasonMessage;
	}
}
