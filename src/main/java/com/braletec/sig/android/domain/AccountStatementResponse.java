/*
 * Extends GenericResponse with statement and confirm lists for one account, plus the account's
 * name and masked number; helpers report which list has content and return it.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.util.List;

public class AccountStatementResponse extends GenericResponse {
	/**
	 * Package-private, so classes in this package can reach both lists without going through the
	 * setters.
	 */
	List<AccountStatementDetailResponse> statements;
	List<AccountStatementDetailResponse> confirms;
	private String accountName;
	private String accountMask;

	public List<AccountStatementDetailResponse> getStatements() {
		return statements;
	}

	public void setStatements(List<AccountStatementDetailResponse> statements) {
		this.statements = statements;
	}

	public List<AccountStatementDetailResponse> getConfirms() {
		return confirms;
	}

	public void setConfirms(List<AccountStatementDetailResponse> confirms) {
		this.confirms = confirms;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getAccountMask() {
		return accountMask;
	}

	public void setAccountMask(String accountMask) {
		this.accountMask = accountMask;
	}
	
	/**
	 * Returns statements when it holds at least one entry, else confirms unchanged, even if null;
	 * hasNoInfoToDisplay is true exactly when both are null or empty.
	 */
	public List<AccountStatementDetailResponse> retrieveAvailableList() {
        return hasStatements() ? statements : confirms;
    }

	public boolean hasNoInfoToDisplay() {
		return !hasStatements() && !hasConfirms();
	}

	public boolean hasStatements() {
		return statements != null && statements.size() > 0;
	}

	public boolean hasConfirms() {
		return confirms != null && confirms.size() > 0;
	}
}
