package com.braletec.sig.android.fingerprint.fragment;

import android.app.Activity;
import android.app.Dialog;

/**
 * Dialog that ignores the back button while in cipher mode
 */
class FingerPrintDialog extends Dialog {
	private FingerPrintDialogFragment fragment;

	FingerPrintDialog(FingerPrintDialogFragment fragment, Activity activity, int theme) {
		super(activity, theme);
		this.fragment = fragment;
	}

	@Override
	public void onBackPressed() {
		// In cipher mode back is ignored, leaving the cancel button as the exit.
		if (!FingerprintFragment.cipherMode) {
			dismiss();
		}
	}
}
