/*
 * Mutable Serializable holder for one user's contact details: a user id, a phone number, an email
 * with its contact id, and a flag marking a requested phone update. Setters store values as given
 * with no checks, so any string may be null.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class PrimaryContacts implements Serializable 
{
    private String userId;
    private String phoneNumber;
    private String email;
    private String emailContactId;
    /**
     * A primitive, so it reads false until set rather than null; its accessors are named
     * isPhoneUpdateRequested and setPhoneUpdateRequested.
     */
    private boolean isPhoneUpdateRequested;
	
	public String getEmailContactId() 
	{
		return this.emailContactId;
	}
	public void setEmailContactId(String emailContactId) 
	{
		this.emailContactId = emailContactId;
	}
	public String getEmail() 
	{
		return this.email;
	}
	public void setEmail(String email) 
	{
		this.email = email;
	}
	public boolean isPhoneUpdateRequested() 
	{
		return this.isPhoneUpdateRequested;
	}
	public void setPhoneUpdateRequested(boolean isPhoneUpdateRequested)
	{
		this.isPhoneUpdateRequested = isPhoneUpdateRequested;
	}
	public String getUserId() 
	{
		return this.userId;
	}
	public void setUserId(String userId) 
	{
		this.userId = userId;
	}
	public String getPhoneNumber() 
	{
		return this.phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) 
	{
		this.phoneNumber = phoneNumber;
	}
	
}
