/*
 * Adapter for the two-item merchant date-mode spinner. It maps each item's label into the item
 * layout and gives every item view the same background drawable and padding.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;

class BillPayAddStartActivityDateAdapter extends SimpleAdapter {
	private BillPayAddStartActivity activity;
	private Resources resources;
	private int horizontalPadding;
	private int verticalPadding;

	BillPayAddStartActivityDateAdapter(BillPayAddStartActivity activity, Context context, ArrayList list, String[] strings, int[] ints) {
		super(context, list, R.layout.bill_pay_add_start_activity_date_item, strings, ints);
		this.activity = activity;

		this.resources = activity.getResources();

		// The padding is read once here, in pixels, and reused for every view.
		horizontalPadding = resources.getDimensionPixelSize(R.dimen.spinner_selected_item_horiz_padding);
		verticalPadding = resources.getDimensionPixelSize(R.dimen.spinner_selected_item_vert_padding);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are styled again on each call, so the background and padding are always
		// applied.
		View view = super.getView(position, convertView, parent);
		view.setBackgroundDrawable(resources.getDrawable(R.drawable.ic_adapter_generator_2));
		view.setPadding(horizontalPadding, 
				verticalPadding,
				horizontalPadding,
				verticalPadding);
		return view;
	}
}
