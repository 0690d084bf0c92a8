/*
 * Holds a merchant list and a map of the same merchants keyed by id.
 */
package com.braletec.sig.android.service;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class MerchantsListResponse extends JPResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Merchant> merchants;
	private HashMap<String, Merchant> merchantsMap;

	public List<Merchant> getMerchants() {
		return merchants;
	}

	public void setMerchants(List<Merchant> mList) {
		this.merchants = mList;
	}

	public void setMerchantsMap(HashMap<String, Merchant> merchantsMap) {
		this.merchantsMap = merchantsMap;
	}
	
	public HashMap<String, Merchant> getMerchantsMap(){
		// The map is built lazily from the list on the first call if no map was set. Later list
		// changes are not reflected, a duplicate id keeps the last merchant, and with neither
		// field set the method returns null.
		if (merchantsMap == null && merchants != null) {
			merchantsMap = new HashMap<String, Merchant>();
			for (Merchant mc : merchants) {
				merchantsMap.put(mc.getMerchantId(), mc);
			}

		}
		return merchantsMap;
	}
}
