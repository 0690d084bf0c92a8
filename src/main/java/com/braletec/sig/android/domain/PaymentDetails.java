/*
 * Carries the details of one payment, including its repeating-series settings, as mutable fields
 * set and read by callers. Every method except getLockAmountsMap is a plain getter or setter;
 * getLockAmountsMap derives a value by turning the lockOptionIds list into a map from lock id to
 * lock amount. advanceOptionId starts at INVALID_OPTION_ID, so a fresh instance reports that
 * marker until a real id is set.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentDetails implements Serializable {
	
	/**
	 * Marker text for an option id with no real value; it is the starting value of
	 * advanceOptionId, so callers can compare against it to tell whether another id has been
	 * stored.
	 */
	public static final String INVALID_OPTION_ID = "-999";
	
	private String paidFrom;
	private String payOn;
	private String paymentId;
	private String confirmationNumber;
	private String payeeId;
	private String payeeLabel;
	private String token;
	private Dollar amount;
	private String status;
	private String optionId;
	private Dollar otherFee;
	private Dollar lateFee;
	private Dollar additionalEscrowAmount;
	private Dollar additionalPrincipalAmount;
	private Dollar additionalInterestAmount;
	private boolean cancellable;
	private boolean updatable;
	private String dueDate;
	private String memo;
	private String fundingAccountId;
	/**
	 * Starts at INVALID_OPTION_ID instead of null, unlike the other String fields, so
	 * getAdvanceOptionId returns the marker on a new object.
	 */
	private String advanceOptionId = INVALID_OPTION_ID;
	private Dollar advancePaymentAmount;
	private String frequency;
	/**
	 * The boolean fields isRepeating and isOpenEnded are read through isRepeating() and
	 * isOpenEnded() and written through setRepeating and setOpenEnded, without the is prefix.
	 */
	private boolean isRepeating;
	/**
	 * repeatingModelId and repeatingModelToken are stored separately from paymentId and token; no
	 * method here ties the series values to the single-payment ones.
	 */
	private String repeatingModelId;
	private String repeatingModelToken;
	private String processDate;
	private String nextPayment;
	/**
	 * Series-level cancel and update flags are separate fields from cancellable and updatable, so
	 * each pair must be set on its own.
	 */
	private boolean repeatingSeriesCancelable;
	private boolean repeatingSeriesUpdatable;
	private String duration;
	private boolean isOpenEnded;
	/**
	 * List of RateLock entries read by getLockAmountsMap, so it must be set before that call.
	 */
	private List<RateLock> lockOptionIds;
	/**
	 * A long with default 0, so an unset count reads as zero rather than as absent.
	 */
	private long remainingPayments;
	private Dollar totalPaymentAmount;
	
	public String getRepeatingModelId() {
		return repeatingModelId;
	}

	public void setRepeatingModelId(String repeatingModelId) {
		this.repeatingModelId = repeatingModelId;
	}

	public String getRepeatingModelToken() {
		return repeatingModelToken;
	}

	public void setRepeatingModelToken(String repeatingModelToken) {
		this.repeatingModelToken = repeatingModelToken;
	}

	public boolean isRepeating() {
		return isRepeating;
	}

	public void setRepeating(boolean isRepeating) {
		this.isRepeating = isRepeating;
	}

	public String getPayeeId() {
		return payeeId;
	}
	
	public void setPayeeId(String payeeId) {
		this.payeeId = payeeId;
	}
	
	public String getPayeeLabel() {
		return payeeLabel;
	}
	
	public void setPayeeLabel(String payeeLabel) {
		this.payeeLabel = payeeLabel;
	}

	public Dollar getTotalPaymentAmount() {
		return totalPaymentAmount;
	}

	public void setTotalPaymentAmount(Dollar totalPaymentAmount) {
		this.totalPaymentAmount = totalPaymentAmount;
	}

	public Dollar getAmount() {
		return amount;
	}

	public void setAmount(Dollar amount) {
		this.amount = amount;
	}
	
	public Dollar getAdditionalInterestAmount() {
		return additionalInterestAmount;
	}

	public void setAdditionalInterestAmount(Dollar additionalInterestAmount) {
		this.additionalInterestAmount = additionalInterestAmount;
	}

	public Dollar getAdditionalPrincipalAmount() {
		return additionalPrincipalAmount;
	}

	public void setAdditionalPrincipalAmount(Dollar additionalPrincipalAmount) {
		this.additionalPrincipalAmount = additionalPrincipalAmount;
	}

	public Dollar getLateFee() {
		return lateFee;
	}

	public void setLateFee(Dollar lateFee) {
		this.lateFee = lateFee;
	}

	public Dollar getOtherFee() {
		return otherFee;
	}

	/**
	 * The plural parameter lands in the singular field otherFee, which getOtherFee returns.
	 */
	public void setOtherFee(Dollar otherFees) {
		this.otherFee = otherFees;
	}

	public Dollar getAdditionalEscrowAmount() {
		return additionalEscrowAmount;
	}

	public void setAdditionalEscrowAmount(Dollar additionalEscrowAmount) {
		this.additionalEscrowAmount = additionalEscrowAmount;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPaidFrom() {
		return paidFrom;
	}

	public void setPaidFrom(String paidFrom) {
		this.paidFrom = paidFrom;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getProcessDate() {
		return processDate;
	}

	public void setProcessDate(String processDate) {
		this.processDate = processDate;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isCancellable() {
		return cancellable;
	}

	public void setCancellable(boolean cancellable) {
		this.cancellable = cancellable;
	}
	
	public boolean isUpdatable() {
		return updatable;
	}

	public void setUpdatable(boolean updatable) {
		this.updatable = updatable;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public String getPayOn() {
		return payOn;
	}

	public void setPayOn(String payOn) {
		this.payOn = payOn;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public boolean isOpenEnded() {
		return isOpenEnded;
	}

	public void setOpenEnded(boolean isOpenEnded) {
		this.isOpenEnded = isOpenEnded;
	}

	public String getNextPayment() {
		return nextPayment;
	}

	public void setNextPayment(String nextPayment) {
		this.nextPayment = nextPayment;
	}

	public boolean isRepeatingSeriesCancelable() {
		return repeatingSeriesCancelable;
	}

	public void setRepeatingSeriesCancelable(boolean repeatingSeriesCancelable) {
		this.repeatingSeriesCancelable = repeatingSeriesCancelable;
	}

	public boolean isRepeatingSeriesUpdatable() {
		return repeatingSeriesUpdatable;
	}

	public void setRepeatingSeriesUpdatable(boolean repeatingSeriesUpdatable) {
		this.repeatingSeriesUpdatable = repeatingSeriesUpdatable;
	}

	public String getOptionId() {
		return optionId;
	}

	public void setOptionId(String optionId) {
		this.optionId = optionId;
	}

	public String getFundingAccountId() {
		return fundingAccountId;
	}

	public void setFundingAccountId(String fundingAccountId) {
		this.fundingAccountId = fundingAccountId;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public void setPaymentId(String paymentId) {
		this.paymentId = paymentId;
	}

	public String getAdvanceOptionId() {
		return advanceOptionId;
	}

	public void setAdvanceOptionId(String advanceOptionId) {
		this.advanceOptionId = advanceOptionId;
	}

	public Dollar getAdvancePaymentAmount() {
		return advancePaymentAmount;
	}

	public void setAdvancePaymentAmount(Dollar advancePaymentAmount) {
		this.advancePaymentAmount = advancePaymentAmount;
	}

	public String getConfirmationNumber() {
		return confirmationNumber;
	}

	public void setConfirmationNumber(String confirmationNumber) {
		this.confirmationNumber = confirmationNumber;
	}
	
	public long getRemainingPayments() {
		return remainingPayments;
	}

	public void setRemainingPayments(long remainingPayments) {
		this.remainingPayments = remainingPayments;
	}

	public List<RateLock> getLockOptionIds() {
		return lockOptionIds;
	}

	public void setLockOptionIds(List<RateLock> lockOptionIds) {
		this.lockOptionIds = lockOptionIds;
	}

	/**
	 * Builds a new HashMap on each call, keyed by each lock's getLockId with its getLockAmount as
	 * the value; changing the returned map leaves lockOptionIds alone. With locks (id 7, amount
	 * 100.00) and (id 9, amount 25.00) the result is {7=100.00, 9=25.00}. If two locks share an id
	 * the later one wins, so (7, 100.00) then (7, 25.00) gives {7=25.00}. An empty list gives an
	 * empty map, and a null list makes size() throw NullPointerException.
	 */
	public Map<Long, BigDecimal> getLockAmountsMap() {
		HashMap<Long, BigDecimal> map = new HashMap<Long, BigDecimal>();
		int len = lockOptionIds.size();
		for (int i = 0; i < len; i++) {
			// Entries are read in list order, which is what makes a later duplicate id overwrite
			// an earlier one.
			RateLock lock = lockOptionIds.get(i);
			map.put(lock.getLockId(), lock.getLockAmount());

		}
		return map;
	}

}
