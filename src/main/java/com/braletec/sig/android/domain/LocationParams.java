/*
 * Serializable bean for one channel's location timeout and accuracy, the element type of
 * MobileInitData's location settings. The int fields read 0 and the channel id reads null until
 * set, and no unit is fixed here for either int.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class LocationParams implements Serializable {
	
	private int locationTimeout;
	private String channelID;
	private int locationAccuracy;
	
	public int getLocationTimeout() {
		return locationTimeout;
	}
	public void setLocationTimeout(int locationTimeout) {
		this.locationTimeout = locationTimeout;
	}
	public String getChannelID() {
		return channelID;
	}
	public void setChannelID(String channelID) {
		this.channelID = channelID;
	}
	public int getLocationAccuracy() {
		return locationAccuracy;
	}
	public void setLocationAccuracy(int locationAccuracy) {
		this.locationAccuracy = locationAccuracy;
	}

	
}
