package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A promotion offer shown after login and the tracking values sent back about it.
 */
public class OfferDetail implements Serializable {

	private String status;
	private String trackKey;
	private String trackType;
	private int viewCount;

	public String getStatus() {
		return status;
	}

	public String getTrackKey() {
		return trackKey;
	}

	public String getTrackType() {
		return trackType;
	}

	public int getViewCount() {
		return viewCount;
	}
}
