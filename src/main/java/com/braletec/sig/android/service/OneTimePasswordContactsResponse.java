/*
 * Carries the one-time-password contact choices parsed by OneTimePasswordService.getContacts,
 * alongside the error state inherited from JPResponse.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.OneTimePasswordContact;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holder for gathering information related to OTP.
 */
public class OneTimePasswordContactsResponse extends JPResponse implements Serializable {
    private static final long serialVersionUID = 1L;
    
    /**
     * Stays null when the server reply had no contacts array.
     */
    ArrayList<OneTimePasswordContact> contacts;

    public ArrayList<OneTimePasswordContact> getContacts() {
        return contacts;
    }

    public void setContacts(ArrayList<OneTimePasswordContact> contacts) {
        this.contacts = contacts;
    }
}
