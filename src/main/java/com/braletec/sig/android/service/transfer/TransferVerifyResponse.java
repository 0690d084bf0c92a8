/*
 * Response object for a transfer verification that adds a form id, a cut-off message and a
 * transfer payment to the fields inherited from JPResponse, and can be serialized.
 */
package com.braletec.sig.android.service.transfer;

import com.braletec.sig.android.domain.TransferPayment;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class TransferVerifyResponse extends JPResponse implements Serializable {

	/**
	 * Fixed at 1 so that previously serialized instances stay readable as long as the value is
	 * left unchanged.
	 */
	private static final long serialVersionUID = 1L;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}
	private String formId;
	
	private String cutOffMessage;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getCutOffMessage() {
		return cutOffMessage;
	}

	public void setCutOffMessage(String cutOffMessage) {
		this.cutOffMessage = cutOffMessage;
	}

	private TransferPayment payment;

	public TransferPayment getPayment() {
		return payment;
	}

	public void setPayment(TransferPayment payment) {
		this.payment = payment;
	}
}
