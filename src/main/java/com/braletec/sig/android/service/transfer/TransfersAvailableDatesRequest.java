package com.braletec.sig.android.service.transfer;

/**
 * What AvailableDatesService sends to ask for the dates a repeating transfer can be moved to.
 */
public class TransfersAvailableDatesRequest {
	public Long fromId;
	public Long modelId;
	public boolean openEnded;
	public String remainingPayments;
	public String frequency;
	public String subFrequency1;
	public String subFrequency2;
}
