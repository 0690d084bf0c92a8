/*
 * Serializable bean for one part of an opt-in offer, carrying display texts, a name, a type, an
 * earn content id, and merchant inclusion and exclusion lists. The type is a free String, and the
 * CATEGORY and MERCHANT constants give two values it can be matched against.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

public class OptInOfferComponent implements Serializable {

	private String marqueeComponent;

	private String additionalDisclosure;

	private String componentName;

	private String componentType;
	
	/**
	 * Nothing in this class reads these constants or checks componentType against them, so any
	 * value can be set.
	 */
	public static final String CATEGORY = "Category";
	public static final String MERCHANT = "Merchant";

	/**
	 * Both list holders may be null; a component can have inclusions, exclusions, both or neither.
	 */
	private MerchantInclusions merchantInclusions;

	private String earnContentId;

	private MerchantExclusions merchantExclusions;

	public String getMarqueeComponent() {
		return marqueeComponent;
	}

	public void setMarqueeComponent(String marqueeComponent) {
		this.marqueeComponent = marqueeComponent;
	}

	public String getAdditionalDisclosure() {
		return additionalDisclosure;
	}

	public void setAdditionalDisclosure(String additionalDisclosure) {
		this.additionalDisclosure = additionalDisclosure;
	}

	public String getComponentName() {
		return componentName;
	}

	public void setComponentName(String componentName) {
		this.componentName = componentName;
	}

	public MerchantInclusions getMerchantInclusions() {
		return merchantInclusions;
	}

	public void setMerchantInclusions(MerchantInclusions merchantInclusions) {
		this.merchantInclusions = merchantInclusions;
	}

	public String getEarnContentId() {
		return earnContentId;
	}

	public void setEarnContentId(String earnContentId) {
		this.earnContentId = earnContentId;
	}

	public MerchantExclusions getMerchantExclusions() {
		return merchantExclusions;
	}

	public void setMerchantExclusions(MerchantExclusions merchantExclusions) {
		this.merchantExclusions = merchantExclusions;
	}

	public String getComponentType() {
		return componentType;
	}

	public void setComponentType(String componentType) {
		this.componentType = componentType;
	}

}
