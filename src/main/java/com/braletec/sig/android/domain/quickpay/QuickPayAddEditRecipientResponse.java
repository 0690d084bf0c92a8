/*
 * Server response to adding or editing a quick pay recipient. It carries the saved recipient,
 * whether that recipient was added, and a title and message pair describing a duplicate-recipient
 * finding. The fields are visible within the package and are also exposed through accessors.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class QuickPayAddEditRecipientResponse extends JPResponse implements Serializable
{
    QuickPayRecipient recipient;
    String duplicateRecipientFoundMsg;
    String duplicateRecipientFoundTitle;
    /**
     * Primitive flag that defaults to false, so a response that never sets it reads as not added.
     */
    boolean isRecipientAdded;

    public String getDuplicateRecipientFoundMsg()
    {
        return duplicateRecipientFoundMsg;
    }

    public void setDuplicateRecipientFoundMsg(String duplicateRecipientFoundMsg)
    {
        this.duplicateRecipientFoundMsg = duplicateRecipientFoundMsg;
    }

    public String getDuplicateRecipientFoundTitle()
    {
        return duplicateRecipientFoundTitle;
    }

    public void setDuplicateRecipientFoundTitle(String duplicateRecipientFoundTitle)
    {
        this.duplicateRecipientFoundTitle = duplicateRecipientFoundTitle;
    }

    public QuickPayRecipient getRecipient()
    {
        return recipient;
    }

    public void setRecipient(QuickPayRecipient recipient)
    {
        this.recipient = recipient;
    }

    public boolean isRecipientAdded()
    {
        return isRecipientAdded;
    }

    public void setRecipientAdded(boolean isRecipientAdded)
    {
        this.isRecipientAdded = isRecipientAdded;
    }
}
