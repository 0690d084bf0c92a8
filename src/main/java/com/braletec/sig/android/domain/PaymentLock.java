/*
 * Holds a lock's numeric id, name and amount as settable fields; the remaining principal has only
 * a getter.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A rate lock of a payment with the amount paid towards it.
 */
public class PaymentLock implements Serializable {

	private int id;
	private String name;
	/**
	 * BigDecimal keeps the amount exact in decimal, unlike remainingPrincipal, which stays text.
	 */
	private BigDecimal amount;
	private String remainingPrincipal;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}

	public String getRemainingPrincipal() {
		return remainingPrincipal;
	}
}
