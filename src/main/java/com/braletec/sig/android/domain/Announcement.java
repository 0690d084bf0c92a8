package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An announcement shown after login; it is shown only when required.
 */
public class Announcement implements Serializable {

	private String message;
	private String url;
	private boolean announcementRequired;

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public boolean isAnnouncementRequired() {
		return announcementRequired;
	}
}
