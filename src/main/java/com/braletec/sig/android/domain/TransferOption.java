/*
 * Pairs one source account with its list of possible destination accounts, both read by Gson from
 * the keys debitOption and creditOptions. hasToAccounts tells whether any destination is present.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransferOption implements Serializable {
	
	@SerializedName(value = "debitOption")
    TransferAccountOption fromAccount;
	
	@SerializedName(value = "creditOptions")
	ArrayList<TransferAccountOption> toAccounts;

	public TransferAccountOption getFromAccount() {
		return fromAccount;
	}
	
	public void setFromAccount(TransferAccountOption fromAccount) {
		this.fromAccount = fromAccount;
	}
	
	public ArrayList<TransferAccountOption> getToAccounts() {
		return toAccounts;
	}
	
	public void setToAccounts(ArrayList<TransferAccountOption> toAccounts) {
		this.toAccounts = toAccounts;
	}

    public boolean hasToAccounts(){
        // False both when the list was never filled and when it is empty.
        return null != toAccounts && toAccounts.size() > 0;
    }
}
