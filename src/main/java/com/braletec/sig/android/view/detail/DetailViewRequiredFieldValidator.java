/*
 * Keeps a button enabled only while every row of a detail view has its required value. On creation
 * it hands a RequiredFieldTextWatcher to each row, and the row decides whether to listen. It then
 * sets the button's initial state. After that, each text change on a listening row rechecks all
 * rows and updates the button.
 */
package com.braletec.sig.android.view.detail;

import android.text.Editable;
import android.text.TextWatcher;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;

public class DetailViewRequiredFieldValidator {
	private DetailView detailView;
	private AuthenticatedNavDrawerActivity activity;
	private int enableButtonId;
	private RequiredFieldTextWatcher requiredWatcher;

	public static DetailViewRequiredFieldValidator create(DetailView detailView, AuthenticatedNavDrawerActivity activity, int enableButtonId) {
		return new DetailViewRequiredFieldValidator(detailView, activity, enableButtonId);
	}

	private DetailViewRequiredFieldValidator(DetailView detailView, AuthenticatedNavDrawerActivity activity, int enableButtonId) {
		this.detailView = detailView;
		this.activity = activity;
		this.enableButtonId = enableButtonId;
		attachWatchers();
	}

	private void attachWatchers() {
		AbstractDetailRow[] mRows = detailView.rows;
		for (AbstractDetailRow row : mRows) {
			// A new watcher is made for each row, and the field keeps only the last one. The
			// watchers behave alike, because each of them rechecks every row.
			this.requiredWatcher = new RequiredFieldTextWatcher();
			row.attachRequiredKeyListener(requiredWatcher);
		}

		activity.setButtonEnabledAt(hasAllRequiredValues(), enableButtonId);
	}

	public class RequiredFieldTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			activity.setButtonEnabled(hasAllRequiredValues(), enableButtonId);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	/**
	 * Returns false at the first row missing a required value, and an empty row array counts as
	 * complete.
	 */
	private boolean hasAllRequiredValues() {
		for (AbstractDetailRow row : detailView.rows) {
			if (row.isMissingRequiredValue()) {
				return false;
			}
		}

		return true;
	}
}
