/*
 * Holds what the service returns after an add-payee request: the form id, the parsed Payee, and
 * the title and message text shown when a duplicate payee is reported. BillPayPayeeService builds
 * it either empty, to carry errors, or from the whole response JSON through Gson.
 */
package com.braletec.sig.android.service.billpay;

import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;

public class BillPayPayeeAddResponse extends JPResponse implements
		Serializable {
	/**
	 * Status text that stands for a successfully added payee.
	 */
	public static final String SUCCESS_STATUS = "Active";
	private static final long serialVersionUID = 1L;

	private String formId;
	private Payee payee;
	/**
	 * The message and title fields are filled only when the server's JSON carries these keys;
	 * otherwise they stay null.
	 */
	private String duplicatePayeeFoundMsg;
	private String duplicatePayeeFoundTitle;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public Payee getPayee() {
		return payee;
	}

	public void setPayee(Payee payee) {
		this.payee = payee;
	}

	public String getDuplicatePayeeFoundMsg() {
		return duplicatePayeeFoundMsg;
	}

	public void setDuplicatePayeeFoundMsg(
			String duplicatePayeeFoundMsg) {
		this.duplicatePayeeFoundMsg = duplicatePayeeFoundMsg;
	}

	public String getDuplicatePayeeFoundTitle() {
		return duplicatePayeeFoundTitle;
	}

	public void setDuplicatePayeeFoundTitle(
			String duplicatePayeeFoundTitle) {
		this.duplicatePayeeFoundTitle = duplicatePayeeFoundTitle;
	}

}
