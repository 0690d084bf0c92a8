/*
 * A detail row that pairs a check box with a text field, where checking the box disables the field
 * and greys it out. setDisplayValue fills both views from a CheckBoxAndEditTextState and installs
 * the listener that toggles the field. getValue returns the field's text, not the check state.
 * Analytics are recorded when the row view is created and on every check change.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CheckBoxAndEditTextState;

public class EditTextCheckBoxDetailRow extends AbstractDetailRow {

	@Override
	void setDisplayValue(Object valueObj) {
		// The value must be a CheckBoxAndEditTextState, or this cast throws a ClassCastException.
		CheckBoxAndEditTextState value = (CheckBoxAndEditTextState) valueObj;
		((CheckBox) rowView.findViewById(R.id.check_box)).setChecked(value.isCheckedState());
		((EditText) rowView.findViewById(valueViewId)).setText(value.getTextValue());
		final EditText valueView = (EditText) rowView.findViewById(valueViewId);
		final Resources resources = valueView.getContext().getResources();
		// The disabled look for a checked state is applied directly here, because the setChecked
		// call above runs before this call's listener is attached. An unchecked value leaves the
		// field's enabled state as it was.
		if (value.isCheckedState()) {
			((CheckBox) rowView.findViewById(R.id.check_box)).setChecked(true);
			valueView.setEnabled(false);
			valueView.setFocusable(false);
			valueView.setFocusableInTouchMode(false);
			valueView.setTextColor(0xFFBBBBBB);
		}

		((CheckBox) rowView.findViewById(R.id.check_box)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked) {
				// The finally block records the check change in analytics even if updating the
				// field throws.
				try {
					valueView.setEnabled(!isChecked);
					valueView.setFocusable(!isChecked);
					valueView.setFocusableInTouchMode(!isChecked);
					valueView.setTextColor(resources.getColor(isChecked ? R.color.color_edit_text_check_box_detail_row
							: R.color.color_edit_text_check_box_detail_row_2));
				} finally {
					BehaviorAnalyticsAspect.aspectOf();
					BehaviorAnalyticsAspect.trackCheckedChange(button);
				}
			}
		});
	}

	public EditTextCheckBoxDetailRow(String label, CheckBoxAndEditTextState value) {
		super(label, value);
	}

	@Override
	public int getLayout() {
		return R.layout.detail_row_edit_text_check_box;
	}

	@Override
	public Object getValue() {
		return ((EditText) rowView.findViewById(valueViewId)).getText();
	}

	public final EditText getValueView() {
		return (EditText) rowView.findViewById(valueViewId);
	}

	@Override
	protected void onRowViewCreated(Context context) {
		BehaviorAnalyticsAspect.aspectOf();
		BehaviorAnalyticsAspect.trackDetailRow(this);
	}

	@Override
	public View getRowView() {
		return rowView;
	}

	public final CheckBox getCheckBox() {
		return (CheckBox) rowView.findViewById(R.id.check_box);
	}

	@Override
	protected void setSubViewContentDescription() {
		((CheckBox) rowView.findViewById(R.id.check_box)).setContentDescription(getLabel() + " "
				+ ((CheckBox) rowView.findViewById(R.id.check_box)).getText().toString());
		// Captured so the delegate can read the field's current text each time an accessibility
		// action runs.
		final EditTextCheckBoxDetailRow row = this;
		ViewCompat.setAccessibilityDelegate((EditText) rowView.findViewById(valueViewId),
				new AccessibilityDelegateCompat() {
					@Override
					public boolean performAccessibilityAction(View view, int eventType, Bundle args) {
						super.performAccessibilityAction(view, eventType, args);
						String text = row.getValueView().getText().toString();
						// The field is described by its own text, or by a fixed string when that
						// text is blank. The action is reported as handled whatever the outcome.
						view.setContentDescription(StringUtil.isBlank(text) ? getString(R.string.description_edit_text_check_box_detail_row)
								: text);
						return true;
					}
				});
	}
}
