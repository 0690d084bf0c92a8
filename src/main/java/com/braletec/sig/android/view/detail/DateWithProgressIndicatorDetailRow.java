package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

/**
 * A {@link CalendarButtonDetailRow} that can show a progress indicator in place of an active button.
 */
public class DateWithProgressIndicatorDetailRow extends CalendarButtonDetailRow {

	/**
	 * This is the constructor's dateCompareValue, not the initial button text; reset() rebuilds
	 * the button text from it.
	 */
	private String rawValue = null;

	int layoutResId = 0;

	/**
	 * Creates a calendar button detail row from the given label and the initial value of the button.
	 * 
	 * @param label
	 * @param value
	 * @param dateCompareValue
	 */
	public DateWithProgressIndicatorDetailRow(String label, String value, String dateCompareValue) {
		super(label, value);
		rawValue = dateCompareValue;
	}

	@Override
	protected void onRowViewCreated(Context context) {
		try {
			super.onRowViewCreated(context);
		} finally {
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	/**
	 * Resets the button text from the stored raw value.
	 */
	@Override
	public void reset() {
		// After a reset the button shows the formatted raw value, which can differ from the label
		// value passed to the constructor.
		setButtonText(StringUtil.formatRawValue(rawValue));
	}

	@Override
	public int getLayout() {
		// Zero means no override, so the default layout is used.
		if (layoutResId != 0) {
			return layoutResId;
		}
		return R.layout.detail_row_date_with_progress_indicator;
	}

	/**
	 * Does nothing until the row view exists and contains the progress indicator. While progress
	 * shows, the value button is disabled, unfocusable and unclickable; hiding the indicator
	 * restores all three.
	 */
	public final void showProgress(boolean showProgressIndicator) {
		if (this.rowView != null && this.rowView.findViewById(R.id.progess_indicator) != null) {
			if (showProgressIndicator) {
				this.rowView.findViewById(R.id.progess_indicator).setVisibility(View.VISIBLE);
				this.rowView.findViewById(valueViewId).setEnabled(false);
				this.rowView.findViewById(valueViewId).setFocusable(false);
				this.rowView.findViewById(valueViewId).setClickable(false);
			} else {
				this.rowView.findViewById(R.id.progess_indicator).setVisibility(View.GONE);
				this.rowView.findViewById(valueViewId).setEnabled(true);
				this.rowView.findViewById(valueViewId).setFocusable(true);
				this.rowView.findViewById(valueViewId).setClickable(true);
			}
		}
	}
}
