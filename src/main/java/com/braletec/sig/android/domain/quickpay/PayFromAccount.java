/*
 * Serializable bean for an account a quick pay can be paid from. It holds display strings, an
 * identifier, a Dollar balance, and flags for CVV entry and DDA status, each set and read on its
 * own with no checks between them.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;

public class PayFromAccount implements Serializable
{
	/**
	 * Fixed serial version, so serialized instances stay readable as long as the field layout
	 * remains compatible.
	 */
	private static final long serialVersionUID = -8909932084270344630L;
	private String displayName;
	private String maskedAccountNumber;
	private String id;
	private String nickname;
	private String sourceIndicator;
	private Dollar balance;
	private boolean requiresCVV;
	/**
	 * Starts false, so an account counts as non-DDA unless setDDA(true) is called; requiresCVV
	 * likewise defaults to false because it is a primitive.
	 */
	private boolean isDDA = false;
		
	public String getDisplayName() {
		return displayName;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public String getMaskedAccountNumber() {
		return maskedAccountNumber;
	}
	public void setMaskedAccountNumber(String maskedAccountNumber) {
		this.maskedAccountNumber = maskedAccountNumber;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getSourceIndicator() {
		return sourceIndicator;
	}
	public void setSourceIndicator(String sourceIndicator) {
		this.sourceIndicator = sourceIndicator;
	}
	public Dollar getBalance() {
		return balance;
	}
	public void setBalance(Dollar balance) {
		this.balance = balance;
	}
	public boolean getRequiresCVV() {
		return requiresCVV;
	}
	public void setRequiresCVV(boolean requiresCVV) {
		this.requiresCVV = requiresCVV;
	}
	public void setDDA(boolean isDDA){
		this.isDDA = isDDA;
	}
	public boolean isDDA(){
		return isDDA;
	}
}
