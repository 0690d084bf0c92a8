/*
 * Holds the fields that addTransfer reads to validate or submit a new transfer.
 */
package com.braletec.sig.android.service.transfer;

public class TransferAddRequest {
	public String formId = null;
	public Long accountId = null;
	public Long creditAccountId = null;
	public String amount = null;
	public String dueDate = null;
	public String memo = null;
}
