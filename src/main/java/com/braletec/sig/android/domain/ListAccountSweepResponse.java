/*
 * Holds a list of sweep-eligible accounts together with minimum and incremental sweep amounts, on
 * top of the shared GenericResponse fields.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.GenericResponse;

import java.io.Serializable;

public class ListAccountSweepResponse extends GenericResponse implements Serializable {

	/**
	 * The array is stored and returned by reference, so a change made through either side shows up
	 * in this object.
	 */
	private SweepsEligibleAccount[] accounts;

	/**
	 * Both amounts stay as strings; nothing here parses or checks them.
	 */
	private String incrementalSweepAmount;

	private String minSweepAmount;

	public SweepsEligibleAccount[] getAccounts() {
		return accounts;
	}

	public void setAccounts(SweepsEligibleAccount[] accounts) {
		this.accounts = accounts;
	}

	public String getIncrementalSweepAmount() {
		return incrementalSweepAmount;
	}

	public void setIncrementalSweepAmount(String incrementalSweepAmount) {
		this.incrementalSweepAmount = incrementalSweepAmount;
	}

	public String getMinSweepAmount() {
		return minSweepAmount;
	}

	public void setMinSweepAmount(String minSweepAmount) {
		this.minSweepAmount = minSweepAmount;
	}

	@Override
	public String toString() {
		// Concatenating the array prints its default Object form, a type tag and a hash, rather
		// than the accounts it holds.
		return "ListAccountSweepResponse [accounts = " + accounts + ", incrementalSweepAmount = " + incrementalSweepAmount
				+ ", minSweepAmount = " + minSweepAmount + "]";
	}
}
