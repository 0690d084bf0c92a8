package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A page of account transactions (posted and pending) with the search options of the account.
 */
public class AccountActivityListResponse extends JPResponse {

	private String accountId;
	private int countPostedTxns;
	private ArrayList<Item> documentTypes;
	private List<AccountTransactions> transactions;
	private List<AccountTransactions> pendingTransactions;
	private List<Options> statementPeriodOptions;
	private List<Options> tranTypeOptions;

	/**
	 * A search option (statement period or transaction type): id, description and, for periods,
	 * the dates it covers.
	 */
	public static class Options implements Serializable {

		private String id;
		private String desc;
		private String startDate;
		private String endDate;

		public String getId() {
			return id;
		}

		public String getDesc() {
			return desc;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getEndDate() {
			return endDate;
		}
	}

	public String getAccountId() {
		return accountId;
	}

	public int getCountPostedTxns() {
		return countPostedTxns;
	}

	public ArrayList<Item> getDocumentTypes() {
		return documentTypes;
	}

	public List<AccountTransactions> getTransactions() {
		return transactions;
	}

	public List<AccountTransactions> getPendingTransactions() {
		return pendingTransactions;
	}

	public List<Options> getStatementPeriodOptions() {
		return statementPeriodOptions;
	}

	public List<Options> getTranTypeOptions() {
		return tranTypeOptions;
	}
}
