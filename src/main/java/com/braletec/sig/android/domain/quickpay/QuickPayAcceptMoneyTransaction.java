/*
 * QuickPayTransaction that also carries an optional recipient code; hasRecipientCode lets callers
 * check through StringUtil.isNotBlank whether one was supplied before using it.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.util.StringUtil;

/**
 * Transaction details for a quick pay transaction
 */
public class QuickPayAcceptMoneyTransaction extends QuickPayTransaction {

	private String recipientCode;

	public String getRecipientCode() {
		return recipientCode;
	}
	
	public void setRecipientCode(String recipientCode) {
		this.recipientCode = recipientCode;
	}
	
	public boolean hasRecipientCode()
	{
		return StringUtil.isNotBlank(recipientCode);
	}
}
