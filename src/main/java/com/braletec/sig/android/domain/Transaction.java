/*
 * Abstract base model for one money movement. It holds ids, tokens, the source and destination
 * accounts, amount, memo, delivery date, status, permission flags and recurrence details, mostly
 * behind plain accessors. A few methods work something out instead of returning a field. isOneTime
 * reads the frequency string, the remaining-instance getters check the open-ended flag,
 * isFundsNeeded reads status, and getToDisplayLabel builds on the abstract getTo that each
 * subclass supplies. Recurrence state arrives as text: setOpenEnded turns it into a flag and
 * setRemainingInstances turns the word null into a real null, and both should be set before the
 * remaining-instance getters are read.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public abstract class Transaction implements Serializable {

    private String id;
    private String transactionId;
    private String token;
    private String fromAccountId;
    private String toAccountId;
    private String formId;
    private Dollar amount;
    private String memo;
    /**
     * Kept as text; the Date overload of setDeliverByDate formats a date into this same field, so
     * the two setters overwrite each other.
     */
    private String deliverByDate;
    private String status;


    private String fromAccountNickname;
    private String fromAccountMask;
    /**
     * Parsed from a label by setMMBFrequency; separate from the frequency string, which is what
     * isOneTime reads.
     */
    private MMBFrequency mmbfrequency;
    private boolean editable;
    private boolean cancellable;
    private boolean repeatingSeriesCancelable;
    private boolean repeatingSeriesUpdatable;
    /**
     * Only set through setOpenEnded; when true it hides the stored remaining-instance count in
     * both remaining-instance getters.
     */
    private boolean isOpenEnded;
    private String frequency;
    private String paymentToken;
    private String paymentModelToken;
    private String paymentModelId;

    private String payOn;
    private String duration;
    private String remainingInstances;
    private String toAccountNickname;
    private String subFrequency1;
    private String subFrequency2;
    private String disclaimerText;


    /**
     * Returned by getRemainingInstances in place of a count when the series is open-ended.
     */
    public static final String UNLIMITED = "Unlimited";
    /**
     * Compared ignoring case, so a frequency of "one-time" also counts as one-time.
     */
    public static final String ONE_TIME = "One-Time";
    private ArrayList<LabeledValue> gwoFrequency;
    private String toAccountNumber;
    private String toAccountMask;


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

    /**
     * Stores the parsed enum, not the label, and leaves the frequency string untouched.
     */
    public void setMMBFrequency(String frequency) {
        mmbfrequency = MMBFrequency.fromLabel(frequency);
    }

    public MMBFrequency getMMBFrequency() {
        return mmbfrequency;
    }

    /**
     * A frequency that was never set counts as one-time, as does any casing of ONE_TIME; every
     * other value, even an empty string, counts as repeating.
     */
    public boolean isOneTime() {
        return frequency == null || frequency.equalsIgnoreCase(ONE_TIME);
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public Dollar getAmount() {
        return amount;
    }

    public void setAmount(Dollar amount) {
        this.amount = amount;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    /**
     * Converts the date with StringUtil.formatDate, so getDeliverByDate always returns text
     * whichever overload was used.
     */
    public void setDeliverByDate(final Date deliverByDate) {
        this.deliverByDate = StringUtil.formatDate(deliverByDate);
    }

    public String getDeliverByDate() {
        return deliverByDate;
    }

    public void setDeliverByDate(final String deliverByDate) {
        this.deliverByDate = deliverByDate;
    }

    /**
     * Each subclass builds the recipient text; getToDisplayLabel puts "To " in front of it.
     */
    public abstract String getTo();

    public void setFromAccountNickname(final String fromAccountNickname) {
        this.fromAccountNickname = fromAccountNickname;
    }

    public void setFromAccountMask(final String fromAccountMask) {
        this.fromAccountMask = fromAccountMask;
    }

    public String getFromAccountNickname() {
        return fromAccountNickname;
    }

    public String getFromAccountMask() {
        return fromAccountMask;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setEditable(final boolean isEditable) {
        this.editable = isEditable;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setRepeatingSeriesCancelable(boolean isRepeatingSeriesCancelable) {
        this.repeatingSeriesCancelable = isRepeatingSeriesCancelable;
    }

    public boolean isRepeatingSeriesCancelable() {
        return repeatingSeriesCancelable;
    }

    public void setRepeatingSeriesUpdatable(boolean isRepeatingSeriesUpdatable) {
        this.repeatingSeriesUpdatable = isRepeatingSeriesUpdatable;
    }

    public boolean isRepeatingSeriesUpdatable() {
        return repeatingSeriesUpdatable;
    }

    public void setFrequency(String frequency) {
        this.frequency = frequency;
    }

    public String getFrequency() {
        return frequency;
    }

    public void setSubFrequency1(String subFrequency1) {
        this.subFrequency1 = subFrequency1;
    }

    public String getSubFrequency1() {
        return subFrequency1;
    }

    public void setSubFrequency2(String subFrequency2) {
        this.subFrequency2 = subFrequency2;
    }

    public String getSubFrequency2() {
        return subFrequency2;
    }

    public String getPayOn() {
        return payOn;
    }

    public void setPayOn(String payOn) {
        this.payOn = payOn;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * The argument must not be null, because equalsIgnoreCase is called on it. The literal text
     * "null", in any case, is stored as a Java null, so "NULL" clears the count and "3" is kept as
     * "3".
     */
    public void setRemainingInstances(String remainingInstances) {
        if(remainingInstances.equalsIgnoreCase("null")){
            this.remainingInstances = null;
        } else {
            this.remainingInstances = remainingInstances;
        }
    }

    /**
     * For an open-ended series this gives "Unlimited" whatever count is stored; otherwise it gives
     * the stored value, which may be null.
     */
    public String getRemainingInstances() {
        return isOpenEnded() ? Transaction.UNLIMITED : this.remainingInstances;
    }

    /**
     * Same choice as getRemainingInstances, but an open-ended series gives an empty string, for
     * places where "Unlimited" should not show.
     */
    public String getRemainingInstancesOrBlank() {
        return isOpenEnded() ? "" : this.remainingInstances;
    }

    /**
     * Only "true", in any case, sets the flag; "yes", "1" or null all clear it, since
     * equalsIgnoreCase on null returns false.
     */
    public void setOpenEnded(final String open) {
        this.isOpenEnded = "true".equalsIgnoreCase(open);
    }

    public boolean isOpenEnded() {
        return isOpenEnded;
    }

    public void setToAccountMask(String toAccountMask) {
        this.toAccountMask = toAccountMask;
    }

    public void setToAccountNumber(String toAccountNumber) {
        this.toAccountNumber = toAccountNumber;
    }

    public String getToAccountMask() {
        return toAccountMask;
    }

    public String getToAccountNumber() {
        return toAccountNumber;
    }

    public String getPaymentModelToken() {
        return paymentModelToken;
    }

    public void setPaymentModelToken(String paymentModelToken) {
        this.paymentModelToken = paymentModelToken;
    }

    public String getPaymentToken() {
        return paymentToken;
    }

    public void setPaymentToken(String paymentToken) {
        this.paymentToken = paymentToken;
    }

    public String getPaymentModelId() {
        return paymentModelId;
    }

    public void setPaymentModelId(String paymentModelId) {
        this.paymentModelId = paymentModelId;
    }

    /**
     * Status must be set first, because equalsIgnoreCase is called on it; the match ignores case.
     */
    public boolean isFundsNeeded() {
        return this.status.equalsIgnoreCase("FUNDS_NEEDED");
    }

    /**
     * Builds on the subclass getTo, so a recipient of "Savings (1234)" becomes "To Savings
     * (1234)".
     */
    public String getToDisplayLabel() {
        final String to = getTo();
        return String.format("To %s", to);
    }

    public ArrayList<LabeledValue> getGwoFrequency() {
        return gwoFrequency;
    }

    public void setGwoFrequency(ArrayList<LabeledValue> gwoFrequency) {
        this.gwoFrequency = gwoFrequency;
    }

    public String getToAccountNickname() {
        return toAccountNickname;
    }

    public void setToAccountNickname(String toAccountNickname) {
        this.toAccountNickname = toAccountNickname;
    }

    public String getToAccountId() {
        return toAccountId;
    }

    public void setToAccountId(String toAccountId) {
        this.toAccountId = toAccountId;
    }

    public String getDisclaimerText() {
        return disclaimerText;
    }

    public void setDisclaimerText(String disclaimerText) {
        this.disclaimerText = disclaimerText;
    }
}
