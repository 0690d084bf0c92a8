/*
 * Stores one phone book contact with its email and phone lists. Both lists pass through
 * deduplicateByValue in their setters, so each list stored by a setter has at most one entry per
 * value.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class PhoneBookContact implements Serializable {
	private static final long serialVersionUID = 1L;

	private int contactId;
	private String displayName;
	private List<RecipientContact> emailAddresses = new ArrayList<RecipientContact>();
	private List<RecipientContact> phoneNumbers = new ArrayList<RecipientContact>();

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public List<RecipientContact> getEmailAddresses() {
		return emailAddresses;
	}

	public void setEmailAddresses(List<RecipientContact> emailAddresses) {
		this.emailAddresses = deduplicateByValue(emailAddresses);
	}

	public List<RecipientContact> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void setPhoneNumbers(List<RecipientContact> phoneNumbers) {
		this.phoneNumbers = deduplicateByValue(phoneNumbers);
	}

	/**
	 * Keys a Hashtable by getValue, so a later contact replaces an earlier one with the same
	 * value: [a@x first, b@y, a@x second] becomes two entries holding the second a@x. Result order
	 * follows the Hashtable, not the input; a null list, null element or null value throws
	 * NullPointerException.
	 */
	private static ArrayList deduplicateByValue(List contacts) {
		Map dedupedContactsByValue = new Hashtable<>();
		for (RecipientContact contact : (List<RecipientContact>) contacts) {
			dedupedContactsByValue.put(contact.getValue(), contact);
		}
		return new ArrayList(dedupedContactsByValue.values());
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public boolean hasEmailAddresses() {
		return emailAddresses != null && emailAddresses.size() > 0;
	}

	public boolean hasPhoneNumbers() {
		return phoneNumbers != null && phoneNumbers.size() > 0;
	}
}
