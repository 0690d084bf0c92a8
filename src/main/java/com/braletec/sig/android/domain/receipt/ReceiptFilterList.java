package com.braletec.sig.android.domain.receipt;

import java.io.Serializable;

/**
 * A filter of the receipt list, shown by its label.
 */
public class ReceiptFilterList implements Serializable {

	private String label;

	public String getLabel() {
		return label;
	}
}
