/*
 * One labelled field of an activity row, with predicates that classify it by its field id and
 * inspect its value.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

public class ActivityValue implements Serializable {

    private static final long serialVersionUID = 1L;
    public String fieldId;
    public String label;
    public String value;
    public String format;

    public ActivityValue(String fieldId, String label, String value, String format) {
        this.fieldId = fieldId;
        this.label = label;
        this.value = value;
        this.format = format;
    }

    /**
     * Field ids are compared ignoring case, with the literal first, so a null fieldId gives false
     * instead of throwing.
     */
    public boolean hasNoBalance() {
        return "balance".equalsIgnoreCase(fieldId) && StringUtil.isBlank(value);
    }

    public boolean isDebitCredit() {
        return ("debit-credit".equalsIgnoreCase(fieldId) || "debit-credit-amnt".equalsIgnoreCase(fieldId)) && StringUtil.isNotBlank(value);
    }

    public boolean isBalanceOrType() {
        return "balance".equalsIgnoreCase(fieldId) || "trans-type".equalsIgnoreCase(fieldId);
    }

    public boolean isTransacionDate() {
        return ("date".equalsIgnoreCase(fieldId) || "trans-date".equalsIgnoreCase(fieldId)) && StringUtil.isNotBlank(value);
    }

    /**
     * Calls startsWith on value directly, so value must be non-null here, unlike the checks that
     * go through StringUtil.
     */
    public boolean isAccountAbbreviation() {
        return value.startsWith("(...");
    }

    /**
     * Trims first, so "  -$12.50" counts as negative, while "$-12.50" does not.
     */
    public boolean isNegativeValue() {
        return StringUtil.isNotBlank(value) && value.trim().startsWith("-$");
    }

    public boolean isDebitCreditAmount() {
        return "debit-credit-amnt".equalsIgnoreCase(fieldId);
    }

    public String getFormat() {
        return format;
    }

}
