/*
 * Holds one activity row: its description, the link and image type that decide what opening it
 * shows, and the list of values displayed for it.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One activity row of an account with the values shown for it and what its link opens.
 */
public class AccountActivity implements Serializable {

	private String description;
	private String transactionId;
	private String seqNum;
	private String linkType;
	private String imageType;
	private String udk;
	private ArrayList<ActivityValue> values;

	/**
	 * Starts with an empty list, so getValues on a row built here returns that list rather than
	 * null, and callers add to this same list.
	 */
	public AccountActivity() {
		values = new ArrayList<ActivityValue>();
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getSeqNum() {
		return seqNum;
	}

	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}

	public String getLinkType() {
		return linkType;
	}

	public void setLinkType(String linkType) {
		this.linkType = linkType;
	}

	public String getImageType() {
		return imageType;
	}

	public void setImageType(String imageType) {
		this.imageType = imageType;
	}

	public String getUdk() {
		return udk;
	}

	public ArrayList<ActivityValue> getValues() {
		return values;
	}
}
