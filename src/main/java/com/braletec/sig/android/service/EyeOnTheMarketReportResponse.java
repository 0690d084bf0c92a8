/*
 * Holds the list of market reports built by the service.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EyeOnTheMarketReportResponse extends JPResponse implements
		Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty list and is never reassigned, so getReports never returns null. It
	 * returns this same list, so callers can change it.
	 */
	private List<EyeOnTheMarketReport> reports = new ArrayList<EyeOnTheMarketReport>();

	public void addReport(EyeOnTheMarketReport report) {
		reports.add(report);
	}

	public List<EyeOnTheMarketReport> getReports() {
		return reports;
	}

}
