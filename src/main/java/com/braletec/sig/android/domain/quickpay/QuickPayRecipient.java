/*
 * Models a payment recipient whose contact methods live in one list of typed, labelled contacts,
 * with a single mobile number cached beside that list. The email helpers read and relabel the
 * EMAIL entries in the list. The phone getters fill the cached number from the first PHONE entry
 * on first use, so reading can change state. convertToQuickPayPayee copies the fields and contacts
 * into a payee, putting non-phone contacts first and the cached phone last.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class QuickPayRecipient implements Serializable {

	/**
	 * The default "0" is also what getId restores when the id is null or empty.
	 */
	private String id = "0";
	private String name;
	private MobilePhoneNumber mobilePhoneNumberObj;
	private String email;
	private ArrayList<QuickPayContact> contacts;
	private String nickName;

	private String status;
	private String recipientId;
	private String token = "0";
	private String universalPayeeId;
	private String universalId;

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * A nickname that StringUtil reports as blank falls back to the name, which may itself be
	 * null.
	 */
	public String getNicknameOrName() {
		return StringUtil.isNotBlank(nickName) ? nickName : name;
	}


	public String getId() {
		// The fallback is written back into the field, so after this call the stored id is "0" as
		// well.
		if(id == null || id.equals(""))
			id = "0";
		return id;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}


	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		// The email field wins only when StringUtil accepts it as an email. Otherwise the first
		// EMAIL contact labelled PRIMARY is used, and the result is null when there is none.
		if (StringUtil.isValidEmail(email)) {
			return email;
		} else {
			for (QuickPayContact contact : getContacts()) {
				if ("EMAIL".equalsIgnoreCase(contact.getContactType())) {
					if ("PRIMARY".equalsIgnoreCase(contact.getLabel())) {
						return contact.getValue();
					}
				}
			}
			return null;
		}
	}

	public void resetDefaultEmailIfNone() {
	    // This only relabels when neither the field nor a PRIMARY contact gives an email. Only the
	    // first EMAIL contact changes, and any others keep their labels.
	    if (StringUtil.isBlank(getEmail()) ) {
	       for (QuickPayContact contact : getContacts()) {
                if ("EMAIL".equalsIgnoreCase(contact.getContactType())) {
                    contact.setLabel( "PRIMARY" );
                    return;
                }
            }
	    }
	}

    /**
     * Sets the email contact matching the given address to PRIMARY
     * and all other email contacts to ADDITIONAL.
     *
     * @param primaryEmail the email address to set to PRIMARY
     */
	public void resetDefaultEmail(String primaryEmail) {
        for (QuickPayContact contact : getContacts()) {
            if ("EMAIL".equalsIgnoreCase(contact.getContactType())) {
                // The match ignores case, and each EMAIL contact needs a non-null value. If
                // nothing matches, every EMAIL contact ends up ADDITIONAL.
                if(contact.getValue().equalsIgnoreCase(primaryEmail)) {
                    contact.setLabel("PRIMARY");
                }
                else {
                    contact.setLabel("ADDITIONAL");
                }
            }
        }
	}

	public List<Email> getRecipientEmails() {

		// A new list is built on each call, so adding to it or removing from it leaves the
		// contacts unchanged; use addEmail and removeEmail instead.
		ArrayList<Email> emails = new ArrayList<Email>();

		for (QuickPayContact contact : getContacts()) {
			if ("EMAIL".equalsIgnoreCase(contact.getContactType())) {
				emails.add(new Email(contact));
			}
		}

		return emails;
	}

	public void addEmail(Email email) {
		QuickPayContact contact = new QuickPayContact(email);
		getContacts().add(contact);
	}

	public String getMobileNumber() {
		if (mobilePhoneNumberObj == null) {
			// The first read fills the cached number from contacts, so later calls and
			// getNumberContactMethods see it.
			if(setMobilePhoneNumberFromContacts())
				return mobilePhoneNumberObj.getMobileNumber();
			else
				return null;
		} else {
			return mobilePhoneNumberObj.getMobileNumber();
		}
	}

	public String getSanitizedMobileNumber() {
		if (mobilePhoneNumberObj == null) {
			if(setMobilePhoneNumberFromContacts())
				return mobilePhoneNumberObj.getSanitizedMobileNumber();
			else
				return null;
		} else {
			return mobilePhoneNumberObj.getSanitizedMobileNumber();
		}
	}

	public void setMobileNumber(String mobilePhoneNumber) {
		if (mobilePhoneNumberObj == null) {
			// A number created here has the id "0" of a new entry and an empty label.
			mobilePhoneNumberObj = new MobilePhoneNumber(mobilePhoneNumber, "0", "");
		} else {
			// An existing number is updated in place and keeps its id and label.
			mobilePhoneNumberObj.setMobileNumber(mobilePhoneNumber);
		}
	}

	/**
	 * Sets local private mobilePhoneNumberObj variable to the first MobilePhoneNumber object
	 * found in the contacts, if any
	 * @return true if mobilePhoneObj is set.
	 */
	public boolean setMobilePhoneNumberFromContacts(){
		// This reads the field directly so that no list is created. A PHONE entry replaces any
		// cached number, and with none the cache is left as it was.
		if(contacts != null) {
			for (QuickPayContact contact : contacts) {
				if (contact.getContactType().equalsIgnoreCase("PHONE")) {
					setMobileNumberObj( new MobilePhoneNumber(contact.getValue(), contact.getId(), contact.getLabel() ) );
					return true;
				}
			}
		}
		return false;
	}

	public void removeEmail(Email email) {
		for (Iterator<QuickPayContact> it = getContacts().iterator(); it.hasNext();) {
			QuickPayContact contact = it.next();
			// This matches on id alone, ignoring case, so a contact of any type with that id is
			// removed. Iterator.remove keeps the loop valid while the list shrinks.
			if (email.getId().equalsIgnoreCase(contact.getId())) {
				it.remove();
			}
		}
	}

	public void clearContacts(){
	    // PHONE contacts stay in the list, so a later getMobileNumber fills the cache again from
	    // them.
	    mobilePhoneNumberObj = null;
	    clearEmails();
	}
	public void clearEmails() {
		// With the field empty and the EMAIL contacts removed, getEmail then returns null.
		email = "";
        for (Iterator<QuickPayContact> it = getContacts().iterator(); it.hasNext();) {
            QuickPayContact contact = it.next();
            if ("EMAIL".equalsIgnoreCase(contact.getContactType()))
                it.remove();
        } 
    }


	public void setMobileNumberObj(MobilePhoneNumber mobilePhoneNumberObj) {
		this.mobilePhoneNumberObj = mobilePhoneNumberObj;
	}

	public MobilePhoneNumber getMobilePhoneNumberObj() {
		return mobilePhoneNumberObj;
	}

	public void setEmails(List<Email> emails) {
		// Emails are appended to the existing contacts, not replaced, and duplicates are not
		// checked.
		for (Email email : emails) {
			addEmail(email);
		}
	}

	public List<Email> getEmails() {
		return getRecipientEmails();
	}

	public int getNumberContactMethods() {
		// This reads the cache without filling it, so a phone only in contacts is not counted
		// until a phone getter runs. For example, a cached phone plus two EMAIL contacts gives 3.
		int numContacts = (mobilePhoneNumberObj == null) ? 0 : 1;
		return numContacts + getRecipientEmails().size();
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return this.status;
	}

	public boolean isStatusActive() {
		// The match is exact and case-sensitive, and a null status gives false.
		return "ACTIVE".equals(getStatus());
	}

	public String getRecipientId() {
		return recipientId;
	}

	public void setRecipientId(String recipientId) {
		this.recipientId = recipientId;
	}

	public String getNickname() {
		return nickName;
	}

	public void setNickname(String nickname) {
		this.nickName = nickname;
	}

	public ArrayList<QuickPayContact> getContacts() {
		// The list is created on first access, and the live list is returned, so callers change
		// the recipient directly.
		if (contacts == null) {
			contacts = new ArrayList<QuickPayContact>();
		}
		return contacts;
	}

	public void setContacts(ArrayList<QuickPayContact> contacts) {
		this.contacts = contacts;
        // The list is kept by reference. The phone is re-derived from it, but a list with no PHONE
        // entry leaves the old cached number in place.
        setMobilePhoneNumberFromContacts();
	}

	public String getUniversalPayeeId() {
		// universalId is only a fallback for reading; convertToQuickPayPayee copies
		// universalPayeeId alone.
		return universalPayeeId == null ? universalId : universalPayeeId;
	}

	public void setUniversalPayeeId(String universalPayeeId) {
		this.universalPayeeId = universalPayeeId;
	}

	public void setUniversalId(String universalId) {
		this.universalId = universalId;
	}

	public QuickPayContact getDefaultContact() {
		if (contacts != null) {
			for (QuickPayContact contact : contacts) {
				if (contact.isDefaultContact()) {
					return contact;
				}
			}
		}
		return null;
	}

	/**
	 * Converts this recipient into a QuickPayPayee.
	 * @return A converted recipient data structure.
	 */
	public QuickPayPayee convertToQuickPayPayee(){


	    // The payee id comes from recipientId, not from the id field.
	    QuickPayPayee payee = new QuickPayPayee();
		payee.setId(recipientId);
		payee.setName(name);
		payee.setNickname(nickName);
		payee.setStatus(status);
		payee.setUniversalId(universalPayeeId);
        payee.setToken(token);

		QuickPayPayeeContact contact;
		boolean hasDefaultContact = false;
		ArrayList<QuickPayPayeeContact> payeeContacts = new ArrayList<QuickPayPayeeContact>();
		// The contacts field is read directly, so it must have been set before this call.
		for (QuickPayContact qPcontact : contacts){
			if(qPcontact.getContactType().equalsIgnoreCase("PHONE")){
				// This changes the recipient itself: a PHONE contact fills mobilePhoneNumberObj
				// only when it is unset, so the first one wins and at most one phone is emitted
				// below.
				if(mobilePhoneNumberObj == null)
					setMobileNumberObj( new MobilePhoneNumber(qPcontact.getValue(), qPcontact.getId(), qPcontact.getLabel() ) );
			}
			else{
				contact = new QuickPayPayeeContact();
				// Ids must be decimal integers or parseInt throws NumberFormatException. Labels
				// must be non-null for the check below.
				contact.setId(Integer.parseInt(qPcontact.getId()));
				contact.setType(qPcontact.getContactType());
				if(qPcontact.getLabel().equalsIgnoreCase("PRIMARY")){
					hasDefaultContact = true;
					contact.setDefaultContact(true);
				}
				contact.setData(qPcontact.getValue());
				payeeContacts.add(contact);
			}
		}
		// A number made by setMobileNumber has id "0", which becomes contact id 0. The phone is
		// the default only when no non-phone contact was PRIMARY: an email labelled PRIMARY keeps
		// the default, while an email labelled ADDITIONAL leaves it to the phone.
		if(mobilePhoneNumberObj != null){
			QuickPayPayeeContact smsContact = new QuickPayPayeeContact();
			smsContact.setId(Integer.parseInt(mobilePhoneNumberObj.getId()));
			smsContact.setType("PHONE");
			smsContact.setData(mobilePhoneNumberObj.getMobileNumber());
			if(!hasDefaultContact)
				smsContact.setDefaultContact(true);
			payeeContacts.add(smsContact);
		}
		payee.setContacts(payeeContacts);

		return payee;
	}

}
