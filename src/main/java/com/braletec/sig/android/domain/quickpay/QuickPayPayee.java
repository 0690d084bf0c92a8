/*
 * Recipient model whose contact list feeds several lookups: the default contact, a contact by
 * numeric id, the first phone number and all emails. convertToQuickPayRecipient maps it to a
 * QuickPayRecipient, turning each contact into a QuickPayContact with a PHONE or EMAIL type and an
 * SMS, PRIMARY or ADDITIONAL label. All of these loop over contacts directly, so the list must be
 * set before any of them is called.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Model for quick pay recipient information
 */
public class QuickPayPayee implements Serializable {

    /**
	 * recipient ID
	 */
	private String id;
	
	/**
	 * name of the recipient, part of recipient identification
	 */
	private String name;
	
	/**
	 * nickname of the recipient, part of recipient identification
	 */
	private String nickname;
	
	/**
	 * universalID
	 */
	private String universalId;
	
	/**
	 * token
	 */
	private String token;
	
	/**
	 * status of the recipient
	 */
	private String status;
	
	/**
	 * a list of assigned/assoc contacts, which are emails or phone numbers
	 */
	private List<QuickPayPayeeContact> contacts;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUniversalId() {
		return universalId;
	}

	public void setUniversalId(String universalId) {
		this.universalId = universalId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public List<QuickPayPayeeContact> getContacts() {
		return contacts;
	}

	/**
	 * Accepts only ArrayList, even though the field and the getter use List.
	 */
	public void setContacts(ArrayList<QuickPayPayeeContact> contacts) {
		this.contacts = contacts;
	}
	
    /**
     * Returns the first contact flagged as default, or null when none is.
     */
    public QuickPayPayeeContact getDefaultContact() {
    	for(QuickPayPayeeContact c: contacts){
    		if(c.isDefaultContact()){
    			return c;
    		}
    	}
        return null;
    }
    
	public QuickPayPayeeContact getPayeeContact(String id) {
        
		// A blank id short-circuits to null before any parsing.
		if (StringUtil.isBlank(id))
			return null;
		
        try {
            // Parses the id and compares it numerically with each contact id, so "12" finds
            // contact 12. A non-numeric id such as "abc" throws NumberFormatException, which is
            // caught, so the method returns null.
            int payeeId = Integer.parseInt(id);
        	for(QuickPayPayeeContact c: contacts){
        		if(c.getId() == payeeId){
        			return c;
        		}
        	}
        } catch (NumberFormatException ignore){
            //ignore integer parsing error, will return null
        }
        	
        return null;
    }
	
	public String getPhone() {
    	for(QuickPayPayeeContact c: contacts){
    		// Type matching ignores case and the first phone contact wins; an empty string rather
    		// than null means there is no phone.
    		if("PHONE".equalsIgnoreCase(c.getType())){
                return c.getData();
    		}
    	}
    	return "";
    }
	
	public List<Email> getEmails(){
		List<Email> emails = new ArrayList<Email>();
		for(QuickPayPayeeContact c: contacts){
			if("EMAIL".equalsIgnoreCase(c.getType())){
				// Each email keeps its contact's data, default flag and id converted to a string;
				// a payee without email contacts yields an empty list.
				emails.add(new Email(c.getData(), c.isDefaultContact(), String.valueOf(c.getId())));
			}
		}
		return emails;
	}
	
    public QuickPayRecipient convertToQuickPayRecipient(){
        QuickPayRecipient recipient = new QuickPayRecipient();
        // Copies id, name, nickname, universal id and token; status is not carried over.
        recipient.setRecipientId(id);

        // for contacts
        String label;
        recipient.setName(name);
        recipient.setNickname(nickname);
        recipient.setUniversalId(universalId);
        recipient.setToken(token);

        ArrayList<QuickPayContact> contactList = new ArrayList<QuickPayContact>();
        for (QuickPayPayeeContact contact : contacts)
        {
            QuickPayContact tmpContact = new QuickPayContact();
            tmpContact.setId(String.valueOf(contact.getId()));

            // Only a PHONE type, in any case, becomes a phone contact; every other type is mapped
            // to EMAIL. getType must not return null here because equalsIgnoreCase is called on
            // it.
            if (contact.getType().equalsIgnoreCase("PHONE"))
            {
                tmpContact.setContactType("PHONE");
                label = "SMS";
            }
            else
            {
                tmpContact.setContactType("EMAIL");
                // Email labels follow the default flag, the same rule the QuickPayContact(Email)
                // constructor uses, while the new contact's own defaultContact flag stays false.
                label = contact.isDefaultContact() ? "PRIMARY" : "ADDITIONAL";
            }

            tmpContact.setLabel(label);
            tmpContact.setValue(contact.getData());

            contactList.add(tmpContact);
        }
        recipient.setContacts(contactList);

        return recipient;
    }
}
