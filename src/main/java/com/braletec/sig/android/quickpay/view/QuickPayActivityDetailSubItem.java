/*
 * Builds a single-message row, as inserted by QuickPayActivityDetailItem.addSubItem: it inflates
 * qp_activity_detail_sub_item into itself and writes the message into the first child of
 * detail_sub_row.
 */
package com.braletec.sig.android.quickpay.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;

public class QuickPayActivityDetailSubItem extends LinearLayout {

	private LayoutInflater inflater;
	private View rowItemView;

	/**
	 * Builds a sub row showing the given message.
	 */
	public QuickPayActivityDetailSubItem(Context context, String message) {
		super(context, null);

		this.inflater = LayoutInflater.from(context);
		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT));
		this.rowItemView = this.inflater.inflate(R.layout.qp_activity_detail_sub_item, this, true);

		LinearLayout detailItemRowContainer = (LinearLayout) this.rowItemView.findViewById(R.id.detail_sub_row);
		// The message view is found by position, so the layout must keep a TextView first inside
		// detail_sub_row.
		TextView messageView = (TextView) detailItemRowContainer.getChildAt(0);
		messageView.setText(message);
	}
}
