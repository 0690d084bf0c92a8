/*
 * Response returning one created e-gift card; Gson maps the JSON key egiftCard onto the eGiftCard
 * field, so the field name itself does not affect parsing.
 */
package com.braletec.sig.android.chasepay.service;

import com.braletec.sig.android.chasepay.domain.EGiftCard;
import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EGiftCardCreateResponse extends JPResponse implements Serializable {
	
	@SerializedName(value = "egiftCard")
	private EGiftCard eGiftCard;
	
	public EGiftCard getEGiftCard() {
		return eGiftCard;
	}

	public void setEGiftCard(EGiftCard eGiftCard) {
		this.eGiftCard = eGiftCard;
	}
}
