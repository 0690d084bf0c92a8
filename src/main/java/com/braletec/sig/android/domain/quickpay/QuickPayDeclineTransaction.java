package com.braletec.sig.android.domain.quickpay;

/**
 * Transaction details for a declined quick pay transaction
 */
public class QuickPayDeclineTransaction extends QuickPayTransaction
{
    private String declineReason;

    public void setDeclineReason(String declineReason)
    {
        this.declineReason = declineReason;
    }

    /**
     * Returns the reason without surrounding whitespace; the stored value keeps that whitespace.
     */
    public String getDeclineReason()
    {
        return declineReason.trim();
    }
}
