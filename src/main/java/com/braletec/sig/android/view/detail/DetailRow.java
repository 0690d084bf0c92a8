package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;

/**
 * Represents a DetailRow object
 */
public class DetailRow extends AbstractDetailRow<DetailRow, String> implements Serializable {

	/**
	 * Defaults to true, so small-screen shrinking applies unless this is changed.
	 */
	private boolean adjustTextSize = true;

	/**
	 * Constructs a new detail row
	 * 
	 * @param titleId
	 *            Id of the title
	 * @param value
	 *            Initial value to display
	 */
	public DetailRow(int titleId, String value) {
		this(DetailRow.getString(titleId), value);
	}

	/**
	 * Constructs a new detail row
	 * 
	 * @param title
	 *            Title of the detail row
	 * @param value
	 *            Initial value to display
	 */
	public DetailRow(String title, String value) {
		super(title, value);
	}

	public DetailRow(String title, String value, int layoutResId) {
		super(title, value);
		setLayout(layoutResId);
	}

	@Override
	void setDisplayValue(String newValue) {
		// HTML values are rendered as styled spans; all other values go through toDisplayText.
		if (StringUtil.isHtml(newValue)) {
			Spanned text = Html.fromHtml(newValue);
			getValueView().setText(text);
		} else {
			getValueView().setText(StringUtil.toDisplayText(newValue));
		}
	}

	public TextView getValueView() {
		// Valid only after the row view exists; with a null rowView this throws
		// NullPointerException.
		return (TextView) rowView.findViewById(valueViewId);
	}

	/**
	 * Changes the color of the value text to the specified color.
	 * 
	 * @param colorResId
	 *            The resource id of the color to change the value text to.
	 * @return The {@link DetailRow} object calling the method.
	 */
	public DetailRow setColor(int colorResId) {
		this.valueColorResId = colorResId;
		return this;
	}

	/**
	 * Enables shrinking the label text on small screen devices. Defaults to true.
	 * 
	 * @return The {@link DetailRow} object calling the method.
	 */
	public DetailRow adjustTextSizeForSmallScreen() {
		adjustTextSize = true;

		return this;
	}

	/**
	 * Shrinks the label text on small screens.
	 */
	@Override
	protected void onRowViewCreated(Context context) {
		try {
			// Labels on small screens drop to 9sp. The analytics hook in finally runs even if this
			// throws.
			if (adjustTextSize && ChaseApplication.isSmallScreen()) {
				TextView label = (TextView) getRowView().findViewById(R.id.label);

				label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
			}
		} finally {
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	protected void setAccessibility() {
		if (rowView != null) {

			final DetailRow detailRow = this;
			ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {

				@Override
				public boolean performAccessibilityAction(View host, int eventType, Bundle args) {
					// The content description is rebuilt on every accessibility action, so it
					// always reflects the value text currently shown.
					super.performAccessibilityAction(host, eventType, args);

					TextView valueTextView = (TextView) host.findViewById(detailRow.getValueViewId());
					String value = valueTextView.getText().toString();

					if (value != null) {
						// Negative amounts such as "-$5.00" are replaced by the Dollar class's
						// spoken form.
						if (value.startsWith("-$")) {
							Dollar amount = new Dollar(value);

							value = amount.getContentDescriptionTextForView();
						}

						// Only the row whose label matches this string resource gets toSpokenText;
						// every other value is lowercased after "label, ".
						if (detailRow.getLabel().equalsIgnoreCase(DetailRow.getString(R.string.label_id))) {
							host.setContentDescription(new StringBuilder(String.valueOf(detailRow.getLabel())).append(", ")
									.append(StringUtil.toSpokenText(value)).toString());
						} else {
							host.setContentDescription(new StringBuilder(String.valueOf(detailRow.getLabel())).append(", ")
									.append(value.toLowerCase()).toString());
						}
					} else {
						host.setContentDescription(detailRow.getLabel());
					}

					// Reports the action as handled regardless of what the parent call returned.
					return true;
				};
			});
		}
	}

	/**
	 * Plain rows set no sub-view content description; the row-level delegate covers them.
	 */
	@Override
	protected void setSubViewContentDescription() {
	}
}
