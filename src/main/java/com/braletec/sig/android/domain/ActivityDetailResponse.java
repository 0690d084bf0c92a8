/*
 * Detail of one activity: id, token, status, update and cancel flags, amount, recurrence, and two
 * typed lists, messages and timings. The memo, title, footnote and date accessors have no fields
 * of their own. Instead, each finds the first entry of a fixed type in one of those lists, so its
 * result depends on what the lists hold. Getters return an empty string for a missing list or
 * type, and setters change only an entry that already exists.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

public class ActivityDetailResponse extends JPResponse implements Serializable {

    private static final long serialVersionUID = 1L;
    private String id;
    private long token;
    private String status;
    /**
     * Boxed Boolean, so these flags stay null until set; isUpdatable and isCancellable return that
     * null, and unboxing it into a boolean throws NullPointerException.
     */
    private Boolean updatable;
    private Boolean cancellable;
    private Amount amount;
    private List<Message> messages;
    private Recurrence recurrence;
    private List<Timing> timings;

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getToken() {
        return token;
    }

    public void setToken(long token) {
        this.token = token;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean isUpdatable() {
        return updatable;
    }

    public void setUpdatable(Boolean updatable) {
        this.updatable = updatable;
    }

    public Boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(Boolean cancellable) {
        this.cancellable = cancellable;
    }

    public Amount getAmount() {
        return amount;
    }

    public void setAmount(Amount amount) {
        this.amount = amount;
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

    public void setRecurrence(Recurrence recurrence) {
        this.recurrence = recurrence;
    }

    public List<Timing> getTimings() {
        return timings;
    }

    public void setTimings(List<Timing> timings) {
        this.timings = timings;
    }

    /**
     * Each message accessor passes a fixed type name to the shared lookup; for example, getMemo
     * reads the value of the first message whose type is exactly "MEMO".
     */
    public String getMemo() {
        return getMessageValue("MEMO");
    }

    public void setMemo(String memo) {
        setMessageValue("MEMO", memo);
    }

    public String getTitle() {
        return getMessageValue("TITLE");
    }

    public void setTitle(String title) {
        setMessageValue("TITLE", title);
    }

    public String getDeclineReason() {
        return getMessageValue("DECLINE_REASON");
    }

    public void setDeclineReason(String reason) {
        setMessageValue("DECLINE_REASON", reason);
    }

    public String getMoneySentFootnote() {
        return getMessageValue("MONEY_SENT_FOOTNOTE");
    }

    public void setMoneySentFootnote(String footnote) {
        setMessageValue("MONEY_SENT_FOOTNOTE", footnote);
    }

    public String getFundsAvailabilityMsg() {
        return getMessageValue("FUNDS_AVAILABILITY_MSG");
    }

    public void setFundsAvailabilityMsg(String msg) {
        setMessageValue("FUNDS_AVAILABILITY_MSG", msg);
    }

    /**
     * Scans in list order and returns the first case-sensitive type match, so a second "TITLE"
     * entry is never read. A null list or no match gives "" rather than null, so an absent message
     * looks the same as an empty value.
     */
    private String getMessageValue(String type) {
        if (messages != null) {
            for (Message message : messages) {
                if (message.getType().equals(type)) {
                    return message.getValue();
                }
            }
        }
        return "";
    }

    /**
     * Updates the first matching message in place and returns. If the list is null or lacks that
     * type, nothing is added and the value is dropped, so getTitle after setTitle("x") still
     * returns "" when no TITLE message exists.
     */
    private void setMessageValue(String type, String value) {
        if (messages != null) {
            for (Message message : messages) {
                if (message.getType().equals(type)) {
                    message.setValue(value);
                    return;
                }
            }
        }
    }

    public String getEarliestProcessDate() {
        return getTimingValue("EARLIEST_PROCESS");
    }

    public String getEarliestDeliveryDate() {
        return getTimingValue("EARLIEST_DUE");
    }

    /**
     * Compares types with case-sensitive equals, unlike getTimingValue, so only an entry typed
     * exactly "DELIVER_BY" is updated; like setMessageValue, it never adds an entry.
     */
    public void setDeliveryByDate(String deliverByDate) {
        if (timings != null) {
            for (Timing timing : timings) {
                if (timing.getType().equals("DELIVER_BY")) {
                    timing.setValue(deliverByDate);
                    return;
                }
            }
        }
    }

    public String getDeliveryByDate() {
        return getTimingValue("DELIVER_BY");
    }

    public String getDeliverDate() {
        return getTimingValue("DELIVER_DATE");
    }

    public String getSendOnDate() {
        return getTimingValue("SEND_ON");
    }

    public String getNextPayment() {
        return getTimingValue("NEXT_PAYMENT");
    }

    public String getDisplayDate() {
        return getTimingValue("DISPLAY_DATE");
    }

    public String getExpiredDate() {
        return getTimingValue("EXPIRED_ON");
    }

    /**
     * Returns the label, not the value, of the first timing whose type matches EXPIRED_ON in any
     * case, or "" if there is none.
     */
    public String getExpiredDateLabel() {
        if (timings != null) {
            for (Timing timing : timings) {
                if (timing.getType().equalsIgnoreCase("EXPIRED_ON")) {
                    return timing.getLabel();
                }
            }
        }
        return "";
    }

    public String getAcceptedOn() {
        return getTimingValue("ACCEPTED_ON");
    }

    public String getReceivedOn() {
        return getTimingValue("RECEIVED_ON");
    }

    /**
     * Reads the same DELIVER_BY timing as getDeliveryByDate, so both return the same string.
     */
    public String getDueDate() {
        return getTimingValue("DELIVER_BY");
    }

    /**
     * The type match ignores case, so a timing typed "send_on" still answers getSendOnDate; the
     * first match wins, and a null list or no match gives "".
     */
    private String getTimingValue(String type) {
        if (timings != null) {
            for (Timing timing : timings) {
                if (timing.getType().equalsIgnoreCase(type)) {
                    return timing.getValue();
                }
            }
        }
        return "";
    }

    /**
     * True only for a non-null recurrence whose frequency label is present and not exactly
     * "ONE_TIME": "WEEKLY" gives true, while a null label gives false.
     */
    public boolean isRepeating() {
        return (recurrence != null) && recurrence.getFrequencyLabel() != null && !recurrence.getFrequencyLabel().equals("ONE_TIME");
    }

}
