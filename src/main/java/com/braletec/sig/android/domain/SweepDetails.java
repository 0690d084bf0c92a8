/*
 * Serializable record of a sweep: an amount kept as a String, plus the name and id of the savings
 * account involved.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class SweepDetails implements Serializable {
    private String amount;
    private String savingsAccountName;
    private String savingsAccountId;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String pAmount) {
        amount = pAmount;
    }

    public String getSavingsAccountName() {
        return savingsAccountName;
    }

    public void setSavingsAccountName(String pSavingsAccountName) {
        savingsAccountName = pSavingsAccountName;
    }

    public  String getSavingsAccountId() {
        return savingsAccountId;
    }

    public void setSavingsAccountId(String pSavingsAccountId) {
        savingsAccountId = pSavingsAccountId;
    }

    @Override
    public String toString() {
        // Produces text such as ClassPojo [amount = 25.00, savingsAccountName = Savings,
        // savingsAccountId = 42]; unset fields appear as null.
        return "ClassPojo [amount = "+ amount +", savingsAccountName = "+ savingsAccountName +", savingsAccountId = "+ savingsAccountId +"]";
    }
}
