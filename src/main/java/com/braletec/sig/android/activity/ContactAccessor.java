/*
 * Declares the contact operations the screens use: picking, reading one contact, labelling phone
 * types, building insert and edit intents, and finding a contact by name. getInstance hands out
 * one shared ContactAccessorNewApi.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;

import com.braletec.sig.android.activity.quickpay.ContactsActivity;
import com.braletec.sig.android.domain.Advisor;
import com.braletec.sig.android.domain.PhoneBookContact;

/**
 * Abstraction for accessing contacts
 */
public abstract class ContactAccessor
{
    public abstract Intent getPickContactIntent();

    public abstract PhoneBookContact getContact(ContactsActivity activity, long contactId);

    public abstract String getPhoneTypeLabel(ContactPhoneNumbersActivity activity);

    public abstract Intent getInsertContactIntent(Advisor advisor, String accountNumber);

    public abstract boolean hasContact(TeamInfoActivity activity, String name);

    public abstract Intent getEditContactIntent(Advisor advisor, String accountNumber);

    private static ContactAccessorNewApi instance;

    /**
     * Returns the shared ContactAccessorNewApi instance, creating it on first use
     *
     * @return instance of ContactAccessor
     */
    public static ContactAccessorNewApi getInstance()
    {
        // Created on the first call and reused afterwards, so every caller shares the
        // foundContactUri that hasContact records.
        if (instance == null)
        {
            instance = new ContactAccessorNewApi();
        }

        return instance;
    }
}
