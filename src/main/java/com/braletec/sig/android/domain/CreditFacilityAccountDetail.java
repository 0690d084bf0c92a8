/*
 * Holds a credit facility's summary amounts and its loans for display. Dollar amounts are stored
 * raw and turned into text by StringUtil.formatDollar in each getter, and type and mask pass
 * through StringUtil.displayValue, so callers get display strings rather than stored values.
 * setLoanDetails keeps the given loan list and sorts it in place with
 * CreditFacilityAccountLoanDetail.compareTo, so getLoanDetails returns it ordered by loan number.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class CreditFacilityAccountDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private Dollar available;
    private Dollar outstandingValue;
    private String displayType;
    private Dollar creditLimit;
    private String mask;
    private String name;
    private List<CreditFacilityAccountLoanDetail> sortedLoanDetails;

    public String getCreditLimit() {
        return StringUtil.formatDollar(this.creditLimit);
    }

    public void setCreditLimit(Dollar dollarCreditLimit) {
        this.creditLimit = dollarCreditLimit;
    }

    public String getAvailable() {
        return StringUtil.formatDollar(this.available);
    }

    public void setAvailable(Dollar dollarAvailable) {
        this.available = dollarAvailable;
    }

    public String getDisplayType() {
        return StringUtil.displayValue(this.displayType);
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public String getMask() {
        return StringUtil.displayValue(this.mask);
    }

    public void setMask(String mask) {
        this.mask = mask;
    }

    /**
     * Unlike the other getters, returns the raw name with no StringUtil formatting.
     */
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setOutstandingValue(Dollar outstandingValue) {
        this.outstandingValue = outstandingValue;
    }

    public String getOutstanding() {
        return StringUtil.formatDollar(this.outstandingValue);
    }


    /**
     * Collections.sort reorders the caller's own list, since the reference is kept rather than
     * copied; a null list throws NullPointerException, and a mask that compareTo cannot parse
     * throws NumberFormatException.
     */
    public void setLoanDetails(List<CreditFacilityAccountLoanDetail> sortedLoanDetails) {
        this.sortedLoanDetails = sortedLoanDetails;
        Collections.sort(this.sortedLoanDetails); // sort Loans by their loan number.
    }

    public List<CreditFacilityAccountLoanDetail> getLoanDetails() {
        return sortedLoanDetails;
    }

}
