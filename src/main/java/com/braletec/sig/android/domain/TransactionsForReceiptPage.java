/*
 * Holds one page of transactions read from JSON. The "transactions" key is mapped onto an untyped
 * Object list, next to a more flag and an end string, and all three are read and written only
 * through plain accessors.
 */
package com.braletec.sig.android.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TransactionsForReceiptPage implements Serializable{
    private static final long serialVersionUID = 1L;
    
    private boolean more;
    private String end;
    /**
     * Gson fills this field from the JSON key "transactions"; its elements are untyped, so callers
     * must cast them.
     */
    @SerializedName(value = "transactions")
    private ArrayList<Object> transForReceipt;

    public boolean isMore() {
        return more;
    }

    public void setMore(boolean more) {
        this.more = more;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public ArrayList<Object> getTransForReceipt() {
        return transForReceipt;
    }

    public void setTransForReceipt(ArrayList<Object> transForReceipt) {
        this.transForReceipt = transForReceipt;
    }




}
