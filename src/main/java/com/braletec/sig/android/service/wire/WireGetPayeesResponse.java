/*
 * Holds the wire payee list that WireService sets through setPayees; it stays null until then.
 */
package com.braletec.sig.android.service.wire;

import com.braletec.sig.android.domain.Payee;
import com.braletec.sig.android.service.JPResponse;

import java.util.List;

/**
 * Wire recipients listed by WireService.fetchPayees.
 */
public class WireGetPayeesResponse extends JPResponse {

	private List<Payee> payees;

	public List<Payee> getPayees() {
		return payees;
	}

	/**
	 * Stores the given list itself, not a copy.
	 */
	public void setPayees(List<Payee> payees) {
		this.payees = payees;
	}
}
