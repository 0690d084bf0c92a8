/*
 * Holds the gateway's reference data for editing a transfer and adds lookups over it. Typed
 * entries in the messages and timingOptions lists are found by their type string, so callers can
 * read a memo or a named date without walking the lists. The first entry of a given type wins, and
 * a missing list or type gives null. isRepeating reads the recurrence to tell a one-time transfer
 * from a repeating one.
 */
package com.braletec.sig.android.service.transfer;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.Message;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.domain.Timing;
import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class TransferEditReferenceResponse extends JPResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private Amount amount;
	private List<String> defaultAvailableDates;
	private String defaultFundingAccountId;
	/**
	 * When Gson reads or writes this object, the JSON key externalXferMessage maps to this field.
	 */
	@SerializedName(value="externalXferMessage")
	private String externalTransferMessage;
	private List<FrequencyOption> frequencyOptions;
	private List<Account> fundingAccounts;
	private String id;
	private List<Message> messages;
	private Recurrence recurrence;
	private List<SubFrequencyOption> subFrequencyOptions;
	private List<Timing> timingOptions;
	private Account toAccount;
	private String token;
	private String cutOffMessage;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Amount getAmount() {
		return amount;
	}

	public void setAmount(Amount amount) {
		this.amount = amount;
	}

	public Account getToAccount() {
		return toAccount;
	}

	public void setToAccount(Account toAccount) {
		this.toAccount = toAccount;
	}

	public String getDefaultFundingAccountId() {
		return defaultFundingAccountId;
	}

	public void setDefaultFundingAccountId(String  defaultFundingAccountId) {
		this.defaultFundingAccountId = defaultFundingAccountId;
	}

	public List<Account> getFundingAccounts() {
		return fundingAccounts;
	}

	public void setFundingAccounts(List<Account> fundingAccounts) {
		this.fundingAccounts = fundingAccounts;
	}

	public List<Message> getMessages() {
		return messages;
	}

	public void setMessages(List<Message> messages) {
		this.messages = messages;
	}

	public List<String> getDefaultAvailableDates() {
		return defaultAvailableDates;
	}

	public void setDefaultAvailableDates(List<String> defaultAvailableDates) {
		this.defaultAvailableDates = defaultAvailableDates;
	}

	public Recurrence getRecurrence() {
		return recurrence;
	}

	public void setRecurrence(Recurrence recurrence) {
		this.recurrence = recurrence;
	}

	public List<SubFrequencyOption> getSubFrequencyOptions() {
		return subFrequencyOptions;
	}

	public void setSubFrequencyOptions(List<SubFrequencyOption> subFrequencyOptions) {
		this.subFrequencyOptions = subFrequencyOptions;
	}

	public List<Timing> getTimingOptions() {
		return timingOptions;
	}

	public void setTimingOptions(List<Timing> timingOptions) {
		this.timingOptions = timingOptions;
	}

	public List<FrequencyOption> getFrequencyOptions() {
		return frequencyOptions;
	}

	public void setFrequencyOptions(List<FrequencyOption> frequencyOptions) {
		this.frequencyOptions = frequencyOptions;
	}

	/**
	 * Returns the value of the first message whose type is exactly MEMO, with case counting. It
	 * returns null when there is no list or no such message. A message with a null type throws
	 * NullPointerException.
	 */
	public String getMemo() {

		Message message;
		String messageType;

		if (messages != null) {
			Iterator<Message> iterator = this.messages.iterator();
			while (iterator.hasNext()) {
				messageType = (message = iterator.next()).getType();
				if (messageType.equals("MEMO")) {
					return message.getValue();
				}
			}
		}
		return null;

	}

	/**
	 * The transfer repeats when either the frequency label or the frequency is present and not
	 * ONE_TIME, ignoring case. For example, a null label with the frequency "MONTHLY" gives true.
	 * Both set to "one_time" gives false, and so does a null recurrence.
	 */
	public boolean isRepeating() {

		if (recurrence != null) {
			if ((recurrence.getFrequencyLabel() != null) && !recurrence.getFrequencyLabel().equalsIgnoreCase("ONE_TIME")) {
				return true;
			}
			if ((recurrence.getFrequency() != null) && !recurrence.getFrequency().equalsIgnoreCase("ONE_TIME")) {
				return true;
			}

		}
		return false;
	}

	/**
	 * This and the date getters below each return the value of the first timing option with the
	 * given type code, or null.
	 */
	public String getEarliestProcessDate() {
		return findTimingValue("EARLIEST_PROCESS");
	}

	public String getEarliestDeliveryDate() {
		return findTimingValue("EARLIEST_DUE_DATE");
	}

	/**
	 * Only the first DELIVER_BY entry changes, in place. With no list or no such entry nothing
	 * changes and no entry is added.
	 */
	public void setDeliveryByDate(String newDeliveryByDate) {

		Timing timingValue;
		String timingType;

		if (timingOptions != null) {
			Iterator<Timing> iterator = this.timingOptions.iterator();
			while (iterator.hasNext()) {
				timingType = (timingValue = iterator.next()).getType();
				if (timingType.equals("DELIVER_BY")) {
					timingValue.setValue(newDeliveryByDate);
					break;
				}
			}
		}
	}

	public String getDeliveryByDate() {
		return findTimingValue("DELIVER_BY");
	}

	public String getSendOnDate() {
		return findTimingValue("SEND_ON");
	}

	public String getNextPayment() {
		return findTimingValue("NEXT_PAYMENT");
	}
	/**
	 * Has the same effect as setTimingOptions: it replaces the list reference.
	 */
	public void setTiming(List<Timing> timeOptions) {
		timingOptions = timeOptions;
	}

	/**
	 * Compares each option's type exactly, with case counting. An option with a null type throws
	 * NullPointerException.
	 */
	private String findTimingValue(String value) {
		Timing timings;
		String type;

		if (timingOptions != null) {
			Iterator<Timing> iterator = this.timingOptions.iterator();
			while (iterator.hasNext()) {
				type = (timings = iterator.next()).getType();
				if (type.equals(value)) {
					return timings.getValue();
				}
			}
		}
		return null;
	}

	public String getExternalTransferMessage() {
		return externalTransferMessage;
	}

	public void setExternalTransferMessage(String externalTransferMessage) {
		this.externalTransferMessage = externalTransferMessage;
	}

	public String getCutOffMessage() {
		return cutOffMessage;
	}

	public void setCutOffMessage(String cutOffMessage) {
		this.cutOffMessage = cutOffMessage;
	}
}
