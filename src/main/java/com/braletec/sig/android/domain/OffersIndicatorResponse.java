/*
 * Gson-mapped JPResponse subclass holding a response code and description, a transaction id, a
 * GUID, an XP user id and a list of node strings, all exposed through plain accessors.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OffersIndicatorResponse extends JPResponse {
	private String ResponseCode;
	private String ResponseCodeDesc;
	@SerializedName("XP_TransactionId")
	private String transactionId;
	private String GUID;
	@SerializedName("XP_UID")
	private String xpUid;

	private List<String> Nodes;

	public String getResponseCode() {
		return ResponseCode;
	}

	public void setResponseCode(String responseCode) {
		ResponseCode = responseCode;
	}

	public String getResponseCodeDesc() {
		return ResponseCodeDesc;
	}

	public void setResponseCodeDesc(String responseCodeDesc) {
		ResponseCodeDesc = responseCodeDesc;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getGUID() {
		return GUID;
	}

	public void setGUID(String gUID) {
		GUID = gUID;
	}

	public String getXpUid() {
		return xpUid;
	}

	public void setXpUid(String xpUid) {
		this.xpUid = xpUid;
	}

	public List<String> getNodes() {
		return Nodes;
	}

	public void setNodes(List<String> nodes) {
		Nodes = nodes;
	}
}
