package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.view.PersistentButton;

/**
 * A {@link ButtonDetailRow} whose button shows a date value.
 */
public class CalendarButtonDetailRow extends ButtonDetailRow {

	@Override
	public int getLayout() {
		return R.layout.detail_row_calendar_button;
	}

	/**
	 * sets the row value and, if the row view is not null, sets the button text with the given value
	 * 
	 * @param value
	 */
	public final void setValueAndButtonText(String value) {
		// The value is stored before the view check, so it survives even when the row view has not
		// been created yet. The button text is only updated once the view exists and its value
		// view is a PersistentButton.
		super.setValue(value);

		if (rowView != null) {
			View valueView = rowView.findViewById(valueViewId);

			if (valueView != null && valueView instanceof PersistentButton) {
				((PersistentButton) valueView).setText(value);
			}
		}
	}

	/**
	 * sets the button text with the given value
	 * 
	 * @param value
	 */
	@Override
	public void setValue(Object value) {
		// Any value that is not a String (or null) throws ClassCastException here.
		setValueAndButtonText((String) value);
	}

	/**
	 * Creates a calendar button detail row from the given label and the initial value of the button.
	 * 
	 * @param label
	 *            the label text at the left side of the row.
	 * @param value
	 *            the initial button text.
	 */
	@Deprecated
	public CalendarButtonDetailRow(String label, String value) {
		super(label, value);
	}

	@Override
	protected void onRowViewCreated(Context context) {
		// The analytics hook is in a finally block, so it runs even when the parent's view setup
		// throws.
		try {
			super.onRowViewCreated(context);
		} finally {
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	protected void setSubViewContentDescription() {
		// Spoken text is the button text followed by two fixed string resources, joined with no
		// separator.
		StringBuilder contentDescription = new StringBuilder(String.valueOf(getButtonText()))
				.append(getString(R.string.calendar_button_detail_row_text_2))
				.append(getString(R.string.calendar_button_detail_row_text));

		getButton().setContentDescription(contentDescription.toString());
	}

	@Override
	public final void setButtonText(String text) {
		super.setButtonText(text);

		// Rebuilds the content description after every text change so screen readers hear the
		// current date.
		setSubViewContentDescription();
	}

	/**
	 * Updates the content description of the button when the row view exists.
	 */
	protected final void refreshContentDescription() {
		if (rowView != null) {
			setSubViewContentDescription();
		}
	}
}
