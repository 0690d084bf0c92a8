/*
 * Server response to cancelling a pending quick pay transaction, returning the affected pending
 * transaction on top of the common JPResponse fields.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

public class QuickPayCancelPendingTransactionResponse extends JPResponse {
    private QuickPayPendingTransaction pendingTransaction;

    public void setPendingTransaction(QuickPayPendingTransaction pendingTransaction)
    {
        this.pendingTransaction = pendingTransaction;
    }

    public QuickPayPendingTransaction getPendingTransaction()
    {
        return pendingTransaction;
    }
}
