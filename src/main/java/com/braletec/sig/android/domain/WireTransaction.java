/*
 * Wire form of Transaction. It adds the payee's nickname and id, a fed reference and two message
 * texts. The "to" text is the payee nickname plus the destination mask; the "from" text is the
 * source nickname plus a mask formatted by StringUtil.formatMask.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

public class WireTransaction extends Transaction {

    private static final long serialVersionUID = 1L;

    private String payeeNickName;
    private String fedReference;
    private String recipientMessage;
    private String bankMessage;
    private String payeeId;

    public String getPayeeNickName() {
        return payeeNickName;
    }

    public void setPayeeNickName(String payeeNickName) {
        this.payeeNickName = payeeNickName;
    }

    public String getFedReference() {
        return fedReference;
    }

    public void setFedReference(String fedReference) {
        this.fedReference = fedReference;
    }

    public String getRecipientMessage() {
        return recipientMessage;
    }

    public void setRecipientMessage(String recipientMessage) {
        this.recipientMessage = recipientMessage;
    }

    public String getBankMessage() {
        return bankMessage;
    }

    public void setBankMessage(String bankMessage) {
        this.bankMessage = bankMessage;
    }

    /**
     * Payee "Rent" with mask "(9876)" gives "Rent (9876)"; a null part prints as "null", and trim
     * removes only the outer spaces.
     */
    @Override
    public String getTo() {
        return String.format("%s %s", getPayeeNickName(), getToAccountMask()).trim();
    }

    /**
     * Unlike getTo, the mask goes through StringUtil.formatMask before the nickname and mask are
     * joined and trimmed.
     */
    public String getFrom() {
        return String.format("%s %s", getFromAccountNickname(), StringUtil.formatMask(getFromAccountMask())).trim();
    }

    public String getPayeeId() {
        return payeeId;
    }

    public void setPayeeId(String payeeId) {
        this.payeeId = payeeId;
    }

    
}
