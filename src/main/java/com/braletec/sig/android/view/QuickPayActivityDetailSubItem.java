package com.braletec.sig.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;

public class QuickPayActivityDetailSubItem extends LinearLayout {

	private LayoutInflater inflater;
	private View view;

	/**
	 * Instantiates a new QuickPayActivityDetailSubItem
	 * 
	 * @param context
	 *            A Context object used to access application assets
	 * @param message
	 *            Text shown in the sub item
	 */
	public QuickPayActivityDetailSubItem(Context context, String message) {
		super(context, null);

		// An activity's own inflater is used when available; any other Context goes through
		// LayoutInflater.from.
		if (context instanceof JPActivity) {
			inflater = ((JPActivity) context).getLayoutInflater();
		}
		else {
			inflater = LayoutInflater.from(context);
		}

		this.setOrientation(LinearLayout.VERTICAL);
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// With attachToRoot true, inflate returns this item itself, so view is this.
		this.view = inflater.inflate(R.layout.summary_quick_pay_latest_activity_sub_item, this, true);

		// The layout must hold activity_detail_sub_item with a TextView as its first child; the
		// message goes there.
		LinearLayout mainContainer = (LinearLayout) this.view.findViewById(R.id.activity_detail_sub_item);

		((TextView) mainContainer.getChildAt(0)).setText(message);
	}

	/**
	 * Gets View used in dialog
	 * 
	 * @return View used in dialog
	 */
	public View getView() {
		return view;
	}
}
