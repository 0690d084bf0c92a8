/*
 * Holds the parsed result of the enrollment and settings option calls: selectable accounts, a
 * token, email and mobile contacts, a list of email options and a service agreement. Both
 * QuickPayEnrollmentService and QuickPaySettingsService fill it through executeAndParse.
 */
package com.braletec.sig.android.service.quickpay;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.ContactAccount;
import com.braletec.sig.android.domain.quickpay.QuickPayServiceAgreement;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QuickPayOptionsResponse extends JPResponse implements Serializable {

	private List<ContactAccount> accounts;
	private String token;
	private List<Contact> emails;
	private Contact mobile;
	/**
	 * Unlike the other list fields, this one starts as an empty list rather than null, so it stays
	 * non-null unless a setter passes null.
	 */
	private List<Contact> emailOptionsList = new ArrayList<Contact>();
	private QuickPayServiceAgreement agreement;

	public List<ContactAccount> getAccounts() {
		return accounts;
	}

	public void setAccounts(List<ContactAccount> accounts) {
		this.accounts = accounts;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public List<Contact> getEmails() {
		return emails;
	}

	public void setEmails(List<Contact> emails) {
		this.emails = emails;
	}

	public Contact getMobile() {
		return mobile;
	}

	public void setMobile(Contact mobile) {
		this.mobile = mobile;
	}

	/**
	 * Lists only accounts, token, emails and mobile; emailOptionsList and agreement are left out
	 * of the text.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("QuickPayEnrollmentOptionsResponse [");
		sb.append("accounts = ").append(accounts);
		sb.append(", token = ").append(token);
		sb.append(", emails = ").append(emails);
		sb.append(", mobile = ").append(mobile);
		sb.append("]");
		return sb.toString();
	}

	public List<Contact> getEmailOptionsList() {
		return emailOptionsList;
	}

	public void setEmailOptionsList(List<Contact> emailOptionsList) {
		this.emailOptionsList = emailOptionsList;
	}

	/**
	 * Counts only emailOptionsList, not emails or mobile, and returns 0 when that list has been
	 * set to null.
	 */
	public int getTotalContacts() {
		if(emailOptionsList != null) {
			return emailOptionsList.size();
		}
		return 0;
	}

	public QuickPayServiceAgreement getAgreement() {
		return agreement;
	}

	public void setAgreement(QuickPayServiceAgreement agreement) {
		this.agreement = agreement;
	}
}
