/*
 * Serializable bean for one opt-in offer. It groups the offer's identity, texts, status,
 * activation and offer-period dates and an image with two nested holders, Offers and
 * OptInOfferComponents. Getters and setters pass the nested objects by reference, so changing a
 * returned holder changes this offer too. No field is derived from another, and each abbreviated
 * date is stored apart from its full form with nothing keeping the two in step.
 */
package com.braletec.sig.android.chasepay.domain;

import java.io.Serializable;

/**
 * Contains all information about an offer.
 *
 */
public class OptInOffer implements Serializable {

	/**
	 * End of the activation window; like every date here it is plain text with no format enforced,
	 * so comparisons need parsing by the caller.
	 */
	private String offerActivationEndDate;

	/**
	 * The identifier is kept as text, and offer equality does not use it because equals is not
	 * overridden.
	 */
	private String offerGuid;

	private String offerPeriodEndDate;

	/**
	 * Status is free text; this class defines no set of allowed values.
	 */
	private String status;

	private String offerDisclosure;

	private String offerActivationStartDate;

	private String name;

	private String offerDescriptionLong;

	private String offerDescriptionShort;

	/**
	 * Holder of the offer's Offer array; null until set.
	 */
	private Offers offers;

	/**
	 * Components may carry merchant inclusion and exclusion lists and a component type.
	 */
	private OptInOfferComponents optInOfferComponents;

	/**
	 * Short form of offerActivationStartDate, set on its own; updating one does not update the
	 * other.
	 */
	private String offerActivationStartDateAbbreviated;

	private String offerPeriodEndDateAbbreviated;

	/**
	 * Image holder; null until set.
	 */
	private OfferImage offerImage;

	/**
	 * The offer period is separate from the activation window above, and the two pairs of dates
	 * are set independently.
	 */
	private String offerPeriodStartDate;

	private String offerPeriodStartDateAbbreviated;

	private String offerActivationEndDateAbbreviated;

	/**
	 * The duration is stored as given rather than computed from the period dates.
	 */
	private String offerDuration;

	public String getOfferDescriptionShort() {
		return offerDescriptionShort;
	}

	public void setOfferDescriptionShort(String offerDescriptionShort) {
		this.offerDescriptionShort = offerDescriptionShort;
	}

	public String getOfferActivationStartDateAbbreviated() {
		return offerActivationStartDateAbbreviated;
	}

	public void setOfferActivationStartDateAbbreviated(
			String offerActivationStartDateAbbreviated) {
		this.offerActivationStartDateAbbreviated = offerActivationStartDateAbbreviated;
	}

	public Offers getOffers() {
		return offers;
	}

	public void setOffers(Offers offers) {
		this.offers = offers;
	}

	public String getOfferActivationStartDate() {
		return offerActivationStartDate;
	}

	public void setOfferActivationStartDate(String offerActivationStartDate) {
		this.offerActivationStartDate = offerActivationStartDate;
	}

	public String getOfferPeriodStartDate() {
		return offerPeriodStartDate;
	}

	public void setOfferPeriodStartDate(String offerPeriodStartDate) {
		this.offerPeriodStartDate = offerPeriodStartDate;
	}

	public String getOfferPeriodEndDate() {
		return offerPeriodEndDate;
	}

	public void setOfferPeriodEndDate(String offerPeriodEndDate) {
		this.offerPeriodEndDate = offerPeriodEndDate;
	}

	public String getOfferDescriptionLong() {
		return offerDescriptionLong;
	}

	public void setOfferDescriptionLong(String offerDescriptionLong) {
		this.offerDescriptionLong = offerDescriptionLong;
	}

	public String getOfferDuration() {
		return offerDuration;
	}

	public void setOfferDuration(String offerDuration) {
		this.offerDuration = offerDuration;
	}

	public OptInOfferComponents getOptInOfferComponents() {
		return optInOfferComponents;
	}

	public void setOptInOfferComponents(
			OptInOfferComponents optInOfferComponents) {
		this.optInOfferComponents = optInOfferComponents;
	}

	public String getOfferActivationEndDateAbbreviated() {
		return offerActivationEndDateAbbreviated;
	}

	public void setOfferActivationEndDateAbbreviated(
			String offerActivationEndDateAbbreviated) {
		this.offerActivationEndDateAbbreviated = offerActivationEndDateAbbreviated;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOfferDisclosure() {
		return offerDisclosure;
	}

	public void setOfferDisclosure(String offerDisclosure) {
		this.offerDisclosure = offerDisclosure;
	}

	public OfferImage getOfferImage() {
		return offerImage;
	}

	public void setOfferImage(OfferImage offerImage) {
		this.offerImage = offerImage;
	}

	public String getOfferPeriodStartDateAbbreviated() {
		return offerPeriodStartDateAbbreviated;
	}

	public void setOfferPeriodStartDateAbbreviated(
			String offerPeriodStartDateAbbreviated) {
		this.offerPeriodStartDateAbbreviated = offerPeriodStartDateAbbreviated;
	}

	public String getOfferGuid() {
		return offerGuid;
	}

	public void setOfferGuid(String offerGuid) {
		this.offerGuid = offerGuid;
	}

	public String getOfferActivationEndDate() {
		return offerActivationEndDate;
	}

	public void setOfferActivationEndDate(String offerActivationEndDate) {
		this.offerActivationEndDate = offerActivationEndDate;
	}

	public String getOfferPeriodEndDateAbbreviated() {
		return offerPeriodEndDateAbbreviated;
	}

	public void setOfferPeriodEndDateAbbreviated(
			String offerPeriodEndDateAbbreviated) {
		this.offerPeriodEndDateAbbreviated = offerPeriodEndDateAbbreviated;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
