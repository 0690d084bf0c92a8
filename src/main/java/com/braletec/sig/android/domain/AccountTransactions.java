/*
 * Holds one transaction of an account as the server sends it, with dates and amount kept as text.
 * It also carries an optional expense category, the rewards earned and flags for editing and
 * showing rewards.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * One posted or pending transaction of an account.
 */
public class AccountTransactions implements Serializable {

	private String tranId;
	private String tranDate;
	private String postDate;
	private String tranType;
	private String tranRefNum;
	/**
	 * Kept as text, unparsed; formatting is left to the caller.
	 */
	private String amount;
	private String merchantName;
	private String merchantAddress;
	private String memo;
	private String terminalEntryDesc;
	/**
	 * Reuses the search option type, so a category has the same id and description shape as the
	 * transaction type options.
	 */
	private AccountActivityListResponse.Options expenseCategory;
	private TotalRewardsEarned totalRewardsEarned;
	/**
	 * Whether the transaction may be edited.
	 */
	private boolean editable;
	/**
	 * Whether the rewards earned are shown with this transaction.
	 */
	private boolean showRewards;

	public String getTranId() {
		return tranId;
	}

	public String getTranDate() {
		return tranDate;
	}

	public String getPostDate() {
		return postDate;
	}

	public String getTranType() {
		return tranType;
	}

	public String getTranRefNum() {
		return tranRefNum;
	}

	public String getAmount() {
		return amount;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public String getMerchantAddress() {
		return merchantAddress;
	}

	public String getMemo() {
		return memo;
	}

	public String getTerminalEntryDesc() {
		return terminalEntryDesc;
	}

	public AccountActivityListResponse.Options getExpenseCategory() {
		return expenseCategory;
	}

	public TotalRewardsEarned getTotalRewardsEarned() {
		return totalRewardsEarned;
	}

	public boolean isEditable() {
		return editable;
	}

	public boolean isShowRewards() {
		return showRewards;
	}
}
