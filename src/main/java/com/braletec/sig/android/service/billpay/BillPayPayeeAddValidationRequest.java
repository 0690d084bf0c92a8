/*
 * Flattens a BillPayVerifyPayeeInfo into final, package-visible fields in one constructor, ready
 * to be sent as a payee-validation request. Name, address, city, state, zip code and phone are all
 * read from the merchant payee, while the nickname, account number and message come from the
 * verify info itself.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.BillPayVerifyPayeeInfo;

public class BillPayPayeeAddValidationRequest {

	final String payeeName;
	final String payeeNickName;
	String accountNumber = null;

	final String addressLine1;
	String addressLine2 = null;

	final String city;
	final String state;

	final String zipCode;
	final String phone;

	private String reserved = null;

	String message;

	String merchantOptionId = null;

	/**
	 * Requires getMerchantPayee(), its state and its zip code to be non-null, because each one is
	 * dereferenced here without a check.
	 */
	public BillPayPayeeAddValidationRequest(BillPayVerifyPayeeInfo billPayVerifyPayeeInfo) {
		payeeName = billPayVerifyPayeeInfo.getMerchantPayee().getName();
		payeeNickName = billPayVerifyPayeeInfo.getPayeeNickName();

		accountNumber = billPayVerifyPayeeInfo.getAccountNumber();

		addressLine1 = billPayVerifyPayeeInfo.getMerchantPayee()
				.getAddressLine1();
		addressLine2 = billPayVerifyPayeeInfo.getMerchantPayee()
				.getAddressLine2();

		city = billPayVerifyPayeeInfo.getMerchantPayee().getCity();

		// The state enum's constant name is sent, not a separate code value.
		state = billPayVerifyPayeeInfo.getMerchantPayee().getState().name();

		// Hyphens are stripped, so "12345-6789" becomes "123456789".
		zipCode = billPayVerifyPayeeInfo.getMerchantPayee().getZipCode().replace(
				"-", "");

		phone = billPayVerifyPayeeInfo.getMerchantPayee().getPhone();
		message = billPayVerifyPayeeInfo.getMessage();

		// The merchant option id is copied only for payees picked from the merchant directory. For
		// payees entered by hand it stays null.
		if (billPayVerifyPayeeInfo.isFromMerchantDirectory()) {
			merchantOptionId = billPayVerifyPayeeInfo.getMerchantPayee().getOptionId();
		}
	}
}
