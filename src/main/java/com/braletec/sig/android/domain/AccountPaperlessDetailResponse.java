/*
 * Serializable holder for an account's paperless flag, its preference list, an alert message and a
 * preference id, with plain accessors.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

public class AccountPaperlessDetailResponse implements Serializable {
	
	List<AccountPreferences> accountPreferences;
	private boolean isPaperless;
	private String ccAlertMsg;
	private String accPrefId;
	public List<AccountPreferences> getAccountPreferences() {
		return accountPreferences;
	}
	public void setAccountPreferences(List<AccountPreferences> accountPreferences) {
		this.accountPreferences = accountPreferences;
	}
	/**
	 * Callers must use these exact accessor names, including the lower-case letters after "get" in
	 * getcCAlertMsg and getaccPrefId.
	 */
	public boolean getIsPaperless() {
		return isPaperless;
	}
	public void setIsPaperless(boolean isPaperless) {
		this.isPaperless = isPaperless;
	}
	public String getcCAlertMsg() {
		return ccAlertMsg;
	}
	public void setcCAlertMsg(String ccAlertMsg) {
		this.ccAlertMsg = ccAlertMsg;
	}
	public String getaccPrefId() {
		return accPrefId;
	}
	public void setaccPrefId(String accPrefId) {
		this.accPrefId = accPrefId;
	}
}
