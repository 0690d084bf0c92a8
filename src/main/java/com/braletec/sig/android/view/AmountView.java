package com.braletec.sig.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

/**
 * Custom edit text view for amounts.
 * 
 */
public class AmountView extends EditText {
	public AmountView(Context context) {
		super(context);
	}

	public AmountView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmountView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Passes only text that Dollar reads as a positive amount with at most two decimal places and
	 * a two-decimal form of 13 characters or fewer. For example, "12.34" passes, while "12.345"
	 * (scale 3) fails.
	 */
	public final boolean isValidAmount() {
		final String dollar = getText().toString();

		// Empty amounts are invalid
		if (StringUtil.isBlank(dollar)) {
			return false;
		}

		// getAmount() may be null, so the check below tests for null before calling scale().
		final Dollar amountDollar = new Dollar(dollar);

		Object[] logArgs = { dollar };

		// Null, negative, zero, and "sub-penny" amounts are invalid.
		// Amounts longer than 13 characters are invalid
		return amountDollar.getAmount() != null && amountDollar.getAmount().scale() <= 2
				&& !amountDollar.isNegative() && !amountDollar.isZero()
				&& amountDollar.toPlainStringWithTwoDecimals().length() <= 13;
	}

	/**
	 * Wraps the current text without validation; isValidAmount is the check.
	 */
	public Dollar getDollarAmount() {
		return new Dollar(getText().toString());
	}

	/**
	 * Get the String value of this input
	 * 
	 * @return A String representation of the decimal without thousands separators or
	 *         dollar signs.
	 */
	public String getAmountWithoutSymbol() {
		return new Dollar(getText().toString()).formattedWithoutCurrencySymbol();
	}

	/**
	 * Get the String value of this input
	 * 
	 * @return A String representation of the decimal without Thousands Separators or
	 *         Dollar Signs, but with Two Digits after the decimal point.
	 */
	public String getAmountWithTwoDecimals() {
		return new Dollar(getText().toString()).toPlainStringWithTwoDecimals();
	}

}
