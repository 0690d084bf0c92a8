/*
 * Model of a wallet funding account read from JSON, where isDefault maps to the primary flag and
 * custSvcPhone to the service phone. Visibility is one stored flag that isHidden/setIsHidden and
 * isShown/setIsShown read and write from opposite sides. Eligibility, message-only and message
 * fields together decide hasAlertMessage. Two static helpers scan an array for the first primary
 * account or for an account with a given id.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WalletFundingAccount implements Serializable {
    private String id;
    private String name;
    private String mask;
    private String token;
    @SerializedName(value = "isDefault")
    private boolean isPrimary;
    private boolean isHidden;
    private String message;
    private boolean isForMessageOnly;
    private boolean isNew;
    private boolean isEligible;
    private boolean showHideDisabled;
    @SerializedName(value = "custSvcPhone")
    private String customerServicePhone;
    private WalletAddress[] addresses;

    /**
     * Builds a shown account; every field not passed in keeps its Java default, so eligibility and
     * the other flags start as false.
     */
    public WalletFundingAccount(String id, String name, String mask, String token, boolean isPrimary) {
        this.id = id;
        this.name = name;
        this.mask = mask;
        this.token = token;
        this.isPrimary = isPrimary;
        this.isHidden = false;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public void setCustomerServicePhone(String customerServicePhone) {
        this.customerServicePhone = customerServicePhone;
    }

    public WalletAddress[] getAddresses() {
        return addresses;
    }

    public void setAddresses(WalletAddress[] addresses) {
        this.addresses = addresses;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setIsHidden(boolean isHidden) {
        this.isHidden = isHidden;
    }

    /**
     * Inverts the same flag as isHidden; there is no separate "shown" state.
     */
    public boolean isShown() {
        return !isHidden;
    }

    /**
     * Writes the hidden flag inverted, so setIsShown(true) has the same effect as
     * setIsHidden(false).
     */
    public void setIsShown(boolean isShown) {
        this.isHidden = !isShown;
    }

    public boolean isEligible() {
        return isEligible;
    }

    public void setEligible(boolean isEligible) {
        this.isEligible = isEligible;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public boolean isPrimary() {
        return isPrimary;
    }

    public void setPrimary(boolean isPrimary) {
        this.isPrimary = isPrimary;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Checks only for null, so an empty message still counts.
     */
    public boolean hasMessage() {
        return message != null;
    }
    
    /**
     * True only when the account is ineligible, is not message-only, and has a message; an
     * eligible account with a message gives false.
     */
    public boolean hasAlertMessage() {
        return !isEligible && !isForMessageOnly && getMessage() != null;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isForMessageOnly() {
        return isForMessageOnly;
    }

    public void setIsForMessageOnly(boolean isForMessageOnly) {
        this.isForMessageOnly = isForMessageOnly;
    }

    public boolean isShowHideDisabled() {
        return showHideDisabled;
    }

    public void setShowHideDisabled(boolean showHideDisabled) {
        this.showHideDisabled = showHideDisabled;
    }

    /**
     * Returns the first primary account in array order, or null when none is primary. The array
     * and its elements must be non-null.
     */
    public static WalletFundingAccount findPrimaryCard(WalletFundingAccount[] accounts) {
        for (WalletFundingAccount account : accounts) {
            if (account.isPrimary())
                return account;
        }
        return null;
    }

    public static WalletFundingAccount findAccount(WalletFundingAccount[] accounts, String id) {
        // A null id returns null at once, without scanning.
        if (id == null)
            return null;
        for (WalletFundingAccount account : accounts) {
            // Accounts with a null id are skipped; the first exact id match wins.
            if (account.getId() != null && account.getId().equals(id))
                return account;
        }
        return null;
    }
}
