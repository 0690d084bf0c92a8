/*
 * Builds the two non-cancelable error dialogs shown when the fingerprint key fails. Each static
 * factory fills a new dialog builder with a message string resource, an OK button label and the
 * shared tag, then returns it for the caller to show.
 */
package com.braletec.sig.android.fingerprint.fragment;

import android.content.Context;

import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;

/**
 * A builder to assemble dialogs relating to the fingerprint functionality
 */
public class FingerPrintDialogBuilder {

	/**
	 * Both dialogs carry this tag. FingerprintFragment listens for negative-button events with
	 * this exact tag and re-posts them as positive events.
	 */
	private static final String DIALOG_FOR_NEW_FINGERPRINT_ENROLLMENT = "dialogForNewFingerprintEnrollment";

	public static ChaseDialogBuilder createCriticalErrorDialog(Context context) {
		ChaseDialogBuilder dialog = new ChaseDialogBuilder();
		dialog.tag = DIALOG_FOR_NEW_FINGERPRINT_ENROLLMENT;
		dialog.message = context.getString(R.string.fingerprint_critical_error);
		dialog.positiveButtonText = context.getString(R.string.button_ok);
		dialog.cancelable = false;

		return dialog;
	}

	public static ChaseDialogBuilder createGenericErrorDialog(Context context) {
		ChaseDialogBuilder dialog = new ChaseDialogBuilder();
		dialog.tag = DIALOG_FOR_NEW_FINGERPRINT_ENROLLMENT;
		dialog.message = context.getString(R.string.generic_error_message);
		dialog.positiveButtonText = context.getString(R.string.button_ok);
		dialog.cancelable = false;

		return dialog;
	}
}
