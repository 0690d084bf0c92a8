/*
 * Decides whether to show the fingerprint dialog and prepares the cipher it uses. onStart asks for
 * the fingerprint permission. When that is granted and a secure lock screen exists,
 * onRequestPermissionsResult reads cipher mode from the nested dialog arguments, checks preference
 * flags and initializes an AES cipher. It then shows, re-shows or removes the dialog found under
 * the shared fragment tag. The static cipherMode flag is read by both dialog classes and keeps its
 * last value until arguments set it again.
 */
package com.braletec.sig.android.fingerprint.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Fragment;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

@TargetApi(Build.VERSION_CODES.M)
public class FingerprintFragment extends Fragment {

	/**
	 * Static, so one value is shared by every instance and by both dialog classes; true selects
	 * the encrypt path in initCipher.
	 */
	public static boolean cipherMode = false;

	private KeyguardManager keyguardManager;
	private Cipher cipher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained, so the cipher and keyguard fields survive configuration changes without being
		// written to a bundle.
		setRetainInstance(true);
	}
	@Override
	public void onStart() {
		super.onStart();
		// The request is skipped when fingerprint is unavailable or during the ATM mobile auth
		// flow; request code 0 is what onRequestPermissionsResult checks.
		if (FingerprintUtil.isFingerprintAvailable(getContext()) && !PreferencesHelper.isAtmMobileAuthFlow()) {
			requestPermissions(new String[]{Manifest.permission.USE_FINGERPRINT}, 0);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// do nothing
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String permissions[], int[] grantResults) {
		if (requestCode == 0) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				keyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
				if (!keyguardManager.isKeyguardSecure()) {
					// no secure lock screen: nothing to do
				} else {
					// The fragment must have arguments; without the nested dialog bundle,
					// cipherMode keeps whatever value an earlier run left.
					if (getArguments().getBundle("FingerPrintDialogBundle") != null) {
						cipherMode = getArguments().getBundle("FingerPrintDialogBundle").getBoolean("cipher_mode");
					}

					// Example: with the toggle off, post-enrollment on and cipherMode true, the
					// second condition initializes an encrypting cipher and shows the dialog. With
					// the toggle off and cipherMode false, any dialog under the tag is removed.
					if (PreferencesHelper.isFingerprintToggle() && initCipher(cipherMode)) {
						showFingerprintDialog();
					}
					else if (PreferencesHelper.isFingerprintPostEnrollment() && cipherMode && initCipher(cipherMode)) {
						showFingerprintDialog();
					// remove dialog if it is there
					} else {
						FingerPrintDialogFragment previousDialog = (FingerPrintDialogFragment) (getFragmentManager().findFragmentByTag("FingerprintDialogFragment"));
						if (previousDialog != null) {
							getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("FingerprintDialogFragment")).commitAllowingStateLoss();
						}
					}
				}
			}
		}
	}
	/**
	 * Gated on the Android fingerprint preference. A dialog already under the tag is shown again
	 * rather than replaced, so its cipher stays as it was. Otherwise a new one gets the current
	 * cipher and the nested arguments before it is added, because its onCreate wraps the cipher.
	 * With the preference off, any existing dialog is removed.
	 */
	private void showFingerprintDialog() {
		if (PreferencesHelper.isAndroidFingerprintEnabled()) {
			FingerPrintDialogFragment previousDialog = (FingerPrintDialogFragment) (getFragmentManager().
					findFragmentByTag("FingerprintDialogFragment"));

			if (previousDialog == null) {

				FingerPrintDialogFragment fingerprintDialogFragment = new FingerPrintDialogFragment();
				fingerprintDialogFragment.cipher = cipher;
				fingerprintDialogFragment.setArguments(getArguments().
						getBundle("FingerPrintDialogBundle"));
				getFragmentManager().beginTransaction().
						add(fingerprintDialogFragment, "FingerprintDialogFragment").commitAllowingStateLoss();
			}
			if (previousDialog != null && previousDialog.getDialog() != null) {
				previousDialog.getDialog().show();
			}
			// remove the dialog if it there
		} else {
			FingerPrintDialogFragment previousDialog = (FingerPrintDialogFragment) (getFragmentManager().
					findFragmentByTag("FingerprintDialogFragment"));
			if (previousDialog != null) {
				getFragmentManager().beginTransaction().
						remove(getFragmentManager().findFragmentByTag("FingerprintDialogFragment")).
						commitAllowingStateLoss();
			}
		}

	}

	/**
	 * Returns true when the cipher is ready. The argument true gives AES/CBC/PKCS7 encryption with
	 * the stored key, and false gives decryption using the IV saved as Base64 in preferences. It
	 * returns false on a blank IV, a rejected IV or an invalidated key.
	 */
	private boolean initCipher(boolean initDecrypt) {

		// The invalidated-key catch must stay ahead of the InvalidKeyException catch, since it is
		// a subclass and would otherwise be handled there.
		try {
			SecretKey key = FingerprintUtil.getKey("REFRESH_TOKEN_ANDROID_FINGERPRINT");
			cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES
					+ "/" + KeyProperties.BLOCK_MODE_CBC
					+ "/" + KeyProperties.ENCRYPTION_PADDING_PKCS7);

			// true: initialize for encryption, false: for decryption with the stored IV
			if (initDecrypt) {
				cipher.init(Cipher.ENCRYPT_MODE, key);
			} else {
				String base64EncodedIV = PreferencesHelper.getRefreshTokenAndroidFingerprintIv();
				// no stored IV, fail
				if (StringUtil.isBlank(base64EncodedIV)) {
					return false;
				}
				IvParameterSpec ivSpec = new IvParameterSpec(Base64.decode(base64EncodedIV, Base64.DEFAULT));
				// this init can fail with InvalidAlgorithmParameterException
				try {
					cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
				} catch (InvalidAlgorithmParameterException e) {
					return false;
				}
			}
			return true;
		//a new enrolled fingerprint has been detected
		} catch (KeyPermanentlyInvalidatedException e ) {
			// the key is no longer valid, tell the user
			if (initDecrypt) {
				// An invalidated key shows the generic error when encrypting and the critical
				// error when decrypting.
				ChaseDialogFragment.show(FingerPrintDialogBuilder.createGenericErrorDialog(getContext()), getActivity());
			} else {
				ChaseDialogFragment.show(FingerPrintDialogBuilder.createCriticalErrorDialog(getContext()), getActivity());
			}
			return false;
		} catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException e ) {
			// Any other algorithm, padding or key failure is rethrown unchecked, so callers never
			// get false for these.
			throw new RuntimeException("Failed to init Cipher", e);
		}

	}

	/**
	 * Receives negative-button events while registered on the bus. For the tag both error dialogs
	 * carry, it re-posts the event as a positive one with the same dialog.
	 */
	@Subscribe
	public void onPositiveButtonClick(AlertDialogNegativeEvent event) {
		if (event.tag.contentEquals("dialogForNewFingerprintEnrollment")) {
			BusProvider.getBus().post(new AlertDialogPositiveEvent("dialogForNewFingerprintEnrollment", event.dialog));
		}
	}
}
