/*
 * Describes an account that can fund a payment: nickname, label, numeric id, mask, available
 * balance as a Dollar, a cut-off message, flags for default and external accounts, and a Long
 * option id. Values are stored exactly as given, and getNicknameAndMask joins nickname and mask
 * into one display string.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;

public class FundingAccount implements Serializable {

    private static final long serialVersionUID = 1L;

    private String nickname;
    private String displayLabel;
    private int accountId;
    private String mask;
    private Dollar availableBalance;
    private String cutOffMessage;
    private boolean isDefaultAccount;
    private boolean external;
    /**
     * Boxed, so it stays null until setOptionId is called, unlike accountId, which defaults to 0.
     */
    private Long optionId;

    public Long getOptionId() {
        return optionId;
    }

    public void setOptionId(Long optionId) {
        this.optionId = optionId;
    }

    public Dollar getAvailableBalance() {
        return availableBalance;
    }

    public void setAvailableBalance(Dollar availableBalance) {
        this.availableBalance = availableBalance;
    }

    public boolean isDefaultAccount() {
        return isDefaultAccount;
    }

    public void setDefaultAccount(boolean isDefaultAccount) {
        this.isDefaultAccount = isDefaultAccount;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Plain concatenation with no spacing: "Checking" and "1234" give "Checking(1234)", and a null
     * part prints as the text "null".
     */
    public String getNicknameAndMask() {
        return nickname + "(" + mask + ")";
    }

    public String getCutOffMessage() {
        return cutOffMessage;
    }

    public void setCutOffMessage(String cutOffMessage) {
        this.cutOffMessage = cutOffMessage;
    }

    public boolean isExternal() {
        return external;
    }

    public void setExternal(boolean external) {
        this.external = external;
    }

}
