/*
 * Wraps a BigDecimal dollar amount, which is null when the input was blank or unparsable, and
 * renders it in several US-formatted string styles. Each formatter is built lazily on first use
 * and shared by all instances through static fields. Formatting goes through the amount's double
 * value. The predicates treat a null amount as neither positive, negative nor zero.
 */
package com.braletec.sig.android.util;

import android.view.View;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class Dollar implements Serializable, Comparable<Object> {
	private static final long serialVersionUID = 1L;
    private static DecimalFormatSymbols usSymbols = new DecimalFormatSymbols(Locale.US);
    private static DecimalFormat currencyFormat, plainTwoDecimalFormat, groupedFormat, wholeFormat;

    private BigDecimal amount;

    public Dollar(String s) {
        if(StringUtil.isBlank(s)) {
            amount = null;
        }
        else {
            try {
                // Commas and dollar signs are stripped first. Whole numbers gain two decimals, so
                // "$1,234" becomes 1234.00, while "1,234.5" keeps scale 1 as 1234.5. An unparsable
                // string leaves amount null and isValid false.
                s = s.replace(",","").replace("$","");
                BigDecimal amt = new BigDecimal(s);
                if (amt.scale() == 0) {
                    this.amount = amt.setScale(2);
                }
                else {
                    this.amount = amt;
                }
            }
            catch(NumberFormatException e) {
                // leave amount null
            }
        }
    }

    public Dollar(BigDecimal amount) {
        this.amount = amount;
    }

    public Dollar(CharSequence seq) {
    	this(seq.toString());
    }

    public boolean isValid() {
        return amount != null;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public boolean isPositive() {
        if (this.amount != null) {
        	return this.amount.compareTo(new BigDecimal(0)) > 0;
        }
        return false;
    }

    public boolean isNegative() {
        if (this.amount != null) {
        	return this.amount.compareTo(new BigDecimal(0)) < 0;
        }
        return false;
    }

    @Override
    public String toString() {
    	return formatted();
    }

    public String toPlainString() {
        if (amount == null) {
            return null;
        }
        else {
            return amount.toPlainString();
        }
    }

    /**
     * Formats to ###,###,###,##0.00 without a currency symbol
     *
     * @return formatted amount string
     */
    public String formattedWithoutCurrencySymbol() {
        if (groupedFormat == null) {
            groupedFormat = new DecimalFormat("###,###,###,##0.00", usSymbols);
        }

        // The sign prefix is always empty here; a negative amount carries its own minus from the
        // formatter, so -1234.5 gives -1,234.50.
        String sign = "";
        return sign + (amount == null ? "" : groupedFormat.format(amount.doubleValue()));
    }
    
    public String formattedWithCurrencySymbol(boolean showPositiveSign) {
        if (groupedFormat == null) {
            groupedFormat = new DecimalFormat("###,###,###,##0.00", usSymbols);
        }

        // The dollar sign comes before any sign. So 1234.5 with showPositiveSign gives $+1,234.50,
        // and -5 gives $-5.00 because the formatter puts the minus after this prefix.
        final String sign = "$" + ((showPositiveSign && amount != null && amount.signum() == 1) ? "+" : "");
        return sign + (amount == null ? "" : groupedFormat.format(amount.doubleValue()));
    }

    /**
     * Formats to ###########0.00, so the two decimals are always present
     */
    public String toPlainStringWithTwoDecimals() {
        if (plainTwoDecimalFormat == null) {
            plainTwoDecimalFormat = new DecimalFormat("###########0.00", usSymbols);
        }

        // No grouping separators are used, so 1234.5 becomes 1234.50. A null amount gives an empty
        // string here, unlike toPlainString, which returns null.
        return amount == null ? "" : plainTwoDecimalFormat.format(amount.doubleValue());
    }

    /**
     * Formats with groupings and no decimals, without a currency symbol
     */
    public String formattedWithoutDecimals() {
        if (wholeFormat == null) {
            wholeFormat = new DecimalFormat("###,###,###,##0", usSymbols);
        }

        // Fractions are rounded by DecimalFormat's default half-even mode, so 2.5 gives 2 and 3.5
        // gives 4.
        return amount == null ? "" : wholeFormat.format(amount.doubleValue());
    }

    /**
     * Formats to $ with groupings
     */
    public String formatted() {
        if (currencyFormat == null) {
            currencyFormat = new DecimalFormat("$###,###,###,##0.00", usSymbols);
        }

        return amount == null ? "" : currencyFormat.format(amount.doubleValue());
    }

    public boolean isZero() {
        // BigDecimal.compareTo ignores scale, so 0.00 counts as zero, while a null amount does
        // not.
        return amount != null && amount.compareTo(BigDecimal.ZERO) == 0;
    }

    @Override
    public int compareTo(Object aThat) {
        // Ordering is by amount only when the other object is a Dollar and this amount is set; any
        // other case reports equal.
        if(aThat instanceof Dollar && amount != null) {
            Dollar that = (Dollar) aThat;
            return amount.compareTo(that.getAmount());
        }

        return 0;
    }

    public void setContentDescriptionForView(View view) {
        view.setContentDescription(getContentDescriptionTextForView());
    }

    public String getContentDescriptionTextForView() {
        return formattedWithCurrencySymbol(false);
    }

}
