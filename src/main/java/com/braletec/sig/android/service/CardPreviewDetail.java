/*
 * Extends the credit card account type with an rpc code, an as-of date kept as a plain string, and
 * an array of CardDetail value and label pairs. It is Serializable, and so are the CardDetail
 * elements it holds.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.CreditCardAccount;

import java.io.Serializable;

public class CardPreviewDetail extends CreditCardAccount implements Serializable {

	private String rpcCode;
	private String asOfDate;
	private CardDetail[] cardDetails;
	
	public String getRpcCode() {
		return rpcCode;
	}
	public void setRpcCode(String rpcCode) {
		this.rpcCode = rpcCode;
	}
	public String getAsOfDate() {
		return asOfDate;
	}
	public void setAsOfDate(String asOfDate) {
		this.asOfDate = asOfDate;
	}
    public CardDetail[] getcardDetails() {
    	return cardDetails;
    }
    public void setcardDetails(CardDetail[] cardDetails) {
    	this.cardDetails = cardDetails;
    }
}
