package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A chart image of a quote. NULL_CHART stands for a quote without a chart.
 */
public class Chart implements Serializable {

	private String label;
	private String url;

	public static final Chart NULL_CHART = new Chart();

	public String getLabel() {
		return label;
	}

	public String getUrl() {
		return url;
	}
}
