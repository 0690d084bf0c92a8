package com.braletec.sig.android.service.disclosures;

import com.braletec.sig.android.domain.Disclosure;
import com.braletec.sig.android.service.JPResponse;

import java.util.List;

/**
 * The disclosures listed by DisclosuresService (id, title and text of each).
 */
public class DisclosuresResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	private List<Disclosure> disclosures;

	public List<Disclosure> getDisclosures() {
		return disclosures;
	}

	public void setDisclosures(List<Disclosure> disclosures) {
		this.disclosures = disclosures;
	}
}
