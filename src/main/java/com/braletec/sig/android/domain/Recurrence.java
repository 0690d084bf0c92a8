/*
 * Describes a payment recurrence: identifiers, counts of total and remaining payments, frequency
 * codes with a display label and two sub-frequencies, a duration, and flags for whether the series
 * is open-ended, updatable or cancellable. Payment counts are kept as Strings. remainingPayments
 * is normalized on write, so input that StringUtil.hasValue rejects is stored as null.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class Recurrence implements Serializable {
    public static final String ONE_TIME = "ONE_TIME";

    private static final long serialVersionUID = 1L;

    private String id;
    /**
     * Kept as a String like numberOfPayments; setRemainingPayments ensures it is either null or a
     * value accepted by StringUtil.hasValue.
     */
    private String remainingPayments;
    private String token;
    private Boolean openEnded;
    private Boolean seriesUpdatable;
    private Boolean seriesCancellable;
    private String numberOfPayments;
    private String payOnDescription;
    private String frequency;
    private String frequencyLabel;
    /**
     * The two sub-frequency slots are stored independently of frequency; no method here checks
     * them against each other.
     */
    private String subFrequency1;
    private String subFrequency2;

    private String duration;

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

    public boolean isOpenEnded() {
        return openEnded;
    }

    public void setOpenEnded(boolean openEnded) {
        this.openEnded = openEnded;
    }

    public boolean isSeriesUpdatable() {
        return seriesUpdatable;
    }

    public void setSeriesUpdatable(boolean seriesUpdatable) {
        this.seriesUpdatable = seriesUpdatable;
    }

    public boolean isSeriesCancellable() {
        return seriesCancellable;
    }

    public void setSeriesCancellable(boolean seriesCancellable) {
        this.seriesCancellable = seriesCancellable;
    }

    /**
     * Returns the stored value as it is, or null when no count was set.
     */
    public String getNumberOfPayments() {
        if (this.numberOfPayments != null) {
            return this.numberOfPayments;
        }

        return null;
    }

    public void setNumberOfPayments(String numberOfPayments) {
        this.numberOfPayments = numberOfPayments;
    }

    public String getRemainingPayments() {
        return remainingPayments;
    }

    /**
     * Stores the input only when StringUtil.hasValue accepts it and otherwise stores null, so
     * getRemainingPayments never returns a rejected value.
     */
    public void setRemainingPayments(String remainingPayments) {
        this.remainingPayments = StringUtil.hasValue(remainingPayments)
                ? remainingPayments : null;
    }

    public String getPayOnDescription() {
        return payOnDescription;
    }

    public void setPayOnDescription(String payOnDescription) {
        this.payOnDescription = payOnDescription;
    }

    public String getFrequency() { return frequency; }

    public void setFrequency(String frequency) { this.frequency = frequency; }

    public String getFrequencyLabel() { return frequencyLabel; }

    public void setFrequencyLabel(String frequencyLabel) { this.frequencyLabel = frequencyLabel; }

    public String getSubFrequency1() {
        return subFrequency1;
    }

    public void setSubFrequency1(String subFrequency1) {
        this.subFrequency1 = subFrequency1;
    }

    public String getSubFrequency2() {
        return subFrequency2;
    }

    public void setSubFrequency2(String subFrequency2) {
        this.subFrequency2 = subFrequency2;
    }

    public String getDuration() { return duration;}

    public void setDuration(String duration) { this.duration = duration;}
}
