/*
 * Holds the active and spent e-gift card lists from a response and fills in each card's merchant
 * name and logo URL from a merchant map. The has checks guard the enrichment loops so that null or
 * empty lists are skipped. populateMerchantLogosAndNames changes the card objects inside the lists
 * in place.
 */
package com.braletec.sig.android.chasepay.service;

import android.util.DisplayMetrics;

import com.braletec.sig.android.chasepay.domain.EGiftCard;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.Merchant;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class EGiftCardsListResponse extends JPResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private ArrayList<EGiftCard> activeEGiftCards;
	private ArrayList<EGiftCard> spentEGiftCards;
	
	public ArrayList<EGiftCard> getActiveEGiftCards() {
		return activeEGiftCards;
	}

	public void setActiveEGiftCards(ArrayList<EGiftCard> activeCards) {
		this.activeEGiftCards = activeCards;
	}

	public ArrayList<EGiftCard> getSpentEGiftCards() {
		return spentEGiftCards;
	}

	public void setSpentEGiftCards(ArrayList<EGiftCard> spentCards) {
		this.spentEGiftCards = spentCards;
	}
	
	/**
	 * False for both a null list and an empty one, so callers can skip the list without their own
	 * null check.
	 */
	public boolean hasActiveEGiftCards(){
		return this.activeEGiftCards!=null && this.activeEGiftCards.size() > 0 ;
	}
	
	public boolean hasSpentEGiftCards(){
		return this.spentEGiftCards!=null && this.spentEGiftCards.size() > 0 ;
	}
	
	/**
	 * A card keeps its existing name and logo when the map is null or has no entry for its
	 * merchant id. Both lists go through the same steps, and every matched card asks its merchant
	 * for a logo URL with a fixed 60.0F and the given metrics.
	 */
	public void populateMerchantLogosAndNames(HashMap<String, Merchant> merchantsMap, DisplayMetrics metrics) {
		// Set the logo urls and the merchant names
		if (this.hasActiveEGiftCards()) {
			EGiftCard egc;
			for (int i = 0; i < activeEGiftCards.size(); i++) {
				egc = activeEGiftCards.get(i);
				if (merchantsMap != null && merchantsMap.get(egc.getMerchantId()) != null) {
					Merchant merchant = merchantsMap.get(egc.getMerchantId());
					egc.setMerchantName(merchant.getMerchantName());
					egc.setMerchantLogoUrl(merchant.getMerchantLogoUrl(60.0F, metrics));
				}
			}
		}
		if (this.hasSpentEGiftCards()) {
			EGiftCard egc;
			for (int i = 0; i < spentEGiftCards.size(); i++) {
				egc = spentEGiftCards.get(i);
				if (merchantsMap != null && merchantsMap.get(egc.getMerchantId()) != null) {
					Merchant merchant = merchantsMap.get(egc.getMerchantId());
					egc.setMerchantName(merchant.getMerchantName());
					egc.setMerchantLogoUrl(merchant.getMerchantLogoUrl(60.0F, metrics));
				}
			}
		}
	}
}
