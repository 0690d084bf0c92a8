/*
 * Enables the change-details submit button on a payee edit screen as soon as the user edits any
 * text or amount field of a detail view. The constructor attaches one shared ChangeWatcher to
 * every EditTextDetailRow value field and every AmountDetailRow amount field. The watcher only
 * ever enables the button and never disables it.
 */
package com.braletec.sig.android.view.detail;

import android.text.Editable;
import android.text.TextWatcher;

import com.braletec.sig.android.activity.BillPayPayeeEditActivity;
import com.braletec.sig.android.quickpay.R;

public class DetailViewFieldChangeWatcher {
	private BillPayPayeeEditActivity activity;
	private DetailView detailView;
	private int submitButtonId;

	public static DetailViewFieldChangeWatcher create(DetailView detailView, BillPayPayeeEditActivity activity) {
		return new DetailViewFieldChangeWatcher(detailView, activity);
	}

	private DetailViewFieldChangeWatcher(DetailView detailView, BillPayPayeeEditActivity activity) {
		this.detailView = detailView;
		// The button id is fixed here and not passed in, and afterTextChanged looks it up on the
		// activity again on every edit.
		this.submitButtonId = R.id.change_details_button;
		this.activity = activity;
		attachWatchers();
	}

	private void attachWatchers() {
		AbstractDetailRow[] mRows = detailView.rows;
		ChangeWatcher mWatcher = new ChangeWatcher();

		for (AbstractDetailRow row : mRows) {
			if (row instanceof EditTextDetailRow) {
				EditTextDetailRow editTextRow = (EditTextDetailRow) row;
				editTextRow.getValueView().addTextChangedListener(mWatcher);
			}
			if (row instanceof AmountDetailRow) {
				AmountDetailRow amountRow = (AmountDetailRow) row;
				amountRow.amountView.addTextChangedListener(mWatcher);
			}
		}

	}

	/**
	 * One instance serves all watched fields, and only afterTextChanged acts, so any edit enables
	 * the button, even one that puts back the original text.
	 */
	protected class ChangeWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			activity.findViewById(submitButtonId).setEnabled(true);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}
}
