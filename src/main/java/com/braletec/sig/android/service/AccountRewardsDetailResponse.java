/*
 * Holds the results of the rewards detail and redemption-link calls: the footnote and splash
 * message, a list of per-account reward details, and a return URI. The single accountRewardsDetail
 * field is kept apart from the list and has its own setter and getter.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.AccountRewardsDetail;

import java.util.List;

public class AccountRewardsDetailResponse extends JPResponse {

	private String loyaltySplashMsg;
	private String returnURI;
	private String footNote;
	private AccountRewardsDetail accountRewardsDetail;
	
	/**
	 * Stays null until a non-empty list is set, so callers test for null rather than for an empty
	 * list.
	 */
	private List<AccountRewardsDetail> accountRewardsDetailList = null;

	public void setRewardsDetails(AccountRewardsDetail accountRewardsDetail) {
		this.accountRewardsDetail = accountRewardsDetail;
	}

	public AccountRewardsDetail getRewardsDetails() {
		return accountRewardsDetail;
	}

	// An empty list is stored as null.
	public void setAccountRewardsDetailList(
			List<AccountRewardsDetail> accountRewardsDetailList) {
		if (accountRewardsDetailList.isEmpty())
			this.accountRewardsDetailList = null;
		else
			this.accountRewardsDetailList = accountRewardsDetailList;
	}

	public List<AccountRewardsDetail> getAccountRewardsDetailList() {
		return accountRewardsDetailList;
	}

	public void setFootNote(String footNote) {
		this.footNote = footNote;
	}

	public String getFootNote() {
		return this.footNote;
	}

	public String getReturnURI() {
		return returnURI;
	}

	public void setReturnURI(String returnURI) {
		this.returnURI = returnURI;
	}

	public String getLoyaltySplashMsg() {
		return loyaltySplashMsg;
	}

	public void setLoyaltySplashMsg(String loyaltySplashMsg) {
		this.loyaltySplashMsg = loyaltySplashMsg;
	}

}
