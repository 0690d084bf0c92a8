package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Item;
import com.braletec.sig.android.domain.PaymentStatus;

import java.util.List;

/**
 * Account detail data. AccountDetailService fills it from the whole JSON reply through
 * Json.fromJson, so the field names have to match the reply's keys.
 */
public class AccountDetailResponse extends GenericResponse{
	private List<PaymentStatus> paymentStatus;
	private List<Item> accountDetailList;
	private String productTradedDetailContent;

	/**
	 * @return the paymentStatus
	 */
	public List<PaymentStatus> getPaymentStatus() {
		return paymentStatus;
	}

	/**
	 * @param paymentStatus the paymentStatus to set
	 */
	public void setPaymentStatus(List<PaymentStatus> paymentStatus) {
		this.paymentStatus = paymentStatus;
	}

	/**
	 * @return the accountDetailList
	 */
	public List<Item> getAccountDetailList() {
		return accountDetailList;
	}

	/**
	 * @param accountDetailList the accountDetailList to set
	 */
	public void setAccountDetailList(List<Item> accountDetailList) {
		this.accountDetailList = accountDetailList;
	}

	/**
	 * @return the productTradedDetailContent
	 */
	public String getProductTradedDetailContent() {
		return productTradedDetailContent;
	}

	/**
	 * @param productTradedDetailContent the productTradedDetailContent to set
	 */
	public void setProductTradedDetailContent(String productTradedDetailContent) {
		this.productTradedDetailContent = productTradedDetailContent;
	}
}
