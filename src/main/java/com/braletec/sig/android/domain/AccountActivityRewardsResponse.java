/*
 * Extends GenericResponse with reward detail lists, total rewards earned, a merchant address and a
 * transaction id, each behind a plain getter and setter that does no checks.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.util.List;

public class AccountActivityRewardsResponse extends GenericResponse {
	/**
	 * Setters store the given list itself, so a caller who later changes that list also changes
	 * this response; any field left unset reads as null.
	 */
	private List<RewardsDetailList> rewards;
	private String merchantAddress;
	private List<TotalRewardsEarned> totalRewardsEarned;
	private String tranId;

	public List<RewardsDetailList> getRewards() {
		return rewards;
	}

	public void setRewards(List<RewardsDetailList> rewards) {
		this.rewards = rewards;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public void setMerchantAddress(String merchantAddress) {
		this.merchantAddress = merchantAddress;
	}

	public List<TotalRewardsEarned> getTotalRewardsEarned() {
		return totalRewardsEarned;
	}

	public void setTotalRewardsEarned(List<TotalRewardsEarned> totalRewardsEarned) {
		this.totalRewardsEarned = totalRewardsEarned;
	}

	public String getTranId() {
		return tranId;
	}

	public void setTranId(String tranId) {
		this.tranId = tranId;
	}
}
