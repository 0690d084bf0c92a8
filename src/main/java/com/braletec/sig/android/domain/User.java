/*
 * Holds a signed-in user's id, prefix and one-time-password contacts, along with two account-state
 * flags that start as false. toString returns the user id, so a user whose id was never set prints
 * as null.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

    private String userId;
    private String prefix;
    private List<OneTimePasswordContact> contacts;
    private boolean isHardTokenUser = false;
    private boolean isLockedOrExpired = false;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public List<OneTimePasswordContact> getContacts() {
        return contacts;
    }

    public void setContacts(List<OneTimePasswordContact> contacts) {
        this.contacts = contacts;
    }

    /**
     * Returns the raw id, so an unset id makes toString return null.
     */
    @Override
    public String toString() {
        return getUserId();
    }

    public boolean isHardTokenUser() {
        return isHardTokenUser;
    }

    public void setHardTokenUser(boolean isHardTokenUser) {
        this.isHardTokenUser = isHardTokenUser;
    }

    public boolean isLockedOrExpired() {
        return isLockedOrExpired;
    }

    public void setLockedOrExpired(boolean isLockedOrExpired) {
        this.isLockedOrExpired = isLockedOrExpired;
    }

}
