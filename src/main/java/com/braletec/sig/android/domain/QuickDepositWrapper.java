/*
 * Holds a QuickDeposit together with a corrected routing number, account number and deposit
 * amount, plus one flag, as a single Serializable value so they can travel together. The corrected
 * values are kept in their own String fields and this class never writes them into the wrapped
 * QuickDeposit. Callers can therefore read both the original deposit and the corrections.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class QuickDepositWrapper implements Serializable {

    private String correctedRoutingNumber;
    private String correctedAccountNumber;
    private String correctedDepositAmount;
    private QuickDeposit quickDeposit;
    /**
     * Plain boolean, so it reads false until setCommitServiceCallOnly(true) is called; a fresh
     * wrapper never reports the commit-only case.
     */
    private boolean commitServiceCallOnly;

    public String getCorrectedRoutingNumber() {
        return correctedRoutingNumber;
    }

    public void setCorrectedRoutingNumber(String correctedRoutingNumber) {
        this.correctedRoutingNumber = correctedRoutingNumber;
    }

    public String getCorrectedAccountNumber() {
        return correctedAccountNumber;
    }

    public void setCorrectedAccountNumber(String correctedAccountNumber) {
        this.correctedAccountNumber = correctedAccountNumber;
    }

    public String getCorrectedDepositAmount() {
        return correctedDepositAmount;
    }

    public void setCorrectedDepositAmount(String correctedDepositAmount) {
        this.correctedDepositAmount = correctedDepositAmount;
    }

    public QuickDeposit getQuickDeposit() {
        return quickDeposit;
    }

    public void setQuickDeposit(QuickDeposit quickDeposit) {
        this.quickDeposit = quickDeposit;
    }

    public boolean isCommitServiceCallOnly() {
        return commitServiceCallOnly;
    }

    public void setCommitServiceCallOnly(boolean commitServiceCallOnly) {
        this.commitServiceCallOnly = commitServiceCallOnly;
    }
}
