/*
 * Server response to accepting a quick pay payment. It adds a status string, an info message and
 * the resulting transaction item to the common JPResponse fields.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response from the server for a given quick pay transaction
 */
public class QuickPayAcceptMoneyResponse extends JPResponse implements Serializable {

	private static final long serialVersionUID = 1579355442726153450L;
	private String status;
	private String contentInfoMsg;
	/**
	 * Gson fills this field from the JSON key contentData, so renaming the Java field does not
	 * change the wire format.
	 */
	@SerializedName("contentData")
	private QuickPayTransactionActivityItem transactionDetails;

	/**
	 * Success depends only on the inherited error message list being empty; the status string is
	 * not consulted.
	 */
	public boolean isSuccess()
	{
		return getErrorMessages().size() == 0;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getStatus() {
		return status;
	}

	public String getContentInfoMsg() {
		return contentInfoMsg;
	}

	public void setContentInfoMsg(String contentInfoMsg) {
		this.contentInfoMsg = contentInfoMsg;
	}

    public QuickPayTransactionActivityItem getTransactionDetails() {
        return transactionDetails;
    }

    public void setTransactionDetails(QuickPayTransactionActivityItem transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}
