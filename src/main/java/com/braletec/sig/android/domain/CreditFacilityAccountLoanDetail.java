/*
 * Describes one loan of a credit facility and orders loans by number. Outstanding and accrued
 * interest amounts arrive as string tables and are wrapped in an inner holder that parses the
 * "value" entry into a Dollar. The getters return display text built with StringUtil, and
 * compareTo strips "..." from the masked loan number and compares what remains as integers.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.Hashtable;

public class CreditFacilityAccountLoanDetail implements Serializable, Comparable<CreditFacilityAccountLoanDetail> {

    private static final long serialVersionUID = 1L;
    private String loanNumMask;
    private String loanType;
    private Double intRate;
    private String maturityDate;
    private CreditFacilityAccountLoanDetailValue outstanding;
    private CreditFacilityAccountLoanDetailValue accruedInt;

    /**
     * Only the "value" key of the table is read; other entries are dropped.
     */
    public void setOutstanding(Hashtable<String, String> ht) {
        outstanding = new CreditFacilityAccountLoanDetailValue(ht);
    }

    public void setAccruedInt(Hashtable<String, String> ht) {
        accruedInt = new CreditFacilityAccountLoanDetailValue(ht);
    }

    public String getLoanNumMask() {
        return StringUtil.displayValue(loanNumMask);
    }

    public void setLoanNumMask(String loanNumMask) {
        this.loanNumMask = loanNumMask;
    }

    public String getLoanType() {
        return StringUtil.displayValue(loanType);
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public String getIntRate() {
        return StringUtil.formatDouble(intRate);
    }

    public void setIntRate(Double intRate) {
        this.intRate = intRate;
    }

    public String getMaturityDate() {
        return StringUtil.formatDate(maturityDate);
    }

    public void setMaturityDate(String maturityDate) {
        this.maturityDate = maturityDate;
    }

    /**
     * Throws NullPointerException if setOutstanding has not been called; getAccuredIntValue
     * likewise needs setAccruedInt first.
     */
    public String getOustandingValue() {
    	return StringUtil.formatDollar(outstanding.value); 
    }

    public String getAccuredIntValue() {
    	return StringUtil.formatDollar(accruedInt.value); 
    }

    /**
     * As an inner class, each holder references its enclosing loan detail, so serializing a holder
     * also serializes that loan.
     */
    private class CreditFacilityAccountLoanDetailValue implements Serializable {
        final Dollar value;
        private CreditFacilityAccountLoanDetail loanDetail = CreditFacilityAccountLoanDetail.this;

        public CreditFacilityAccountLoanDetailValue(Hashtable<String, String> nvp) {
            this.value = new Dollar(nvp.get("value"));
        }
    }

    /**
     * For masks "...0457" and "...123" the numbers 457 and 123 are compared, so the second sorts
     * first; any other non-digit character throws NumberFormatException, a null mask
     * NullPointerException.
     */
    public int compareTo(CreditFacilityAccountLoanDetail other) {
        Integer thisLoanNumber = Integer.valueOf(Integer.parseInt(loanNumMask.replace("...", "")));
        Integer otherLoanNumber = Integer.valueOf(Integer.parseInt(other.loanNumMask.replace("...", "")));
        return thisLoanNumber.compareTo(otherLoanNumber);
    }


}
