/*
 * Serializable bean for one payee: identity and naming, product type, full and masked account
 * numbers, an address, payment dates kept as strings, last-payment data and permission flags.
 * Besides plain accessors, it derives display text for the last payment date and amount and parses
 * the earliest delivery date into a Date. It also returns an empty token when none is set and
 * answers product checks by comparing product with the PRODUCT_ and MERCHANT constants without
 * regard to case.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Date;

public class Payee implements Serializable {

	private static final long serialVersionUID = 1L;

	private String payeeId;

	private String name;
	
	private String status;
	
	private String token;

	private String memo;
	private String nickName;
	
	private String paymentMemoMsg;

	/**
	 * Stays -1 until setLeadTime is called, so an unset payee reports -1.
	 */
	private int leadTime = -1;
	private boolean isEligiblePayment;

	private String payeeLabel;
	private boolean updatable;
	private boolean deletable;
	private String product;

	private long fundingAccountOptionId;

	/**
	 * accountNumberMask holds the masked form and accountNumber the full one, and nothing here
	 * derives either from the other.
	 */
	private String accountNumberMask;
	private String accountNumber;

	private String specialInstructions;
	private Dollar lastPaymentAmount;
	private String bankInstructions;
	private String lastPaymentDate;
	private String earliestPaymentSendDate;
	private String earliestPaymentDeliveryDate;
	/**
	 * Starts as an empty PayeeAddress, so getAddress returns an object before any setAddress call.
	 * setAddress replaces it, including with null.
	 */
	private PayeeAddress address = new PayeeAddress();
	private boolean isRepeating;
	private String nextPaymentDate;

	/**
	 * The is* methods match these codes with equalsIgnoreCase, so a product of "auto_loan" still
	 * counts as an auto loan. MERCHANT is used the same way despite lacking the PRODUCT_ prefix.
	 */
	public static final String PRODUCT_AUTO_LOAN = "AUTO_LOAN";
	public static final String PRODUCT_AUTO_LEASE = "AUTO_LEASE";
	public static final String PRODUCT_CREDIT_CARD = "CREDIT_CARD";
	public static final String MERCHANT = "MERCHANT";
	public static final String PRODUCT_BUSINESS_LOAN = "BUSINESS_LOAN";
	public static final String PRODUCT_PERSONAL_LOAN = "PERSONAL_LOAN";
	public static final String PRODUCT_HELOC = "HELOC";
	public static final String PRODUCT_MORTGAGE = "MORTGAGE";

	public int getLeadTime() {
		return leadTime;
	}

	public void setLeadTime(int leadTime) {
		this.leadTime = leadTime;
	}

	public String getAccountNumberMask() {
		return accountNumberMask;
	}

	public void setAccountNumberMask(String accountNumberMask) {
		this.accountNumberMask = accountNumberMask;
	}

	public String getAccountNumber() {
		return accountNumber;
	}

	public void setAccountNumber(String accountNumber) {
		this.accountNumber = accountNumber;
	}

	/**
	 * Alias of getAccountNumberMask; both pairs of accessors read and write accountNumberMask.
	 */
	public String getMaskedAccountNumber() {
		return accountNumberMask;
	}

	public void setMaskedAccountNumber(String accountNumberMask) {
		this.accountNumberMask = accountNumberMask;
	}

	/**
	 * @return The bank instructions.
	 */
	public String getBankInstructions() {
		return bankInstructions;
	}

	/**
	 * @param bankInstructions
	 *            The bank instructions.
	 */
	public void setBankInstructions(String bankInstructions) {
		this.bankInstructions = bankInstructions;
	}

	/**
	 * @return The earliest date when the payment will be delivered, as a String.
	 */
	public String getEarliestPaymentDeliveryDate() {
		return earliestPaymentDeliveryDate;
	}

	/**
	 * The earliest date when the payment will be delivered, as a String.
	 * 
	 * @param earliestPaymentDeliveryDate
	 *            is the date payment will be delivered.
	 */
	public void setEarliestPaymentDeliveryDate(String earliestPaymentDeliveryDate) {
		this.earliestPaymentDeliveryDate = earliestPaymentDeliveryDate;
	}

	/**
	 * The earliest date when the payment will be delivered in Date format.
	 * 
	 * @return The date when the payment will be delivered.
	 */
	public Date getEarliestPaymentDeliveryDateObject() {
		// Parses the stored string through StringUtil.parseDate on every call, so a later
		// setEarliestPaymentDeliveryDate changes the next result; no Date is cached.
		return StringUtil.parseDate(this.earliestPaymentDeliveryDate);
	}

	/**
	 * @return The earliest payment send date as a String. The
	 *         earliest send date is the date when the payment will be sent.
	 */
	public String getEarliestPaymentSendDate() {
		return earliestPaymentSendDate;
	}

	/**
	 * @param earliestPaymentSendDate
	 *            The earliest send date as a String.
	 */
	public void setEarliestPaymentSendDate(String earliestPaymentSendDate) {
		this.earliestPaymentSendDate = earliestPaymentSendDate;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPayeeId() {
		return payeeId;
	}

	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public void setSpecialInstructions(String specialInstructions) {
		this.specialInstructions = specialInstructions;
	}

	public Dollar getLastPaymentAmount() {
		return lastPaymentAmount;
	}

	public void setLastPaymentAmount(Dollar lastPaymentAmount) {
		this.lastPaymentAmount = lastPaymentAmount;
	}

	public String getLastPaymentDate() {
		return lastPaymentDate;
	}

	public void setLastPaymentDate(String lastPaymentDate) {
		this.lastPaymentDate = lastPaymentDate;
	}

	/**
	 * Static accessor that returns serialVersionUID, which is 1 regardless of any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	@Override
	public String toString() {
		// Returns the nickname alone, or null if none was set; the payee name does not appear.
		return nickName;
	}

	public String getLastPaymentDisplayDate() {
		String lastPaymentDate = this.getLastPaymentDate();
		// Null, blank or the literal text "null" all yield "No activity", so a stored value of
		// "null" is not passed on for formatting. Any other value goes to
		// StringUtil.formatDisplayDate unchanged.
		if (StringUtil.isBlank(lastPaymentDate) || lastPaymentDate.equals("null")) {
			return "No activity";
		}
		return StringUtil.formatDisplayDate(lastPaymentDate);
	}

	public String getLastPaymentDisplayAmount() {
		// Shows "--" when no amount is set or its two-decimal plain string is blank, and
		// Dollar.formatted() otherwise. The null check comes first, so the blank test never runs
		// on a null amount.
		return getLastPaymentAmount() == null
			|| StringUtil.isBlank(getLastPaymentAmount().toPlainStringWithTwoDecimals()) ? "--"
			: getLastPaymentAmount().formatted();
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getToken() {
		// Never returns null, because an unset token reads as an empty string.
		if (token != null) {
			return token;
		}
		return "";
	}

	public void setToken(String token) {
		this.token = token;
	}

	public PayeeAddress getAddress() {
		return address;
	}

	public void setAddress(PayeeAddress address) {
		this.address = address;
	}

	public boolean isRepeating() {
		return isRepeating;
	}

	public void setRepeating(boolean isRepeating) {
		this.isRepeating = isRepeating;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public long getFundingAccountOptionId() {
		return fundingAccountOptionId;
	}

	public void setFundingAccountOptionId(long fundingAccountOptionId) {
		this.fundingAccountOptionId = fundingAccountOptionId;
	}

	public String getPayeeLabel() {
		return payeeLabel;
	}

	public void setPayeeLabel(String payeeLabel) {
		this.payeeLabel = payeeLabel;
	}

	/**
	 * With product null, equalsIgnoreCase returns false, so this check and every other product
	 * check answer false for a payee without a product.
	 */
	public boolean isAutoLoan() {
		return PRODUCT_AUTO_LOAN.equalsIgnoreCase(this.product);
	}

	public boolean isAutoLease() {
		return PRODUCT_AUTO_LEASE.equalsIgnoreCase(this.product);
	}

	public boolean isCreditCard() {
		return PRODUCT_CREDIT_CARD.equalsIgnoreCase(this.product);
	}

	public boolean isBusinessLoan() {
		return PRODUCT_BUSINESS_LOAN.equalsIgnoreCase(this.product);
	}

	public boolean isPersonalLoan() {
		return PRODUCT_PERSONAL_LOAN.equalsIgnoreCase(this.product);
	}

	public boolean isHomeEquityLineOfCredit() {
		return PRODUCT_HELOC.equalsIgnoreCase(this.product);
	}

	public boolean isMerchant() {
		return MERCHANT.equalsIgnoreCase(this.product);
	}
	
	public boolean isEligiblePayment() {
		return isEligiblePayment;
	}

	public void setEligiblePayment(boolean isEligiblePayment) {
		this.isEligiblePayment = isEligiblePayment;
	}

	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public boolean isDeletable() {
		return deletable;
	}

	public void setDeletable(boolean deletable) {
		this.deletable = deletable;
	}

	public boolean isMortgage() {
		return PRODUCT_MORTGAGE.equalsIgnoreCase(this.product);
	}
	
	public String getPaymentMemoMsg() {
		return paymentMemoMsg;
	}

	public void setPaymentMemoMsg(String paymentMemoMsg) {
		this.paymentMemoMsg = paymentMemoMsg;
	}
	
	public String getNextPaymentDate() {
		return nextPaymentDate;
	}

	public void setNextPaymentDate(String nextPaymentDate) {
		this.nextPaymentDate = nextPaymentDate;
	}

}
