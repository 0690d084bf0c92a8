/*
 * Holds a parsed reference response for a payment: amount, payee, funding accounts, scheduling
 * dates, frequency options and server messages. Most fields are plain values set directly. sendOn,
 * dueDate, displayDate, earliestDueDate, memo, cutOff and feeWarning can also be derived by
 * parseDetails from the typed timingOptions and messages lists, which must be filled before that
 * method is called for it to have any effect.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.Message;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.domain.Timing;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

public class QuickPayReferenceResponse extends JPResponse implements Serializable {
	/**
	 * fundingAccountId starts at this value, so a fresh instance reports -999 instead of 0 from
	 * getFundingAccountId.
	 */
	public static final int INVALID_OPTION_ID = -999;
	private String id;
	private long token;
	private Amount amount;
	private QuickPayPayee quickPayPayee;
	private long defaultFundingAccountId;
	/**
	 * The selected account id is an int while defaultFundingAccountId is a long, so copying the
	 * default into it needs a narrowing cast.
	 */
	private int fundingAccountId = INVALID_OPTION_ID;
	private List<Account> fundingAccounts;
	private String sendOn;
	private String dueDate;
	private String displayDate;
	private String earliestDueDate;
	private List<String> defaultAvailableDates;
	private String invoiceNumber;
	/**
	 * Backs getMessage and setMessage; parseDetails fills it from a message of type MEMO.
	 */
	private String memo;
	private String cutOff;
	private String feeWarning;
	private String defaultFrequencyOptionId;
	private Recurrence recurrence;
	private String defaultContactId;
	private List<FrequencyOption> frequencyOptions;
	private List<SubFrequencyOption> subFrequencyOptions;
	private List<Timing> timingOptions;
	private List<Message> messages;

	/**
	 * Walks both lists once and matches each entry's type against fixed strings. Unknown types are
	 * ignored, and when a type repeats the later entry overwrites the earlier one; for example two
	 * SEND_ON timings with values x then y leave sendOn as y. A null list is skipped, but a null
	 * entry or a null type throws NullPointerException because equals is called on getType().
	 */
	public void parseDetails() {
		if (timingOptions != null) {
			for (Timing timing : timingOptions) {
				// Matching is exact and case-sensitive, unlike the case-insensitive checks in the
				// recipient parser, so a type of send_on would be ignored.
				if (timing.getType().equals("SEND_ON")) {
					sendOn = timing.getValue();
				} else if (timing.getType().equals("DELIVER_BY")) {
					dueDate = timing.getValue();
				} else if (timing.getType().equals("DISPLAY_DATE")) {
					displayDate = timing.getValue();
				} else if (timing.getType().equals("DEFAULT_EARLIEST_DUE_DATE")) {
					earliestDueDate = timing.getValue();
				}
			}
		}
		// Fields are overwritten only for the types present, so a message list without FEE_WARNING
		// leaves feeWarning as it was.
		if (messages != null) {
			for (Message message : messages) {
				if (message.getType().equals("MEMO")) {
					memo = message.getValue();
				} else if (message.getType().equals("CUT_OFF")) {
					cutOff = message.getValue();
				} else if (message.getType().equals("FEE_WARNING")) {
					feeWarning = message.getValue();
				}
			}
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public long getToken() {
		return token;
	}

	public void setToken(long token) {
		this.token = token;
	}

	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public QuickPayPayee getQuickPayPayee() {
		return quickPayPayee;
	}

	public void setQuickPayPayee(QuickPayPayee quickPayPayee) {
		this.quickPayPayee = quickPayPayee;
	}

	public long getDefaultFundingAccountId() {
		return defaultFundingAccountId;
	}

	public void setDefaultFundingAccountId(long defaultFundingAccountId) {
		this.defaultFundingAccountId = defaultFundingAccountId;
	}

	public List<Account> getFundingAccounts() {
		return fundingAccounts;
	}

	public void setFundingAccounts(List<Account> fundingAccounts) {
		this.fundingAccounts = fundingAccounts;
	}

	public List<String> getDefaultAvailableDates() {
		return defaultAvailableDates;
	}

	public void setDefaultAvailableDates(List<String> defaultAvailableDates) {
		this.defaultAvailableDates = defaultAvailableDates;
	}

	public String getDefaultFrequencyOptionId() {
		return defaultFrequencyOptionId;
	}

	public void setDefaultFrequencyOptionId(String defaultFrequencyOptionId) {
		this.defaultFrequencyOptionId = defaultFrequencyOptionId;
	}

	public String getDefaultContactId() {
		return defaultContactId;
	}

	public void setDefaultContactId(String defaultContactId) {
		this.defaultContactId = defaultContactId;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public List<FrequencyOption> getFrequencyOptions() {
		return frequencyOptions;
	}

	public void setFrequencyOptions(List<FrequencyOption> frequencyOptions) {
		this.frequencyOptions = frequencyOptions;
	}

	public List<SubFrequencyOption> getSubFrequencyOptions() {
		return subFrequencyOptions;
	}

	public void setSubFrequencyOptions(List<SubFrequencyOption> subFrequencyOptions) {
		this.subFrequencyOptions = subFrequencyOptions;
	}

	public String getSendOn() {
		return sendOn;
	}

	public void setSendOn(String sendOn) {
		this.sendOn = sendOn;
	}

	public String getDueDate() {
		return dueDate;
	}

	public void setDueDate(String dueDate) {
		this.dueDate = dueDate;
	}

	public String getDisplayDate() {
		return displayDate;
	}

	public void setDisplayDate(String displayDate) {
		this.displayDate = displayDate;
	}

	public String getEarliestDueDate() {
		return earliestDueDate;
	}

	public void setEarliestDueDate(String earliestDueDate) {
		this.earliestDueDate = earliestDueDate;
	}

	/**
	 * Returns the memo field, the value taken from the MEMO message.
	 */
	public String getMessage() {
		return memo;
	}

	public void setMessage(String message) {
		this.memo = message;
	}

	public String getCutOff() {
		return cutOff;
	}

	public void setCutOff(String cutOff) {
		this.cutOff = cutOff;
	}

	public String getFeeWarning() {
		return feeWarning;
	}

	public void setFeeWarning(String fee) {
		this.feeWarning = fee;
	}

	/**
	 * Returns INVALID_OPTION_ID until a selection is stored.
	 */
	public int getFundingAccountId() {
		return fundingAccountId;
	}

	public void setFundingAccountId(int accountId) {
		this.fundingAccountId = accountId;
	}

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}
}
