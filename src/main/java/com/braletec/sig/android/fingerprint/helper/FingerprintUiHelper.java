/*
 * Turns the platform fingerprint authentication callbacks into on-screen feedback and into calls
 * on a FingerPrintDialogFragment. Failures, help messages and most errors swap the ImageView to an
 * error drawable and put the message in the TextView in the warning colour. Success, and every
 * error except cancellation, is forwarded to the dialog fragment, which decides what happens next.
 * The manager and cancellation signal fields are public and are not used by the callbacks
 * themselves.
 */
package com.braletec.sig.android.fingerprint.helper;

import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.fingerprint.R;
import com.braletec.sig.android.fingerprint.fragment.FingerPrintDialogFragment;

import javax.inject.Inject;

public class FingerprintUiHelper extends FingerprintManager.AuthenticationCallback {

    public interface Callback {
        void onAuthenticated();

        void onError();
    }

    /**
     * Holds only the FingerprintManager handed to it by injection, exposed as a public final
     * field.
     */
    public static class FingerprintUiHelperBuilder {
        public final FingerprintManager manager;

        @Inject
        public FingerprintUiHelperBuilder(final FingerprintManager manager) {
            this.manager = manager;
        }
    }

    /**
     * Not assigned anywhere in this class; it stays null until code outside sets it.
     */
    public CancellationSignal cancellationSignal;
    public final FingerprintManager manager;
    public final ImageView imageView;
    private final TextView textView;
    private final FingerPrintDialogFragment dialogFragment;

    /**
     * Public entry point; the byte argument is discarded and the call goes straight to the private
     * four-argument constructor.
     */
    public FingerprintUiHelper(final FingerprintManager fingerprintManager,
                               final ImageView icon, final TextView errorTextView, final FingerPrintDialogFragment callback,
                               final byte ignored) {
        this(fingerprintManager, icon, errorTextView, callback);
    }

    private FingerprintUiHelper(final FingerprintManager fingerprintManager,
                               final ImageView icon, final TextView errorTextView, final FingerPrintDialogFragment callback) {
        manager = fingerprintManager;
        imageView = icon;
        textView = errorTextView;
        dialogFragment = callback;
    }

    @Override
    public void onAuthenticationError(final int errMsgId, final CharSequence errString) {
        // Cancellation produces no message and no callback; lockout falls through to default, so
        // it and every other code show the platform text and notify the dialog fragment through
        // onError.
        switch (errMsgId) {
            case FingerprintManager.FINGERPRINT_ERROR_CANCELED:
                break;

            case FingerprintManager.FINGERPRINT_ERROR_LOCKOUT:
            default:
                showError(errString);
                dialogFragment.onError();

                break;
        }
    }

    @Override
    public void onAuthenticationFailed() {
        // A failed match only changes the message and icon; the dialog fragment is not told, so
        // the prompt stays open for another attempt.
        showError(imageView.getResources().getString(R.string.fingerprint_not_recognized));
    }

    @Override
    public void onAuthenticationSucceeded(final FingerprintManager.AuthenticationResult result) {

        dialogFragment.onAuthenticated();
    }

    @Override
    public void onAuthenticationHelp(final int helpMsgId, final CharSequence helpString) {
        // Help hints from the sensor reuse the same error styling as failures.
        showError(helpString);
    }

    private void showError(final CharSequence error) {
        imageView.setImageResource(R.drawable.fingerprint_error);
        textView.setText(error);
        // getColor with a theme argument needs API 23, the same level FingerprintManager needs.
        textView.setTextColor(textView.getResources().getColor(R.color.warning_color, null));

    }

}
