/*
 * Holds the data of a payee listing: payees, funding accounts, payment and advanced payment
 * options, principal rate locks and status rows. Alongside these it keeps due dates, last-payment
 * details, fee amounts and flags for which additional amounts apply. Every member is a plain field
 * with getter/setter access, with no validation or derived state. Amounts and dates are stored as
 * strings. PaymentStatus rows are inner-class instances, each tied to an enclosing
 * GetPayeesResponse.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.FundingAccount;
import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.RateLock;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable lets an instance be written out as a whole. Java serialization fails if a non-null
 * field holds an object that is not serializable, so each list element type must be serializable
 * too.
 */
public class GetPayeesResponse extends JPResponse implements Serializable {
    /**
     * Fee and charge amounts are kept as raw strings, with no parsing or format check here.
     */
    private String otherFees;
    private String unpaidLateCharges;
    private String cutOffMessage;
    /**
     * Dates are kept as strings in whatever form they arrive; nothing here parses or compares
     * them.
     */
    private String earliestProcessDate;
    private String earliestDueDate;
    private String lastPaymentDate;
    private String lastPaymentAmount;
    private String minDueDate;
    private String minDueAmount;
    /**
     * Flags for whether additional principal, interest and escrow apply. The fields keep the is
     * prefix, while the accessors are named isAdditionalPrincipal and setAdditionalPrincipal.
     */
    private boolean isAdditionalPrincipal;
    private boolean isAdditionalInterest;
    private boolean isAdditionalEscrow;
    private String nextPaymentDate;
    /**
     * Public, unlike the other fields, so it can be read or written directly as well as through
     * its accessors.
     */
    public String payeeFootnoteMsg;

    /**
     * Lists are stored by reference as given and stay null until set.
     */
    private List<Payee> payees;
    private List<PaymentStatus> paymentStatus;
    private List<PaymentOption> paymentOptions;
    private List<PaymentOption> advancedPaymentOptions;
    /**
     * Entries here are RateLock, a different type from the PaymentLock list that the edit request
     * serialises.
     */
    private List<RateLock> additionalPrincipalLocks;
    private List<FundingAccount> fundingAccounts;


    public List<Payee> getPayees() {
        return payees;
    }

    public void setPayees(List<Payee> payees) {
        this.payees = payees;
    }

    public List<PaymentStatus> getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(List<PaymentStatus> paymentStatus) {
        this.paymentStatus = paymentStatus;
    }

    public String getCutOffMessage() {
        return cutOffMessage;
    }

    public void setCutOffMessage(String cutOffMessage) {
        this.cutOffMessage = cutOffMessage;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public String getEarliestProcessDate() {
        return earliestProcessDate;
    }

    public void setEarliestProcessDate(String earliestProcessDate) {
        this.earliestProcessDate = earliestProcessDate;
    }

    public String getLastPaymentDate() {
        return lastPaymentDate;
    }

    public void setLastPaymentDate(String lastPaymentDate) {
        this.lastPaymentDate = lastPaymentDate;
    }

    public String getLastPaymentAmount() {
        return lastPaymentAmount;
    }

    public void setLastPaymentAmount(String lastPaymentAmount) {
        this.lastPaymentAmount = lastPaymentAmount;
    }

    public boolean isAdditionalEscrow() {
        return isAdditionalEscrow;
    }

    public void setAdditionalEscrow(boolean additionalEscrow) {
        isAdditionalEscrow = additionalEscrow;
    }

    public boolean isAdditionalInterest() {
        return isAdditionalInterest;
    }

    public void setAdditionalInterest(boolean additionalInterest) {
        isAdditionalInterest = additionalInterest;
    }

    public boolean isAdditionalPrincipal() {
        return isAdditionalPrincipal;
    }

    public void setAdditionalPrincipal(boolean additionalPrincipal) {
        isAdditionalPrincipal = additionalPrincipal;
    }

    public List<FundingAccount> getFundingAccounts() {
        return fundingAccounts;
    }

    public void setFundingAccounts(List<FundingAccount> fundingAccounts) {
        this.fundingAccounts = fundingAccounts;
    }

    public List<RateLock> getAdditionalPrincipalLocks() {
        return additionalPrincipalLocks;
    }

    public void setAdditionalPrincipalLocks(List<RateLock> additionalPrincipalLocks) {
        this.additionalPrincipalLocks = additionalPrincipalLocks;
    }

    public String getEarliestDueDate() {
        return earliestDueDate;
    }

    public void setEarliestDueDate(String earliestDueDate) {
        this.earliestDueDate = earliestDueDate;
    }

    public List<PaymentOption> getAdvancedPaymentOptions() {
        return advancedPaymentOptions;
    }

    public void setAdvancedPaymentOptions(List<PaymentOption> advancedPaymentOptions) {
        this.advancedPaymentOptions = advancedPaymentOptions;
    }

    public String getMinDueDate() {
        return minDueDate;
    }

    public void setMinDueDate(String minDueDate) {
        this.minDueDate = minDueDate;
    }

    public String getMinDueAmount() {
        return minDueAmount;
    }

    public void setMinDueAmount(String minDueAmount) {
        this.minDueAmount = minDueAmount;
    }

    public String getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(String otherFees) {
        this.otherFees = otherFees;
    }

    public String getUnpaidLateCharges() {
        return unpaidLateCharges;
    }

    public void setUnpaidLateCharges(String unpaidLateCharges) {
        this.unpaidLateCharges = unpaidLateCharges;
    }

    public String getPayeeFootnoteMsg() {
        return payeeFootnoteMsg;
    }

    public void setPayeeFootnoteMsg(String payeeFootnoteMsg) {
        this.payeeFootnoteMsg = payeeFootnoteMsg;
    }

    public String getNextPaymentDate() {
        return nextPaymentDate;
    }

    public void setNextPaymentDate(String nextPaymentDate) {
        this.nextPaymentDate = nextPaymentDate;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing
     * GetPayeesResponse, and serialising a row also serialises that outer object. Its only
     * constructor takes all five fields.
     */
    public class PaymentStatus implements Serializable {
        private String label;
        private String subLabel;
        private Account.Value value;
        private String treatment;
        private String warningCode;

        /**
         * Sets all five fields at once; nulls are accepted because nothing is checked.
         */
        public PaymentStatus(String label, String subLabel, Account.Value value, String treatment, String warningCode) {
            this.label = label;
            this.subLabel = subLabel;
            this.value = value;
            this.treatment = treatment;
            this.warningCode = warningCode;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getSubLabel() {
            return subLabel;
        }

        public void setSubLabel(String subLabel) {
            this.subLabel = subLabel;
        }

        public Account.Value getValue() {
            return value;
        }

        public void setValue(Account.Value value) {
            this.value = value;
        }

        public String getTreatment() {
            return treatment;
        }

        public void setTreatment(String treatment) {
            this.treatment = treatment;
        }

        public String getWarningCode() {
            return warningCode;
        }

        public void setWarningCode(String warningCode) {
            this.warningCode = warningCode;
        }
    }
}
