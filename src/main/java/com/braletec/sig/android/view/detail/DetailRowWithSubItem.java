package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CustomFontFactory;
import com.braletec.sig.android.view.Treatment;

import java.io.Serializable;

/**
 * Creates a detail row with a subitem which is a piece of text which appears underneath the original text of the detail row.
 */
public class DetailRowWithSubItem extends AbstractDetailRow<DetailRowWithSubItem, String> implements Parcelable, Serializable {

	/**
	 * The constructor overwrites this default, so subItem may end up null if null is passed in.
	 */
	private String subItem = "";
	private int subItemColor;
	private boolean subItemColorSet = false;
	private boolean showAlertIcon = false;

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Title of the new row.
	 * @param secondaryItem
	 *            The secondary item for this detail row
	 * @param value
	 *            Value of the new row.
	 * @param factory
	 *            The customFontFactory to set the font.
	 */
	public DetailRowWithSubItem(String name, String secondaryItem, String value, CustomFontFactory factory) {
		super(name, value);
		this.subItem = secondaryItem;

		// Base layout; replaced by a second layout when a treatment is given.
		setLayout(R.layout.activity_detail_row_with_sub_item);
	}

	/**
	 * Constructor that takes in a treatment
	 * 
	 * @param name
	 *            Title of the new row.
	 * @param secondaryItem
	 *            The secondary item for this detail row
	 * @param value
	 *            Value of the new row.
	 * @param treatment
	 *            The treatment of this payee. Can be null.
	 * @param factory
	 *            The customFontFactory to set the font.
	 */
	public DetailRowWithSubItem(String name, String secondaryItem, String value, String treatment,
			CustomFontFactory factory) {
		this(name, secondaryItem, value, factory);

		// A null treatment keeps the base layout and the default sub-item color. Any non-null
		// treatment sets the color from Treatment and switches to the alternate layout.
		if (treatment != null) {
			this.subItemColorSet = true;
			this.subItemColor = Treatment.getColorId(treatment);

			// Exact, case-sensitive match; only "alert" shows the alert icon.
			if (treatment.equals("alert")) {
				this.showAlertIcon = true;
			}

			setLayout(R.layout.activity_detail_row_with_sub_item_2);
		}

	}

	@Override
	void setDisplayValue(String newValue) {
		getValueView().setText(StringUtil.toDisplayText(newValue));
	}

	public TextView getValueView() {
		return (TextView) rowView.findViewById(valueViewId);
	}

	@Override
	protected void onRowViewCreated(Context context) {
		try {
			// The value color is applied only when one was set; NO_VALUE leaves the layout's
			// color.
			if (this.getValueColorResId() != AbstractDetailRow.NO_VALUE) {
				getValueView().setTextColor(context.getResources().getColor(this.getValueColorResId()));
			}
			TextView subItemView = (TextView) rowView.findViewById(R.id.sub_item_text);
			subItemView.setText(this.subItem);
			if (this.subItemColorSet) {
				subItemView.setTextColor(context.getResources().getColor(this.subItemColor));
			}
			// With the alert icon shown, the label may wrap so it still fits beside the icon.
			if (this.showAlertIcon) {
				rowView.findViewById(R.id.alert_icon).setVisibility(View.VISIBLE);
				((TextView) rowView.findViewById(R.id.label)).setSingleLine(false);
			}
		} finally {
			BehaviorAnalyticsAspect.aspectOf();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}

	/**
	 * Marks the color as set so onRowViewCreated applies it even without a treatment. It takes
	 * effect only when the view is created.
	 */
	public void setSubItemColor(int subItemColor) {
		this.subItemColor = subItemColor;
		this.subItemColorSet = true;
	}

	@Override
	protected void setAccessibility() {
		if (rowView != null) {
			final DetailRowWithSubItem row = this;
			ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {

				@Override
				public boolean performAccessibilityAction(View host, int eventType, Bundle args) {
					super.performAccessibilityAction(host, eventType, args);

					// Stays empty unless the row is important, in which case the string resource
					// becomes a prefix. For example, label "Rent" with sub item "Due soon" gives
					// "Rent, Due soon". The value itself is not spoken.
					String importantTextResult = "";

					if (row.isImportant()) {
						importantTextResult = getString(R.string.important_text_result);
					}

					host.setContentDescription(new StringBuilder(importantTextResult).append(row.getLabel())
							.append(", ").append(row.subItem).toString());

					return true;
				}
			});
			// Runs after the delegate is installed, so it is not replaced by it.
			this.setSubViewContentDescription();
		}
	}
}
