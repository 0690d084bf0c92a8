/*
 * Holds the result of a payee search, by text or by check image: a flow indicator, the matched
 * merchant payees, the funding accounts, and data read from a scanned image. BillPayPayeeService
 * builds it and sets each list only when the matching JSON array is present, so either list can be
 * null.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.ImageCaptureData;
import com.braletec.sig.android.domain.MerchantPayee;
import com.braletec.sig.android.service.JPResponse;

import java.util.List;

public class BillPayPayeeSearchResponse extends JPResponse {
	private String flowIndicator;
	private List<MerchantPayee> merchantPayees;
	private List<FundingAccount> fundingAccounts;

	/**
	 * Starts as an empty ImageCaptureData, so getCapturedData returns an object even for text
	 * searches. searchPayeeByImage replaces it only when the response carries a "detail" object.
	 */
	private ImageCaptureData capturedData = new ImageCaptureData();

	public String getFlowIndicator() {
		return flowIndicator;
	}

	public void setFlowIndicator(String flowIndicator) {
		this.flowIndicator = flowIndicator;
	}

	public ImageCaptureData getCapturedData() {
		return capturedData;
	}

	public void setCapturedData(ImageCaptureData capturedData) {
		this.capturedData = capturedData;
	}

	public List<MerchantPayee> getMerchantPayees() {
		return merchantPayees;
	}

	public void setMerchantPayees(List<MerchantPayee> merchantPayees) {
		this.merchantPayees = merchantPayees;
	}

	public List<FundingAccount> getFundingAccounts() {
		return fundingAccounts;
	}

	public void setFundingAccounts(List<FundingAccount> fundingAccounts) {
		this.fundingAccounts = fundingAccounts;
	}

}
