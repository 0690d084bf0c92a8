/*
 * A detail row whose value text gets a color resource in the constructor and an optional bold or
 * italic typeface, applied once when the row view is created.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.graphics.Typeface;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

public final class DetailColoredValueRow extends DetailRow {

	private boolean boldText;
	private boolean italicText;
	
	public DetailColoredValueRow(String title, String value) {
		super(title, value);
		setTotalPaymentColor();
	}

	public final DetailColoredValueRow setTotalPaymentColor() {
		valueColorResId = R.color.color_detail_color;
		return this;
	}

	@Override
	protected final void onRowViewCreated(Context context) {
		try {
			getValueView().setTextColor(context.getResources().getColor(getValueColorResId()));
			// Bold wins: when both flags are set, only the bold typeface is applied.
			if (boldText) {
				getValueView().setTypeface(null, Typeface.BOLD);
			} else if (italicText) {
				getValueView().setTypeface(null, Typeface.ITALIC);
			}
		} finally {
			// In finally so the row is tracked even if styling throws.
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}
	
	/**
	 * Read only in onRowViewCreated, so set before the row view is built.
	 */
	public final void setBoldText(boolean boldText) {
		this.boldText = boldText;
	}
	
	public final void setItalicText(boolean italicText) {
		this.italicText = italicText;
	}
}
