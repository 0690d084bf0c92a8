/*
 * Read-only holder of a QuickPay confirmation answer; with no constructor or setters declared,
 * each field keeps its Java default (null or false) unless the object is filled reflectively.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;

/**
 * Response of confirming a QuickPay send or request.
 */
public class QuickPaySendTransactionConfirmResponse extends JPResponse {

	private String transactionId;
	private String status;
	private String amount;
	private String senderCode;
	/**
	 * Paired with QPSettlementMsgType, which tells how this settlement message text is meant to be
	 * shown.
	 */
	private String QPSettlementMsg;
	private String QPSettlementMsgType;
	private boolean expedited;
	private boolean repeatingPayment;

	public String getTransactionId() {
		return transactionId;
	}

	public String getStatus() {
		return status;
	}

	public String getAmount() {
		return amount;
	}

	public String getSenderCode() {
		return senderCode;
	}

	public String getQPSettlementMsg() {
		return QPSettlementMsg;
	}

	public String getQPSettlementMsgType() {
		return QPSettlementMsgType;
	}

	public boolean isExpedited() {
		return expedited;
	}

	public boolean isRepeatingPayment() {
		return repeatingPayment;
	}
}
