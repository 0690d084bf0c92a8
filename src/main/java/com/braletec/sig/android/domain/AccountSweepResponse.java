/*
 * Extends GenericResponse with a sweep amount held as a String and a checking and a savings
 * SweepsEligibleAccount, each with a plain getter and setter.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;

public class AccountSweepResponse extends GenericResponse implements Serializable {

	private String amount;

    private SweepsEligibleAccount checkingAccount;

    private SweepsEligibleAccount savingsAccount;

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public SweepsEligibleAccount getCheckingAccount() {
        return checkingAccount;
    }

    public void setCheckingAccount(SweepsEligibleAccount checkingAccount) {
        this.checkingAccount = checkingAccount;
    }

    public SweepsEligibleAccount getSavingsAccount() {
        return savingsAccount;
    }

    public void setSavingsAccount(SweepsEligibleAccount savingsAccount) {
        this.savingsAccount = savingsAccount;
    }

    @Override
    public String toString() {
        // Concatenation prints null for unset fields and uses each account's own toString, e.g.
        // "AccountSweepResponse [amount = 50, checkingAccount = null, savingsAccount = null]".
        return "AccountSweepResponse [" + "amount = " + amount + ", checkingAccount = " + checkingAccount + ", savingsAccount = " + savingsAccount + "]";
    }
}
