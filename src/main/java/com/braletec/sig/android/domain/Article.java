package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An article of the "eye on the market" list.
 */
public class Article implements Serializable {

	private String date;
	private String shortTitle;
	private String url;

	public String getDate() {
		return date;
	}

	public String getShortTitle() {
		return shortTitle;
	}

	public String getUrl() {
		return url;
	}
}
