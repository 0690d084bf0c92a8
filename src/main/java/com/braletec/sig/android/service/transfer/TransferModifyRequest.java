/*
 * Holds the fields submitModifyRequest reads. usesPaymentModel defaults to true, which edits the
 * single payment, and updateModel defaults to false for the final submit.
 */
package com.braletec.sig.android.service.transfer;

public class TransferModifyRequest {
	public String formId = null;
	public Boolean usesPaymentModel = true;
	public Boolean updateModel = false;
	public String accountId = null;
	public String paymentId = null;
	public String paymentToken = null;
	public String paymentModelId = null;
	public String paymentModelToken = null;
	public String amount = null;
	public String numberOfPayments = null;
	public Boolean openEnded = null;
	public String frequency = null;
	public String subFrequency1 = null;
	public String subFrequency2 = null;
	public String dueDate = null;
	public String memo = null;
}
