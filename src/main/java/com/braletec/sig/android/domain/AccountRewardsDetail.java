package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Holds one account's reward name/value pairs both as a list and as a hash. The two are set
 * separately and nothing here keeps them in step.
 */
public class AccountRewardsDetail implements Serializable {
	private static final long serialVersionUID = -4953856658604128246L;
	public static final String ACCOUNT_ID = "accountId";
	public static final String REWARDS_LABEL = "rewardsLabel";
	public static final String VANITY_URL = "vanityUrlSubLabel";
	public static final String LOYALTY_ELIG = "loyaltyElig";
	String accountId;
	boolean isFailed;

	ArrayList<RewardDetailValue> allRewardsValuePairs;
	Hashtable<String, String> allRewardsValuePairsHash;

	/**
	 * @param accountId
	 *            the accountId to set
	 */
	public void setId(String accountId) {
		this.accountId = accountId;
	}

	/**
	 * @return the accountId
	 */
	public String getId() {
		return accountId;
	}

	/**
	 * @param isFailed
	 *            the isFailed to set
	 */
	public void setIsFailed(boolean isFailed) {
		this.isFailed = isFailed;
	}

	/**
	 * @return the isFailed
	 */
	public boolean isFailed() {
		return isFailed;
	}

	/**
	 * @param allRewardsValuePairs
	 *            the allRewardsValuePairs to set
	 */
	public void setAllRewardsValuePairs(ArrayList<RewardDetailValue> allRewardsValuePairs) {
		this.allRewardsValuePairs = allRewardsValuePairs;
	}

	/**
	 * @return the allRewardsValuePairs
	 */
	public ArrayList<RewardDetailValue> getAllRewardsValuePairs() {
		return allRewardsValuePairs;
	}

	/**
	 * @return the DISPLAY FORMAT
	 */
	public String getDisplayFormat() {
		// This reads from the list, not from the hash. Like the getters below, it returns null
		// when no pair has this name.
		return findRewardValue("displayFormat");
	}

	/**
	 * @return the BALANCE TYPE
	 */
	public String getBalanceType() {
		return findRewardValue("balanceType");
	}

	/**
	 * @return the BALANCE VALUE
	 */
	public String getBalance() {
		return findRewardValue("balance");
	}

	/**
	 * @param key
	 *            the reward name to look up
	 * @return the value of the first pair with that name, or null
	 */
	private String findRewardValue(String key) {
		// Linear scan where the earliest pair with the name wins if names repeat. The comparison
		// is case-sensitive, so "Balance" does not match "balance".
		int cnt = allRewardsValuePairs.size();
		RewardDetailValue rw;
		for (int i = 0; i < cnt; i++) {
			rw = allRewardsValuePairs.get(i);
			if (rw.getName().equals(key)) {
				return rw.getValue();
			}
		}
		return null;
	}

	/**
	 * @param allRewardsValuePairsHash
	 *            the allRewardsValuePairsHash to set
	 */
	public void setValuePairHash(Hashtable<String, String> allRewardsValuePairsHash) {
		this.allRewardsValuePairsHash = allRewardsValuePairsHash;
	}

	/**
	 * @return the allRewardsValuePairsHash
	 */
	public Hashtable<String, String> getValuePairHash() {
		return allRewardsValuePairsHash;
	}

}
