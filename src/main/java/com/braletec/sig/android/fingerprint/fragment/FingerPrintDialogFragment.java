/*
 * Shows a retained dialog that listens for a fingerprint and, on a match, hands the cipher it was
 * given to the host activity. FingerprintFragment sets the cipher field before adding this
 * fragment, and onCreate wraps it in a CryptoObject. onCreateView builds the helper that receives
 * the scanner's callbacks, onResume starts authentication and onPause cancels it. The helper
 * reports back through onAuthenticated or onError, which forward to the activity's AuthCallback.
 * The static cipherMode flag on FingerprintFragment decides whether cancel posts a bus event and
 * whether back dismisses.
 */
package com.braletec.sig.android.fingerprint.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.fingerprint.helper.FingerprintUiHelper;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;

import javax.crypto.Cipher;

/**
 * A dialog which uses fingerprint APIs to authenticate the user.
 */
public class FingerPrintDialogFragment extends DialogFragment implements FingerprintUiHelper.Callback {

	/**
	 * Set in onAttach from the host context; both helper callbacks use it.
	 */
	private AuthCallback authCallback;
	private FingerprintUiHelper fingerprintUiHelper;
	private FingerprintUiHelper.FingerprintUiHelperBuilder helperBuilder;
	private View fingerprintContainer;
	private Button cancelButton;
	/**
	 * Package-private so FingerprintFragment can set it before the fragment is added; it must be
	 * set before onCreate, which wraps it once.
	 */
	Cipher cipher;
	private FingerprintManager.CryptoObject cryptoObject;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so after a configuration change onCreate does not run again and the same
		// CryptoObject stays in use.
		setRetainInstance(true);
		cryptoObject =  new FingerprintManager.CryptoObject(cipher);
		// The theme is set here, before onCreateDialog reads it through getTheme.
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final Bundle bundle = getArguments();

		// The title comes from the optional title argument and falls back to the sign-in string
		// when there are no arguments or no title.
		if (bundle != null && bundle.getString("title") != null) {
			getDialog().setTitle(bundle.getString("title"));
		} else {
			getDialog().setTitle(getString(R.string.sign_in));
		}

		final View v = inflater.inflate(R.layout.finger_print_container, container, false);

		cancelButton = (Button) v.findViewById(R.id.cancel_button);
		cancelButton.setText(R.string.button_cancel);
		final FingerPrintDialogFragment fragment = this;
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only in cipher mode does cancelling post a negative event tagged for disabling
				// fingerprint; in either mode the dialog is then dismissed.
				if (FingerprintFragment.cipherMode) {
					BusProvider.getBus().post(new AlertDialogNegativeEvent("dialogForDisableFingerPrint", fragment.getDialog()));
				}

				fragment.dismiss();
			}
		});

		fingerprintContainer = v.findViewById(R.id.fingerprint_container);
		fingerprintContainer.setVisibility(View.VISIBLE);

		if (bundle != null && bundle.getString("message") != null) {
			final TextView messageView = (TextView)v.findViewById(R.id.fingerprint_description);
			messageView.setText(bundle.getString("message"));
		}

		helperBuilder = new FingerprintUiHelper.FingerprintUiHelperBuilder(getActivity().getSystemService(FingerprintManager.class));
		FingerprintManager fingerprintManager = helperBuilder.manager;
		ImageView imageView = (ImageView) v.findViewById(R.id.fingerprint_icon);
		TextView textView = (TextView) v.findViewById(R.id.fingerprint_status);
		fingerprintUiHelper = new FingerprintUiHelper(fingerprintManager, imageView, textView, this, (byte) 0);

		// Non-cancelable, so the back key is left to FingerPrintDialog, which dismisses only
		// outside cipher mode.
		setCancelable(false);

		return v;
	}

	/* Start listening for fingerprints when the dialog is visible */
	@Override
	public void onResume() {
		super.onResume();

		// Scanning starts only with working hardware and at least one enrolled fingerprint;
		// otherwise the dialog stays up with no scan running. A fresh CancellationSignal is made
		// each time because onPause cancels and drops the previous one.
		if (fingerprintUiHelper.manager.isHardwareDetected() && fingerprintUiHelper.manager.hasEnrolledFingerprints()) {
			fingerprintUiHelper.cancellationSignal = new CancellationSignal();
			fingerprintUiHelper.manager.authenticate(cryptoObject, fingerprintUiHelper.cancellationSignal, 0, fingerprintUiHelper, null);
			fingerprintUiHelper.imageView.setImageResource(R.drawable.ic_fp_40px);
		}

	}

	/* Stop listening for fingerprints when the dialog is not visible */
	@Override
	public void onPause() {
		super.onPause();

		// Cancelling stops the scan while the dialog is hidden, and nulling the field marks that
		// no scan is active.
		if (fingerprintUiHelper.cancellationSignal != null) {
			fingerprintUiHelper.cancellationSignal.cancel();
			fingerprintUiHelper.cancellationSignal = null;
		}

	}

	@Override
	public void onDestroyView() {
		/* Clear the dismiss message so the retained dialog is not dismissed along with the view */
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);
		}
		super.onDestroyView();
	}

	/*	FingerprintUiHelper.Callback interface
	Hands the cipher to the host via authCallback and closes the dialog
*/
	@Override
	public final void onAuthenticated() {
		// Passes on the cipher this fragment was given, which the successful scan has authorized,
		// then closes the dialog.
		authCallback.onAuthenticated(cipher);
		dismiss();
	}


	@Override
	public final void onError() {
		// Reports a cancel to the host but does not dismiss the dialog itself.
		authCallback.onCancel();
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		try {
			// The host activity must implement AuthCallback, or attaching fails with a
			// ClassCastException.
			authCallback = (AuthCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString() + "must implement FingerprintUiHelper.Callback");
		}

	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Uses the custom dialog class so back presses follow cipher mode, with the theme set in
		// onCreate.
		return new FingerPrintDialog(this, getActivity(), getTheme());
	}

	public interface AuthCallback {
		void onAuthenticated(Cipher cipher);

		void onCancel();
	}



}
