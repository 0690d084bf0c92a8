package com.braletec.sig.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;

@MoveMoneyFlow
public class QuickPayActivityDetailItem extends LinearLayout {

	private LayoutInflater inflater;
	View view;

	/**
	 * Instantiates a new QPayDetailItem.
	 */
	public QuickPayActivityDetailItem(Context context, String primaryText,
			String valueText, String footerText) {
		super(context, null);

		if (context instanceof JPActivity) {
			this.inflater = ((JPActivity) context).getLayoutInflater();
		}
		else {
			this.inflater = LayoutInflater.from(context);
		}

		// Both layouts need activity_detail_item_container whose first child is a RelativeLayout
		// with TextViews at indexes 0 and 1, plus 2 when a footer is given. With attachToRoot
		// true, inflate returns this item itself, so view is this.
		if (footerText != null) {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view = inflater.inflate(R.layout.quick_pay_activity_detail_item_item, this, true);
		}
		else {
			this.setOrientation(LinearLayout.VERTICAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			view = inflater.inflate(R.layout.summary_quick_pay_latest_activity_item, this, true);
		}

		// Hide the divider inside the item container
		LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.activity_detail_item_container);

		View divider = mainContainer.findViewById(R.id.activity_detail_item_divider);
		if (divider != null) divider.setVisibility(View.GONE);

		// Copies this item's background as it is at construction; later changes are not copied.
		mainContainer.setBackgroundDrawable(this.getBackground());

		final RelativeLayout details = (RelativeLayout) mainContainer.getChildAt(0);

		((TextView) details.getChildAt(0)).setText(primaryText);
		((TextView) details.getChildAt(1)).setText(valueText);

		if (footerText != null) {
			((TextView) details.getChildAt(2)).setText(footerText);
		}
	}

	/**
	 * Gets View used in dialog.
	 * 
	 * @return View object
	 */
	public View getView() {
		return view;
	}

	/**
	 * Adds a sub view into Quickpay Detail Item.
	 * 
	 * @param message
	 *            the message
	 */
	public final void addSubItem(String message) {
		// This local view is the new sub item and hides the field. Each insert at index 1 sits
		// right after the main content, so the newest sub item appears above earlier ones.
		View view = new QuickPayActivityDetailSubItem(getContext(), message);
		((ViewGroup) this.view).addView(view, 1);

		// Pull the container's bottom edge up by the list padding
		int px = getResources().getDimensionPixelSize(R.dimen.listview_padding);
		LinearLayout mainContainer = (LinearLayout) this.view.findViewById(R.id.activity_detail_item_container);
		mainContainer.setPadding(mainContainer.getPaddingLeft(),
				mainContainer.getPaddingTop(), mainContainer.getPaddingRight(),
				-px);

		// Set the content description to the label and value in this item
		TextView valueTextView = (TextView) mainContainer.findViewById(R.id.activity_amount);
		String valueDesc = "";
		if (valueTextView != null) {
			// Example: label "Sent" and amount "$5.00" give "Sent,$5.00, " plus the sub item's own
			// activity_label text. Without an amount view only the label is used.
			valueDesc += "," + valueTextView.getText().toString();
			valueDesc += ", " + ((TextView) view.findViewById(R.id.activity_label)).getText().toString();
		}

		mainContainer.setContentDescription(((TextView) mainContainer.findViewById(R.id.activity_label)).getText().toString()
				+ valueDesc);
	}

	/**
	 * Sets the color of the value text.
	 * 
	 * @param color
	 *            The color, an actual color and NOT a resource ID.
	 */
	public void setValueColor(int color) {
		// Expects a color value, not a resource id.
		LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.activity_detail_item_container);
		((TextView) mainContainer.findViewById(R.id.activity_amount)).setTextColor(color);

	}
}
