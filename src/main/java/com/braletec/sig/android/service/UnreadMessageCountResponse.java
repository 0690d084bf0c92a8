package com.braletec.sig.android.service;

import com.google.gson.annotations.SerializedName;

/**
 * Response for the unread message count REST service call
 */
public class UnreadMessageCountResponse extends JPResponse {

	/**
	 * The JSON key "value" fills unreadCount. The count stays a string and is never parsed here.
	 */
	@SerializedName(value = "value")
	private String unreadCount;
	
	/**
	 * @return the value
	 */
	public String getUnreadCount() {
		return unreadCount;
	}


	/**
	 * @param value the value to set
	 */
	public void setUnreadCount(String value) {
		this.unreadCount = value;
	}
	
	
}
