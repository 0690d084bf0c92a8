package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.Advisor;

import java.util.List;

/**
 * The customer's advisor team, filled by TeamInfoService: the company name and its advisors.
 */
public class TeamInfoResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private String companyName;
	private List<Advisor> advisors;

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public List<Advisor> getAdvisors() {
		return advisors;
	}

	public void setAdvisors(List<Advisor> advisors) {
		this.advisors = advisors;
	}
}
