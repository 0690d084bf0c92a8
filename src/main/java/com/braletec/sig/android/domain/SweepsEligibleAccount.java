package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * An account that can have a sweep, with its sweep details when a sweep is set up.
 */
public class SweepsEligibleAccount implements Serializable {

	private String id;
	private String name;
	private SweepDetails sweepDetails;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public SweepDetails getSweepDetails() {
		return sweepDetails;
	}
}
