package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * A payment option of a payee (e.g. minimum due) with its amount, or whether the amount has to be entered.
 */
public class PaymentOption implements Serializable {

	private String id;
	private String label;
	private String subLabel;
	private String shortDescription;
	private BigDecimal amount;
	private boolean amountRequired;

	public String getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public String getSubLabel() {
		return subLabel;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public BigDecimal getAmount() {
		return amount;
	}

	public boolean isAmountRequired() {
		return amountRequired;
	}
}
