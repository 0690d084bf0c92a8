/*
 * Serializable merchant entry holding string limits, id, name, status, item id, terms text and a
 * set of logos at several sizes. getDipSize supplies a dp size for the screen density.
 * getMerchantLogoUrl turns a dp size into a pixel bucket and returns the matching logo's URL.
 * compareTo orders merchants by name.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.Serializable;

public class Merchant implements Serializable, Comparable {

    /**
     * Amounts stay as strings; nothing here parses or compares them.
     */
    private String maxAmount;
    private String minAmount;
    private String merchantId;
    private String merchantName;
    private MerchantLogo[] merchantLogos;
	private String merchantStatus;
	private String itemId;
    private String termsAndConditionsText;
	
    public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public String getMerchantStatus() {
		return merchantStatus;
	}

	public void setMerchantStatus(String merchantStatus) {
		this.merchantStatus = merchantStatus;
	}

	public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getTermsAndConditionsText() {
        return termsAndConditionsText;
    }

    public void setTermsAndConditionsText(String termsAndConditionsText) {
        this.termsAndConditionsText = termsAndConditionsText;
    }

    public String getMerchantName() {
        return merchantName;
    }
    
    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public MerchantLogo[] getMerchantLogos() {
        return merchantLogos;
    }

    public void setMerchantLogos(MerchantLogo[] merchantLogos) {
        this.merchantLogos = merchantLogos;
    }
    
    /**
     * dimens is converted from dp to pixels, and pixels holds that value. Up to 50 maps to
     * SMALL, 80 to MEDIUM, 100 to LARGE and 200 to XLARGE; anything above is XXLARGE. For example,
     * 60 at density 2.0 is 120 pixels, which maps to XLARGE.
     */
    public String getMerchantLogoUrl(float dimens, DisplayMetrics displayMetrics) {
		float pixels = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dimens, displayMetrics);
		
		String size = "XXLARGE";
		
		if (pixels <= 50) {
			size = "SMALL";
		} else if (pixels <= 80) {
			size = "MEDIUM";
		} else if (pixels <= 100) {
			size = "LARGE";
		} else if (pixels <= 200) {
			size = "XLARGE";
		} 
		
		// Returns the URL of the first logo whose size label equals the bucket, or null when none
		// does. merchantLogos must be non-null, since its length is read.
		for (int i = 0; i < merchantLogos.length; i++) {
			MerchantLogo logo = merchantLogos[i];
			if (logo.getSize().equals(size)) {
				return logo.getURL();
			}
		}
		
		return null;
	}
    
	/**
	 * Gives 120 dp only for DENSITY_XXHIGH and 60 dp for every other density, listed or not.
	 * Passed to getMerchantLogoUrl, 60 dp at density 1.0 is 60 pixels and picks MEDIUM, while 120
	 * dp at density 3.0 is 360 pixels and picks XXLARGE.
	 */
	public int getDipSize(Context context) {
		int dimen = 0;
		switch (context.getResources().getDisplayMetrics().densityDpi) {
			case DisplayMetrics.DENSITY_LOW:
				dimen = 60;
				break;
			case DisplayMetrics.DENSITY_MEDIUM:
				dimen = 60;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				dimen = 60;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				dimen = 60;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				dimen = 120;
				break;
			default:
				dimen = 60;
				break;
		}
		
		return dimen;
	}
	
	@Override
	public int compareTo(Object another) {
		// Compares names ignoring case, so "alpha" sorts before "Beta". A non-Merchant argument
		// throws ClassCastException, and a null name throws NullPointerException.
		Merchant otherMerchant = (Merchant)another;
    	return (this.getMerchantName().compareToIgnoreCase(otherMerchant.getMerchantName()));
	}
}
