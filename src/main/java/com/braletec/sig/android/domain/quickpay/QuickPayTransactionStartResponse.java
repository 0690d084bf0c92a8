/*
 * Carries the accounts a QuickPay transaction can be paid from, plus a cutoff notice string, as
 * deserialized by Gson.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickPayTransactionStartResponse extends JPResponse implements Serializable {



	/**
	 * A fixed serialVersionUID keeps Java serialization of this class compatible across builds.
	 */
	private static final long serialVersionUID = -1954992778305783671L;
	/**
	 * Package-private and starts empty, so the getter returns an empty list until the list is
	 * replaced.
	 */
	ArrayList<PayFromAccount> payFromAccounts = new ArrayList<PayFromAccount>();
	
	@SerializedName(value ="cutoffNotice")
	private String cutoffNotice; 

	public ArrayList<PayFromAccount> getPayFromAccounts() {
		return payFromAccounts;
	}

	public void setPayFromAccounts(ArrayList<PayFromAccount> payFromAccounts) {
		this.payFromAccounts = payFromAccounts;
	}

	public void setCutoffNotice( String cutoffNotice)
	{
		this.cutoffNotice = cutoffNotice;
	}


	public String getCutoffNotice()
	{
		return cutoffNotice;
	}
}
