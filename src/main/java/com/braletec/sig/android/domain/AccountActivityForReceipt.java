/*
 * Serializable holder for an account id and one page of receipt transactions, filled by Gson.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AccountActivityForReceipt implements Serializable {

	private static final long serialVersionUID = 1L;

	private long accountId;

    /**
     * Gson reads and writes this field under the JSON name "page" instead of the field name.
     */
    @SerializedName(value = "page")
    private TransactionsForReceiptPage transForReceiptPage;

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public TransactionsForReceiptPage getTransForReceiptPage() {
        return transForReceiptPage;
    }

    public void setTransForReceiptPage(TransactionsForReceiptPage transForReceiptPage) {
        this.transForReceiptPage = transForReceiptPage;
    }
}
