/*
 * Service response carrying a read-only flag and an array of card previews.
 */
package com.braletec.sig.android.service;

public class AccountPreviewResponse extends JPResponse {

	private boolean isReadOnlyMode;

	private CardPreviewDetail[] cardPreViewDetails;

	public boolean isReadOnlyMode() {
		return this.isReadOnlyMode;
	}

	public void setReadOnlyMode(final boolean isReadOnlyMode) {
		this.isReadOnlyMode = isReadOnlyMode;
	}

	public CardPreviewDetail[] getCardPreViewDetails() {
		return this.cardPreViewDetails;
	}

	public void setCardPreViewDetails(final CardPreviewDetail[] cardPreviewDetails) {
		this.cardPreViewDetails = cardPreviewDetails;
	}

	/**
	 * Returns true only for a non-null, non-empty array; an array that was never set and an empty
	 * one both give false.
	 */
	public boolean hasCreditCardDetails() {
		return this.cardPreViewDetails != null && this.cardPreViewDetails.length > 0;
	}

}
