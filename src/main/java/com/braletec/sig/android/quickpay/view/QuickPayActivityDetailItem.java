/*
 * Builds one vertical detail row from one of two layouts and fills its texts by child position,
 * choosing the pay-from layout only when a secondary value is given. addSubItem later inserts a
 * QuickPayActivityDetailSubItem, tightens the row padding and rebuilds the row's content
 * description. setValueColor and setItalicText restyle the value text found by its id.
 */
package com.braletec.sig.android.quickpay.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;

public class QuickPayActivityDetailItem extends LinearLayout {

	private LayoutInflater inflater;
	View detailView;

	/**
	 * Builds a detail row with a label, a value and an optional secondary value.
	 */
	public QuickPayActivityDetailItem(Context context, String label, String value, String secondaryValue) {
		// Attributes are null, so this row is only built from code.
		super(context, null);

		this.inflater = LayoutInflater.from(context);
		if (secondaryValue != null) {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
			// With attachToRoot true, inflate returns the root, so detailView is this view itself.
			this.detailView = this.inflater.inflate(R.layout.qp_detail_pay_from, this, true);
		} else {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
			this.detailView = this.inflater.inflate(R.layout.qp_activity_detail_item, this, true);
		}

		LinearLayout row = (LinearLayout) this.detailView.findViewById(R.id.detail_row);
		// The casts assume the first child of detail_row is a RelativeLayout whose children are
		// label, value and, in the pay-from layout, the secondary value, in that order.
		RelativeLayout textContainer = (RelativeLayout) row.getChildAt(0);
		TextView labelView = (TextView) textContainer.getChildAt(0);
		labelView.setText(label);

		TextView secondaryDetailLabelView = (TextView) textContainer.getChildAt(1);
		secondaryDetailLabelView.setText(value);

		if (secondaryValue != null) {
			TextView detailLabelView = (TextView) textContainer.getChildAt(2);
			detailLabelView.setText(secondaryValue);

			// Accessibility joins the texts with commas; label "Amount" and value "$5.00" give
			// "Amount,$5.00".
			row.setContentDescription(label + "," + value + "," + secondaryValue);
		} else {
			row.setContentDescription(label + "," + value);
		}
	}

	public final void addSubItem(String subItem) {
		QuickPayActivityDetailSubItem item = new QuickPayActivityDetailSubItem(this.getContext(), subItem);
		((ViewGroup) this.detailView).addView(item, 1);

		// The dimension is negated, so the bottom padding becomes negative and draws the row
		// closer to the inserted sub item.
		int spacing = -this.getResources().getDimensionPixelSize(
			R.dimen.margin_list_item_text_to_outer_border_top_bot);
		LinearLayout row = (LinearLayout) this.detailView.findViewById(R.id.detail_row);
		row.setPadding(row.getPaddingLeft(), row.getPaddingTop(), row.getPaddingRight(), spacing);

		// the value and the sub item are only described when a value view exists
		String labelString = ((TextView) row.findViewById(R.id.detail_label)).getText().toString();
		String valueString = "";
		TextView valueView = (TextView) row.findViewById(R.id.qp_value);
		// Without a qp_value view the description falls back to the label alone; otherwise
		// "Amount", "$5.00" and sub item "Pending" give "Amount,$5.00, Pending".
		if (valueView != null) {
			// get sub item label description string
			TextView subItemView = (TextView) item.findViewById(R.id.detail_label);
			String subItemString = subItemView.getText().toString();

			valueString = "," + valueView.getText().toString() + ", " + subItemString;
		}

		row.setContentDescription(labelString + valueString);
	}

	public void setValueColor(int resid) {
		LinearLayout row = (LinearLayout) this.detailView.findViewById(R.id.detail_row);
		// Unlike addSubItem, this does not check for a missing qp_value view.
		TextView value = (TextView) row.findViewById(R.id.qp_value);
		value.setTextColor(resid);
	}

	public void setItalicText() {
		LinearLayout row = (LinearLayout) this.detailView.findViewById(R.id.detail_row);
		TextView value = (TextView) row.findViewById(R.id.qp_value);
		// A null typeface with the ITALIC style keeps the default family in italic.
		value.setTypeface(null, Typeface.ITALIC);
	}
}
