/*
 * Server response to adding a quick pay recipient, holding just the resulting QuickPayRecipient
 * alongside the JPResponse fields.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class QuickPayAddRecipientResponse extends JPResponse implements Serializable
{
    private QuickPayRecipient recipient;

    public void setRecipient(QuickPayRecipient recipient)
    {
        this.recipient = recipient;
    }

    public QuickPayRecipient getRecipient()
    {
        return recipient;
    }
}
