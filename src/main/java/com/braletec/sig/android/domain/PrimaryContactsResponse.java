/*
 * JPResponse subtype that carries a single PrimaryContacts object, which stays null until
 * setPrimaryContacts is called.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;

public class PrimaryContactsResponse extends JPResponse
{
	private PrimaryContacts primaryContacts;

	public PrimaryContacts getPrimaryContacts() 
	{
		return this.primaryContacts;
	}

	public void setPrimaryContacts(PrimaryContacts primaryContacts) 
	{
		this.primaryContacts = primaryContacts;
	}	
}
