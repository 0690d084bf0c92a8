/*
 * Holds the schedule of a repeating payment: its id, frequency, next dates, payment counts,
 * duration and a token. Each value is stored and returned as given, with no checks or conversion.
 */
package com.braletec.sig.android.domain.quickpay;

import java.io.Serializable;

public class QuickPayRepeatingInfo implements Serializable {

	private String repeatingId;
	private String frequency;
	/**
	 * Both next dates are kept as strings, so comparing or formatting them is left to callers.
	 */
	private String nextDeliverByDate;
	private String nextSendonDate;
	/**
	 * Counts are strings, not numbers; callers parse them if they need arithmetic.
	 */
	private String numberOfPayments;
	private String numberOfRemainingPayments;
	/**
	 * An unset flag is false, which reads as a schedule with an end.
	 */
	private boolean openEnded;
	private String duration;
	private String frequencyLabel;
	private String token;

	public String getRepeatingId() {
		return repeatingId;
	}
	
	public void setRepeatingId(String repeatingId) {
		this.repeatingId = repeatingId;
	}
	
	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
	
	public String getFrequency() {
		return frequency;
	}
	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}
	public String getNextDeliverByDate() {
		return nextDeliverByDate;
	}
	public void setNextDeliverByDate(String nextDeliverByDate) {
		this.nextDeliverByDate = nextDeliverByDate;
	}
	public String getNextSendonDate() {
		return nextSendonDate;
	}
	public void setNextSendonDate(String nextSendonDate) {
		this.nextSendonDate = nextSendonDate;
	}
	public String getNumberOfPayments() {
		return numberOfPayments;
	}
	public void setNumberOfPayments(String numberOfPayments) {
		this.numberOfPayments = numberOfPayments;
	}
	public String getNumberOfRemainingPayments() {
		return numberOfRemainingPayments;
	}
	public void setNumberOfRemainingPayments(String numberOfRemainingPayments) {
		this.numberOfRemainingPayments = numberOfRemainingPayments;
	}
	public boolean isOpenEnded() {
		return openEnded;
	}
	public void setOpenEnded(boolean openEnded) {
		this.openEnded = openEnded;
	}
        public String getDuration() {
                return duration;
        }
        public void setDuration(String duration) {
                this.duration = duration;
        }
        public String getFrequencyLabel() {
                return frequencyLabel;
        }
        public void setFrequencyLabel(String frequencyLabel) {
                this.frequencyLabel = frequencyLabel;
        }

	
}
