/*
 * Holds the details of one bill payment as a serializable JPResponse. The raw fields arrive
 * through setters, and parseDetails then derives flat date strings and Dollar amounts from the
 * typed timingOptions and paymentAllocations lists. Until parseDetails runs, getSendOn,
 * getDeliverBy, getUnpaidLateCharges and the other derived getters return null unless their
 * setters were called directly. getMemo and isRepeating compute their answers from the message and
 * recurrence objects on each call and store nothing.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.Message;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.Timing;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.util.List;

public class BillPayActivityDetailResponse extends JPResponse implements Serializable {
    private String id;
    private String token;
    private Dollar amount;
    private String product;
    private String status;
    private Recurrence recurrence;
    /**
     * Primitive flags default to false when no value is ever set.
     */
    private boolean updatable;
    private boolean cancellable;
    private List<PaymentLock> paymentLocks;
    private PaymentOption paymentOption;
    /**
     * A single Message rather than a list, so getMemo can only see one message type.
     */
    private Message messages;
    private Account from;
    private Account billPayPayee;
    private Dollar totalPaymentAmount;
    /**
     * Source list for parseDetails; the date fields below are filled from it.
     */
    private List<Timing> timingOptions;
    private String confirmationNumber;
    /**
     * Source list for parseDetails; the five Dollar fields at the bottom are filled from it by
     * type.
     */
    private List<Amount> paymentAllocations;
    /**
     * Derived fields: each stays null when its type tag is absent from the source list, or when
     * parseDetails is never called.
     */
    private String sendOn;
    private String deliverBy;
    private String earliestProcessDate;
    private String earliestDueDate;
    private Dollar unpaidLateCharges;
    private Dollar otherFees;
    private Dollar additionalInterestAmount;
    private Dollar additionalPrincipalAmount;
    private Dollar additionalEscrowAmount;

    /**
     * Must run after timingOptions and paymentAllocations are set, because it only copies from
     * those lists into the derived fields. Either list may be null, and that step is then skipped.
     * Calling it again re-reads the lists, but a type missing from the new lists leaves the
     * earlier derived value in place.
     */
    public void parseDetails() {
        if (timingOptions != null) {
            for (Timing time : this.timingOptions) {
                // Type tags are matched exactly and case-sensitively, and unknown tags are
                // skipped. If a tag repeats, the later entry overwrites the earlier one, so the
                // last occurrence in list order wins.
                if (time.getType().equals("SEND_ON")) {
                    sendOn = time.getValue();
                } else if (time.getType().equals("DELIVER_BY")) {
                    deliverBy = time.getValue();
                } else if (time.getType().equals("EARLIEST_PROCESS")) {
                    earliestProcessDate = time.getValue();
                } else if (time.getType().equals("EARLIEST_DUE")) {
                    earliestDueDate = time.getValue();
                }
            }
        }

        if (paymentAllocations != null) {
            for (Amount amount : this.paymentAllocations) {
                if (amount.getType().equals("UNPAID_LATE_CHARGES")) {
                    // A null value becomes a zero Dollar, so a listed allocation never leaves its
                    // field null. For example, an UNPAID_LATE_CHARGES entry with null value yields
                    // 0.00, one with "12.50" yields 12.50, and no such entry leaves the field
                    // null.
                    if (amount.getValue() == null) {
                        unpaidLateCharges = new Dollar("0.00");
                    } else {
                        unpaidLateCharges = new Dollar(amount.getValue());
                    }
                } else if (amount.getType().equals("OTHER_FEES")) {
                    if (amount.getValue() == null) {
                        otherFees = new Dollar("0.00");
                    } else {
                        otherFees = new Dollar(amount.getValue());
                    }
                } else if (amount.getType().equals("ADDITIONAL_INTEREST_AMOUNT")) {
                    if (amount.getValue() == null) {
                        additionalInterestAmount = new Dollar("0.00");
                    } else {
                        additionalInterestAmount = new Dollar(amount.getValue());
                    }
                } else if (amount.getType().equals("ADDITIONAL_PRINCIPAL_AMOUNT")) {
                    if (amount.getValue() == null) {
                        additionalPrincipalAmount = new Dollar("0.00");
                    } else {
                        additionalPrincipalAmount = new Dollar(amount.getValue());
                    }
                } else if (amount.getType().equals("ADDITIONAL_ESCROW_AMOUNT")) {
                    if (amount.getValue() == null) {
                        additionalEscrowAmount = new Dollar("0.00");
                    } else {
                        additionalEscrowAmount = new Dollar(amount.getValue());
                    }
                }
            }
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Account getFrom() {
        return from;
    }

    public void setFrom(final Account from) {
        this.from = from;
    }

    public Account getBillPayPayee() {
        return billPayPayee;
    }

    public void setBillPayPayee(final Account billPayPayee) {
        this.billPayPayee = billPayPayee;
    }

    public Dollar getAmount() {
        return amount;
    }

    public void setAmount(final Dollar amount) {
        this.amount = amount;
    }

    public Dollar getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public void setTotalPaymentAmount(final Dollar totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }

    public boolean isUpdatable() {
        return updatable;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so a null argument throws
     * NullPointerException; the same holds for setCancellable.
     */
    public void setUpdatable(Boolean updatable) {
        this.updatable = updatable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(Boolean cancellable) {
        this.cancellable = cancellable;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(final Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public String getConfirmationNumber() {
        return confirmationNumber;
    }

    public void setConfirmationNumber(String confirmationNumber) {
        this.confirmationNumber = confirmationNumber;
    }

    public List<PaymentLock> getPaymentLocks() {
        return paymentLocks;
    }

    public void setPaymentLocks(List<PaymentLock> paymentLocks) {
        this.paymentLocks = paymentLocks;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public Message getMessages() {
        return messages;
    }

    public void setMessage(final Message messages) {
        this.messages = messages;
    }

    /**
     * Returns the message text only when the stored Message has type exactly "MEMO". Any other
     * type, or no message, gives null.
     */
    public String getMemo() {
        if (this.messages != null && this.messages.getType().equals("MEMO")) {
            return messages.getValue();
        } else {
            return null;
        }
    }

    /**
     * True only when a recurrence exists, its frequency label is non-null, and that label is not
     * "ONE_TIME". For example, a null recurrence gives false, "ONE_TIME" gives false, and any
     * other label such as "WEEKLY" gives true.
     */
    public boolean isRepeating() {
        return this.recurrence != null && recurrence.getFrequencyLabel() != null &&
                !recurrence.getFrequencyLabel().equals("ONE_TIME");
    }


    public List<Timing> getTimingOptions() {
        return timingOptions;
    }

    public void setTimingOptions(List<Timing> timingOptions) {
        this.timingOptions = timingOptions;
    }

    public List<Amount> getPaymentAllocations() {
        return paymentAllocations;
    }

    public void setPaymentAllocations(List<Amount> paymentAllocations) {
        this.paymentAllocations = paymentAllocations;
    }

    public String getSendOn() {
        return sendOn;
    }

    public void setSendOn(String sendOn) {
        this.sendOn = sendOn;
    }

    public String getDeliverBy() {
        return deliverBy;
    }

    public void setDeliverBy(String deliverBy) {
        this.deliverBy = deliverBy;
    }

    public String getEarliestDueDate() {
        return earliestDueDate;
    }

    public void setEarliestDueDate(String earliestDueDate) {
        this.earliestDueDate = earliestDueDate;
    }

    public String getEarliestProcessDate() {
        return earliestProcessDate;
    }

    public void setEarliestProcessDate(String earliestProcessDate) {
        this.earliestProcessDate = earliestProcessDate;
    }

    public Dollar getUnpaidLateCharges() {
        return unpaidLateCharges;
    }

    public void setUnpaidLateCharges(Dollar unpaidLateCharges) {
        this.unpaidLateCharges = unpaidLateCharges;
    }

    public Dollar getOtherFees() {
        return otherFees;
    }

    public void setOtherFees(Dollar otherFees) {
        this.otherFees = otherFees;
    }

    public Dollar getAdditionalInterestAmount() {
        return additionalInterestAmount;
    }

    public void setAdditionalInterestAmount(Dollar additionalInterestAmount) {
        this.additionalInterestAmount = additionalInterestAmount;
    }

    public Dollar getAdditionalPrincipalAmount() {
        return additionalPrincipalAmount;
    }

    public void setAdditionalPrincipalAmount(Dollar additionalPrincipalAmount) {
        this.additionalPrincipalAmount = additionalPrincipalAmount;
    }

    public Dollar getAdditionalEscrowAmount() {
        return additionalEscrowAmount;
    }

    public void setAdditionalEscrowAmount(Dollar additionalEscrowAmount) {
        this.additionalEscrowAmount = additionalEscrowAmount;
    }
}
