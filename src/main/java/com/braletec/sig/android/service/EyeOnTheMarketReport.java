package com.braletec.sig.android.service;

import java.io.Serializable;

/**
 * One Eye on the Market report: the day it was published, its title and the URL of its document.
 */
public class EyeOnTheMarketReport implements Serializable {

	private static final long serialVersionUID = 1L;
	private String day;
	private String description;
	private String url;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
