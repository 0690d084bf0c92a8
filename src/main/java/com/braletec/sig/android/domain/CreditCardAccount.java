/*
 * Credit card account model holding balance, rewards, offers and offer-response data, plus helpers
 * that pick and describe offers. hasActivatedOrActivatedNowOffers and getOptedOffer scan the
 * offers array by status text. getValidityDate matches an offer to an OfferResponse by id to build
 * a date range. compareTo orders accounts by availableRewards parsed as a float, largest first,
 * with accounts that have no rewards placed ahead of all others.
 */
package com.braletec.sig.android.domain;

import android.text.TextUtils;

import com.braletec.sig.android.chasepay.domain.OptInOffer;
import com.braletec.sig.android.chasepay.service.OfferResponse;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Formatter;
import java.util.List;

public class CreditCardAccount implements Serializable, Comparable<CreditCardAccount> {

    private String currentBalance;
    private String availableRewards;
    private String mask;
    private String id;
    private String upcomingRewards;
    private boolean goodStanding;
    private CreditCardOffer[] offers;
    private String rewardsAgreementUrl;
    /**
     * Opt-in offer responses searched by getValidityDate, linked to the offers array only through
     * matching offer ids.
     */
    private List<OfferResponse> offerResponseList;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAvailableRewards() {
        return availableRewards;
    }

    public void setAvailableRewards(String availableRewards) {
        this.availableRewards = availableRewards;
    }

    public CreditCardOffer[] getOffers() {
        return offers;
    }

    public void setOffers(CreditCardOffer[] offers) {
        this.offers = offers;
    }

    public String getUpcomingRewards() {
        return upcomingRewards;
    }

    public void setUpcomingRewards(String upcomingRewards) {
        this.upcomingRewards = upcomingRewards;
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    public String getCurrentBalance() {
        return currentBalance;
    }

    public void setCurrentBalance(String currentBalance) {
        this.currentBalance = currentBalance;
    }

    public boolean getGoodStanding() {
        return goodStanding;
    }

    public void setGoodStanding(boolean goodStanding) {
        this.goodStanding = goodStanding;
    }

    public String getRewardsAgreementUrl() {
        return rewardsAgreementUrl;
    }

    public void setRewardsAgreementUrl(String rewardsAgreementUrl) {
        this.rewardsAgreementUrl = rewardsAgreementUrl;
    }

    public List<OfferResponse> getOfferResponseList() {
        return offerResponseList;
    }

    public void setOfferResponseList(List<OfferResponse> offerResponseList) {
        this.offerResponseList = offerResponseList;
    }

    /**
     * Returns true at the first offer whose status is ACTIVATED or ACTIVATED_NOW, ignoring case;
     * result never changes, so a null array or no match gives false. Every offer's status must be
     * non-null or equalsIgnoreCase throws.
     */
    public boolean hasActivatedOrActivatedNowOffers() {
        boolean result = false;

        final CreditCardOffer[] offers = getOffers();
        if (offers != null) {
            for (final CreditCardOffer offer : offers) {
                if (offer.getStatus().equalsIgnoreCase("ACTIVATED") || offer.getStatus().equalsIgnoreCase("ACTIVATED_NOW")) {
                    return true;
                }
            }
        }
        return result;
    }

    /**
     * Returns an empty string when the offer is null, no response matches, or either abbreviated
     * date is blank; otherwise it joins them as start and end, so start A and end B give "A - B".
     */
    public String getValidityDate(final CreditCardOffer creditCardOffer) {
        String offerValidityDate = "";
        if (creditCardOffer != null) {
            final String offerID = creditCardOffer.getOfferId();
            final List<OfferResponse> offerResponseList = getOfferResponseList();
            if (offerResponseList != null) {
                for (final OfferResponse offerResponse : offerResponseList) {
                    // Null entries and responses without a result or opt-in offer are skipped
                    // instead of failing.
                    if (offerResponse == null) {
                        continue;
                    }
                    final OptInOffer optInOffer = offerResponse.getResult() == null ? null : offerResponse.getResult().getOptInOffer();
                    // A response matches when the first entry of its opt-in offer list has the
                    // offer's id, so that list must hold at least one entry.
                    if (optInOffer != null && optInOffer.getOffers().getOffer()[0].getId().equals(offerID)) {
                        final String offerPeriodStartDate = optInOffer.getOfferPeriodStartDateAbbreviated();
                        final String offerPeriodEndDate = optInOffer.getOfferPeriodEndDateAbbreviated();
                        final Formatter formatter = new Formatter();
                        if (StringUtil.isNotBlank(offerPeriodStartDate) && StringUtil.isNotBlank(offerPeriodEndDate)) {
                            offerValidityDate = formatter.format("%s - %s", offerPeriodStartDate, offerPeriodEndDate).toString();
                        }
                        // The first matching response ends the search even if its dates are blank
                        // and the result stays empty.
                        return offerValidityDate;
                    }
                }
            }
        }
        return offerValidityDate;
    }

    /**
     * offers must be non-null and non-empty because offers[0] is read first. Examples: [ACTIVATED,
     * OTHER, ACTIVATED] returns the third offer, [ACTIVATED, ELIGIBLE] returns the second, and a
     * single offer is returned whatever its status.
     */
    public CreditCardOffer getOptedOffer() {
        final CreditCardOffer[] offers = getOffers();
        CreditCardOffer optedOffer = offers[0];
        final int numOffers = offers.length;
        if (offers.length > 1) {
            // The first eligible offer wins, otherwise the last activated one, otherwise the first offer
            for (int i = 0; i < numOffers; i++) {
                final CreditCardOffer offer = offers[i];
                if (offer.getStatus().equalsIgnoreCase("ELIGIBLE")) {
                    return offer;
                } else if (offer.getStatus().equalsIgnoreCase("ACTIVATED")) {
                    optedOffer = offer;
                }
            }
        }
        return optedOffer;
    }

    /**
     * Empty rewards sort first: empty against "5" gives -1, and two empties give 0. Otherwise the
     * arguments are swapped in Float.compare so higher rewards come first, e.g. "10" against "5"
     * gives -1. Non-numeric text makes parseFloat throw NumberFormatException.
     */
    @Override
    public int compareTo(CreditCardAccount another) {
        boolean lhsEmpty = TextUtils.isEmpty(availableRewards);
        boolean rhsEmpty = TextUtils.isEmpty(another.getAvailableRewards());
        if (lhsEmpty || rhsEmpty) {
            return lhsEmpty == rhsEmpty ? 0 : (lhsEmpty ? -1 : 1);
        } else {
            float lhsRewards = Float.parseFloat(availableRewards);
            float rhsRewards = Float.parseFloat(another.getAvailableRewards());
            return Float.compare(rhsRewards, lhsRewards);
        }
    }
}
