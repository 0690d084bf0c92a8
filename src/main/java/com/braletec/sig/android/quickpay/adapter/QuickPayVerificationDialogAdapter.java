/*
 * Shows verification details as rows of a label and a value, one row per detail, inflating
 * qp_send_request_verification_list_item only when no recycled row is given.
 */
package com.braletec.sig.android.quickpay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.Model.QPVerificationDetail;
import com.braletec.sig.android.quickpay.R;

import java.util.ArrayList;

public class QuickPayVerificationDialogAdapter extends ArrayAdapter<QPVerificationDetail> {

	public QuickPayVerificationDialogAdapter(Activity activity, int resource, ArrayList verificationDetails) {
		super(activity, resource, verificationDetails);
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		View v;
		if (view == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			v = inflater.inflate(R.layout.qp_send_request_verification_list_item, null);
		} else {
			v = view;
		}

		// Both views are found again on each call, since no holder is kept on the row.
		TextView listItemLabel = (TextView) v.findViewById(R.id.list_item_label);
		TextView listItemValue = (TextView) v.findViewById(R.id.list_item_value);

		QPVerificationDetail verificationDetail = getItem(pos);

		// Both texts are set every time, so a recycled row is fully overwritten with the current
		// detail.
		listItemLabel.setText(verificationDetail.label);
		listItemValue.setText(verificationDetail.value);

		return v;
	}
}
