/*
 * Holds the choices and current values for editing a bill payment. Lists of funding accounts,
 * frequencies, payment options, locks, timings, messages and allocations arrive through setters.
 * parseDetails then flattens the typed lists into single date, memo and Dollar fields, and copies
 * default lock amounts onto the matching payment locks. The funding account, frequency, payment
 * option and advanced payment option ids start at INVALID_OPTION_ID until a setter replaces them.
 * getLockAmountsMap reads the lock objects as they stand, so it reflects merged default amounts
 * only if parseDetails ran first.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Amount;
import com.braletec.sig.android.domain.FrequencyOption;
import com.braletec.sig.android.domain.Message;
import com.braletec.sig.android.domain.PaymentFlag;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.PaymentOption;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.SubFrequencyOption;
import com.braletec.sig.android.domain.Timing;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.Dollar;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillPayEditReferenceResponse extends JPResponse implements Serializable {
    /**
     * Sentinel held by the string selection ids below until a real id is set.
     */
    public static final String INVALID_OPTION_ID = "-999";

    private String id;
    private String token;
    private Dollar amount;
    private String product;
    private Account billPayPayee;
    private List<Account> fundingAccounts;
    private List<FrequencyOption> frequencyOptions;
    private List<SubFrequencyOption> subFrequencyOptions;
    /**
     * The int ids default to 0, not to INVALID_OPTION_ID, when never set.
     */
    private int defaultFundingAccountId;
    private String defaultFrequencyOptionId;
    private String[] defaultAvailableDates;
    private List<PaymentOption> paymentOptions;
    private int defaultPaymentOptionId;
    private List<Amount> paymentAllocations;
    private List<PaymentFlag> paymentFlags;
    private List<PaymentLock> paymentLocks;
    private int defaultPaymentLockId;
    private List<PaymentLock> defaultPaymentLocks;
    private List<Timing> timingOptions;
    private List<Message> messages;
    private Recurrence recurrence;

    /**
     * Starts at the sentinel, like the funding, frequency and payment option ids further down.
     */
    private String advancedPaymentOptionId = INVALID_OPTION_ID;
    private Dollar advancedPaymentAmount;
    private List<PaymentOption> advancePaymentOptions;

    private String sendOn;
    private String deliverBy;
    /**
     * processDate and dueDate are set by parseDetails from the timing list, alongside the earliest
     * dates. Their final values depend on the order of entries in that list.
     */
    private String processDate;
    private String dueDate;
    private String earliestDueDate;
    private String earliestProcessDate;
    private String fundingAccountId = INVALID_OPTION_ID;
    private String frequencyOptionId = INVALID_OPTION_ID;
    private String paymentOptionId = INVALID_OPTION_ID;
    private String memo;
    private String memoNote;
    private String cutOff;
    private String[] availableDates;

    private Dollar unpaidLateCharges;
    private Dollar otherFees;
    private Dollar additionalInterestAmount;
    private Dollar additionalPrincipalAmount;
    private Dollar additionalEscrowAmount;
    private Dollar totalPaymentAmount;

    /**
     * Call after the source lists are set; each block is skipped when its list is null. It mutates
     * the PaymentLock objects in paymentLocks in place, so the lock list the caller already holds
     * shows the merged amounts too.
     */
    public void parseDetails() {
        if (timingOptions != null) {
            for (Timing time : this.timingOptions) {
                // SEND_ON fills three fields at once, so a later EARLIEST_PROCESS entry can still
                // override two of them. With the list [SEND_ON "x", EARLIEST_PROCESS "y"] the
                // result is sendOn x, processDate y and earliestProcessDate y. With the reverse
                // order, all three come out as x.
                if (time.getType().equals("SEND_ON")) {
                    sendOn = time.getValue();
                    processDate = sendOn;
                    earliestProcessDate = sendOn;
                } else if (time.getType().equals("DELIVER_BY")) {
                    // DELIVER_BY mirrors SEND_ON for the due side. It sets deliverBy, dueDate and
                    // earliestDueDate, which a later EARLIEST_DUE entry can override.
                    deliverBy = time.getValue();
                    dueDate = deliverBy;
                    earliestDueDate = deliverBy;
                } else if (time.getType().equals("EARLIEST_PROCESS")) {
                    // Overwrites whatever a preceding SEND_ON put in processDate and
                    // earliestProcessDate, but leaves sendOn untouched.
                    earliestProcessDate = time.getValue();
                    processDate = earliestProcessDate;
                } else if (time.getType().equals("EARLIEST_DUE")) {
                    earliestDueDate = time.getValue();
                    dueDate = earliestDueDate;
                }
            }
        }

        if (messages != null) {
            for (Message msg : this.messages) {
                // MEMO and CUT_OFF are matched exactly, and other types fall through. A repeated
                // type keeps the last value in list order.
                if (msg.getType().equals("MEMO")) {
                    memo = msg.getValue();
                } else if (msg.getType().equals("CUT_OFF")) {
                    cutOff = msg.getValue();
                }

                // A separate check from the chain above, so MEMO_NOTE is tested for every message.
                // It only matches messages whose type is exactly "MEMO_NOTE".
                if (msg.getType().equals("MEMO_NOTE")) {
                    memoNote = msg.getValue();
                }
            }
        }

        if (paymentAllocations != null) {
            for (Amount amount : this.paymentAllocations) {
                if (amount.getType().equals("UNPAID_LATE_CHARGES")) {
                    // The raw value goes straight to the Dollar constructor. There is no zero
                    // substitute for a null value here, unlike the activity detail response.
                    unpaidLateCharges = new Dollar(amount.getValue());
                } else if (amount.getType().equals("OTHER_FEES")) {
                    otherFees = new Dollar(amount.getValue());
                } else if (amount.getType().equals("ADDITIONAL_INTEREST_AMOUNT")) {
                    additionalInterestAmount = new Dollar(amount.getValue());
                } else if (amount.getType().equals("ADDITIONAL_PRINCIPAL_AMOUNT")) {
                    additionalPrincipalAmount = new Dollar(amount.getValue());
                } else if (amount.getType().equals("ADDITIONAL_ESCROW_AMOUNT")) {
                    additionalEscrowAmount = new Dollar(amount.getValue());
                }
            }
        }

        // Merge step, run only when both lock lists are present. For each existing lock it looks
        // for a default lock with the same id and copies that default's amount onto the existing
        // lock.
        if (paymentLocks != null && defaultPaymentLocks != null) {
            for (PaymentLock existingPaymentLock : paymentLocks) {
                for (PaymentLock defaultPaymentLock : defaultPaymentLocks) {
                    // Ids are compared with ==. An existing lock with no matching default keeps
                    // its own amount.
                    if (defaultPaymentLock.getId() == existingPaymentLock.getId()) {
                        // A matching default with a null amount leaves the existing amount as it
                        // was. For example, existing id 3 with amount 50 and default id 3 with
                        // null keeps 50, while default id 3 with 75 changes it to 75.
                        if (defaultPaymentLock.getAmount() != null) {
                            existingPaymentLock.setAmount(defaultPaymentLock.getAmount());
                        }
                        // Stops at the first matching default, so later defaults with the same id
                        // are ignored.
                        break;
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

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Account getBillPayPayee() {
        return billPayPayee;
    }

    public void setBillPayPayee(final Account billPayPayee) {
        this.billPayPayee = billPayPayee;
    }

    public List<FrequencyOption> getFrequencyOptions() {
        return frequencyOptions;
    }

    public void setFrequencyOptions(List<FrequencyOption> frequencyOptions) {
        this.frequencyOptions = frequencyOptions;
    }

    public List<SubFrequencyOption> getSubFrequencyOptions() {
        return subFrequencyOptions;
    }

    public void setSubFrequencyOptions(List<SubFrequencyOption> subFrequencyOptions) {
        this.subFrequencyOptions = subFrequencyOptions;
    }

    public List<Account> getFundingAccounts() {
        return fundingAccounts;
    }

    public void setFundingAccounts(List<Account> fundingAccounts) {
        this.fundingAccounts = fundingAccounts;
    }

    public int getDefaultFundingAccountId() {
        return defaultFundingAccountId;
    }

    public void setDefaultFundingAccountId(int defaultFundingAccountId) {
        this.defaultFundingAccountId = defaultFundingAccountId;
    }

    public String getDefaultFrequencyOptionId() {
        return defaultFrequencyOptionId;
    }

    public void setDefaultFrequencyOptionId(String defaultFrequencyOptionId) {
        this.defaultFrequencyOptionId = defaultFrequencyOptionId;
    }

    public Dollar getAmount() {
        return amount;
    }

    public void setAmount(Dollar amount) {
        this.amount = amount;
    }

    public List<Timing> getTimingOptions() {
        return timingOptions;
    }

    public void setTimingOptions(List<Timing> timingOptions) {
        this.timingOptions = timingOptions;
    }


    public List<Message> getMessages() {
        return messages;
    }

    public void setMessages(List<Message> messages) {
        this.messages = messages;
    }

    public Recurrence getRecurrence() {
        return recurrence;
    }

    public void setRecurrence(final Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public String[] getDefaultAvailableDates() {
        return defaultAvailableDates;
    }

    public void setDefaultAvailableDates(String[] defaultAvailableDates) {
        this.defaultAvailableDates = defaultAvailableDates;
    }

    public List<PaymentOption> getPaymentOptions() {
        return paymentOptions;
    }

    public void setPaymentOptions(List<PaymentOption> paymentOptions) {
        this.paymentOptions = paymentOptions;
    }

    public int getDefaultPaymentOptionId() {
        return defaultPaymentOptionId;
    }

    public void setDefaultPaymentOptionId(int defaultPaymentOptionId) {
        this.defaultPaymentOptionId = defaultPaymentOptionId;
    }

    public List<Amount> getPaymentAllocations() {
        return paymentAllocations;
    }

    public void setPaymentAllocations(List<Amount> paymentAllocations) {
        this.paymentAllocations = paymentAllocations;
    }

    public List<PaymentFlag> getPaymentFlags() {
        return paymentFlags;
    }

    public void setPaymentFlags(List<PaymentFlag> paymentFlags) {
        this.paymentFlags = paymentFlags;
    }

    public List<PaymentLock> getPaymentLocks() {
        return paymentLocks;
    }

    public void setPaymentLocks(List<PaymentLock> paymentLocks) {
        this.paymentLocks = paymentLocks;
    }

    public int getDefaultPaymentLockId() {
        return defaultPaymentLockId;
    }

    public void setDefaultPaymentLockId(int defaultPaymentLockId) {
        this.defaultPaymentLockId = defaultPaymentLockId;
    }

    public List<PaymentOption> getAdvancePaymentOptions() {
        return advancePaymentOptions;
    }

    public void setAdvancePaymentOptions(List<PaymentOption> advancePaymentOptions) {
        this.advancePaymentOptions = advancePaymentOptions;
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

    public String getProcessDate() {
        return processDate;
    }

    public void setProcessDate(String processDate) {
        this.processDate = processDate;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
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

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getMemoNote() {
        return memoNote;
    }

    public void setMemoNote(String memoNote) {
        this.memoNote = memoNote;
    }

    public String getCutOff() {
        return cutOff;
    }

    public void setCutOff(String cutOff) {
        this.cutOff = cutOff;
    }

    public String getAdvancedPaymentOptionId() {
        return advancedPaymentOptionId;
    }

    public void setAdvancedPaymentOptionId(String advancedPaymentOptionId) {
        this.advancedPaymentOptionId = advancedPaymentOptionId;
    }

    public Dollar getAdvancedPaymentAmount() {
        return advancedPaymentAmount;
    }

    public void setAdvancedPaymentAmount(Dollar advancedPaymentAmount) {
        this.advancedPaymentAmount = advancedPaymentAmount;
    }

    public String getFundingAccountId() {
        return fundingAccountId;
    }

    public void setFundingAccountId(String fundingAccountId) {
        this.fundingAccountId = fundingAccountId;
    }

    public String getFrequencyOptionId() {
        return frequencyOptionId;
    }

    public void setFrequencyOptionId(String frequencyOptionId) {
        this.frequencyOptionId = frequencyOptionId;
    }

    public String getPaymentOptionId() {
        return paymentOptionId;
    }

    public void setPaymentOptionId(String paymentOptionId) {
        this.paymentOptionId = paymentOptionId;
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

    public Dollar getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public void setTotalPaymentAmount(Dollar totalPaymentAmount) {
        this.totalPaymentAmount = totalPaymentAmount;
    }

    /**
     * Builds a fresh map from lock id to lock amount on each call. paymentLocks must be non-null,
     * because its size is read directly. An empty list gives an empty map.
     */
    public Map<Long, BigDecimal> getLockAmountsMap() {
        Map<Long, BigDecimal> lockAmountsMap = new HashMap<Long, BigDecimal>();
        int length = paymentLocks.size();

        for (int i = 0; i < length; i++) {
            PaymentLock paymentLock = paymentLocks.get(i);
            // The id is widened to a long key. If two locks share an id, the later one in the list
            // replaces the earlier entry. Amounts are copied as they stand, so they include
            // defaults only if parseDetails ran first.
            lockAmountsMap.put((long) paymentLock.getId(), paymentLock.getAmount());
        }

        return lockAmountsMap;
    }

    /**
     * Only set through its setter. parseDetails does not derive it from defaultAvailableDates.
     */
    public String[] getAvailableDates() {
        return availableDates;
    }

    public void setAvailableDates(String[] availableDates) {
        this.availableDates = availableDates;
    }
}
