/*
 * Describes what a screen needs to show one quick pay transaction: the recipient, a party that is
 * either the sender or the recipient, a string value for each displayed field, and whether it is
 * an invoice request.
 */
package com.braletec.sig.android.domain.quickpay;

public interface IQuickPayDisplayableTransaction
{
    public QuickPayRecipient getRecipient();

    public QuickPayRecipient getSenderOrRecipient();

    public String getSenderCodeValue();

    public String getTransactionValue();

    public String getExpiredDateValue();

    public String getMessageValue();

    public String getAccountNameValue();

    public String getAmountValue();

    public boolean isInvoiceRequest();
    
    public String getSentOnValue();
    
    public String getStatusValue();
}
