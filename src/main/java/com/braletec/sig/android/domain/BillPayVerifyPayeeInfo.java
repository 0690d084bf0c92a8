/*
 * Carries the details of a payee being checked before a bill payment: account number with its
 * masked form, nickname, a message, the amount due and its date, the selected and default source
 * accounts, and an attached MerchantPayee. Every value is stored and returned exactly as given,
 * with amounts and dates kept as unparsed strings.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class BillPayVerifyPayeeInfo implements Serializable {
    /**
     * Fixed serialization id; Java checks that it matches when a serialized instance is read back.
     */
    private static final long serialVersionUID = 1L;

    private String accountNumber;
    private String maskedAccountNumber;
    private String payeeNickName;
    private String message;
    private String amountDue;
    private String amountDueDate;
    private String selectedAccountId;
    private String defaultAccount;
    /**
     * Starts as a fresh MerchantPayee, so getMerchantPayee returns a non-null object unless
     * setMerchantPayee is passed null.
     */
    private MerchantPayee merchantPayee = new MerchantPayee();
    /**
     * Defaults to false until setFromMerchantDirectory is called.
     */
    private boolean isFromMerchantDirectory;
    
    public boolean isFromMerchantDirectory() {
		return isFromMerchantDirectory;
	}
	
	public void setFromMerchantDirectory(boolean isFromMerchantDirectory) {
		this.isFromMerchantDirectory = isFromMerchantDirectory;
	}
    
    public String getSelectedAccountId() {
        return selectedAccountId;
    }

    public void setSelectedAccountId(String selectedAccountId) {
        this.selectedAccountId = selectedAccountId;
    }

    public MerchantPayee getMerchantPayee() {
        return merchantPayee;
    }

    public void setMerchantPayee(MerchantPayee merchantPayee) {
        this.merchantPayee = merchantPayee;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public String getMaskedAccountNumber() {
        return maskedAccountNumber;
    }

    public void setMaskedAccountNumber(String maskedAccountNumber) {
        this.maskedAccountNumber = maskedAccountNumber;
    }

    public String getPayeeNickName() {
        return payeeNickName;
    }

    public void setPayeeNickName(String payeeNickName) {
        this.payeeNickName = payeeNickName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setAmountDue(String amountDue) {
        this.amountDue = amountDue;
    }

    public String getAmountDue() {
        return amountDue;
    }

    public String getAmountDueDate() {
        return amountDueDate;
    }

    public void setAmountDueDate(String amountDueDate) {
        this.amountDueDate = amountDueDate;
    }

    public String getDefaultAccount() {
        return defaultAccount;
    }

    public void setDefaultAccount(String defaultAccount) {
        this.defaultAccount = defaultAccount;
    }
}
