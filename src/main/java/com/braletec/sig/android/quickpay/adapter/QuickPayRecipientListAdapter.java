/*
 * Lists contacts one per row and shows each contact's value in a single text view. Rows come from
 * qp_list_item and are inflated only when no recycled view is offered.
 */
package com.braletec.sig.android.quickpay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;

public class QuickPayRecipientListAdapter extends ArrayAdapter<QuickPayContact> {

	public QuickPayRecipientListAdapter(Activity activity, int resource, ArrayList contacts) {
		super(activity, resource, contacts);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View v;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.qp_list_item, null);
		} else {
			v = view;
		}

		// No holder is cached on the row, so the text view is looked up again on every bind, for
		// fresh and recycled rows alike.
		TextView listItemTextView = (TextView) v.findViewById(R.id.list_item_name);
		QuickPayContact currentObject = getItem(pos);
		listItemTextView.setText(currentObject.getValue());
		return v;
	}
}
