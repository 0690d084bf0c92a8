package com.braletec.sig.android;

import com.braletec.sig.android.domain.SweepsEligibleAccount;
import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;

/**
 * Value object class for the response of Saving Accounts
 *
 */
public class ListSavingAccountsResponse extends GenericResponse implements Serializable {

   
   /**
    * Stays null until set. toString prints this array's identity rather than its elements and
    * leaves out checkingAccount.
    */
   private SweepsEligibleAccount[] savingsAccounts;
   private SweepsEligibleAccount checkingAccount;

/**
    * @return the SavingsAccounts
    */
    public SweepsEligibleAccount[] getSavingsAccounts() {
        return savingsAccounts;
    }

    /**
     * @param savingsAccounts the savingsAccounts to set
     */
    public void setSavingsAccounts(final SweepsEligibleAccount[] savingsAccounts) {
        this.savingsAccounts = savingsAccounts;
    }
    
    /**
     * @return the checkingAccount
     */
     public SweepsEligibleAccount getcheckingAccount() {
         return checkingAccount;
     }

     /**
      * @param checkingAccount the checkingAccount to set
      */
     public void setcheckingAccount(final SweepsEligibleAccount checkingAccount) {
         this.checkingAccount = checkingAccount;
     }
    /**
     * toString method
     *
     * @return String description of this object
     */
    @Override
    public String toString() {
        return "ListSavingAccountsResponse [SavingsAccounts = " + savingsAccounts
        		+ "]";
    }
}
