/*
 * Holds one site where mobile ATM authentication can be used: name, type, address lines, city and
 * distance, all as text.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A branch or ATM where the mobile ATM authentication can be used.
 */
public class AtmMobileAuthLocation implements Serializable {

	private String siteName;
	private String siteType;
	private String addressLine1;
	private String addressLine2;
	private String city;
	/**
	 * Kept as text, unlike BranchLocation, which stores distance as a double.
	 */
	private String distance;

	public String getSiteName() {
		return siteName;
	}

	public String getSiteType() {
		return siteType;
	}

	public String getAddressLine1() {
		return addressLine1;
	}

	public String getAddressLine2() {
		return addressLine2;
	}

	public String getCity() {
		return city;
	}

	public String getDistance() {
		return distance;
	}
}
