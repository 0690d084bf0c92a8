/*
 * GenericResponse subclass that carries paperless settings as three separate lists of
 * AccountPaperlessDetailResponse plus an email address, each read and written through its own
 * getter and setter.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;
import java.util.List;

public class PaperlessResponse extends GenericResponse implements Serializable{
	private List<AccountPaperlessDetailResponse> personalAccounts;
	
	private List<AccountPaperlessDetailResponse> businessAccounts;
	
	/**
	 * Kept apart from personalAccounts and businessAccounts. No method here merges the lists, so
	 * each getter returns only the list set for it, or null.
	 */
	private List<AccountPaperlessDetailResponse> accounts;
	
	private String email;
	
	public List<AccountPaperlessDetailResponse> getPersonalAccounts() {
		return personalAccounts;
	}

	public void setPersonalAccounts(
			List<AccountPaperlessDetailResponse> personalAccounts) {
		this.personalAccounts = personalAccounts;
	}

	public List<AccountPaperlessDetailResponse> getBusinessAccounts() {
		return businessAccounts;
	}

	public void setBusinessAccounts(
			List<AccountPaperlessDetailResponse> businessAccounts) {
		this.businessAccounts = businessAccounts;
	}

	public List<AccountPaperlessDetailResponse> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<AccountPaperlessDetailResponse> accounts) {
		this.accounts = accounts;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
