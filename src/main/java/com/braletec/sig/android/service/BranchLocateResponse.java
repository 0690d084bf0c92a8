package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.BranchLocation;

import java.util.List;

/**
 * Holds branch/ATM search results; locations stays null when the search returns early for lack of
 * a location.
 */
public class BranchLocateResponse extends JPResponse {
	private List<BranchLocation> locations;

	/**
	 * Set the list of locations found.
	 * @param branchLocations List of locations to set.
	 */
	public void setLocations(List<BranchLocation> branchLocations) {
		this.locations = branchLocations;
	}

	/**
	 * Get the list of locations found.
	 * @return List of locations.
	 */
	public List<BranchLocation> getLocations() {
		return locations;
	}
}
