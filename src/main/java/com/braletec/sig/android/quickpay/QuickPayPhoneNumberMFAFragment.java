/*
 * Lets the user confirm a mobile number by entering a verification code, resending the code (to an
 * edited number if the digits changed) and submitting it. The Next button's enabled state follows
 * one rule, repeated in every key and text listener and after a resend. If the phone field is
 * visible, the stored contact must equal the field's text and the code must be non-empty;
 * otherwise only a non-empty code is needed. selectedContact is shared by the listeners and both
 * callbacks, and a successful resend updates its id and number. On a VERIFIED status the host
 * activity's saveSettings is called.
 */
package com.braletec.sig.android.quickpay;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentResendResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentVerifyContactResponse;
import com.braletec.sig.android.quickpay.task.ContactVerifyTask;
import com.braletec.sig.android.quickpay.task.MFAResendCodeTask;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.task.AsyncTaskCallback;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;

import java.util.List;

/**
 * MFA step for verifying a mobile phone contact in the QuickPay add-contact flow.
 */
@ScreenDetail(values = {"settings/quickpay/addcontact/mfa"})
public class QuickPayPhoneNumberMFAFragment extends JPFragment {

	private Button resendButton;
	private ChaseEditText phoneNumberField;
	private ChaseEditText codeField;
	private Button nextButton;
	private View rootView;
	// Contact under verification, read from the arguments and possibly null; its contact text is
	// the baseline that decides whether the typed number counts as changed.
	private Contact selectedContact;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qp_mobile_mfa, container, false);
		if (getArguments() != null) {
			selectedContact = (Contact)getArguments().getSerializable("selected_contact");
		}
		resendButton = (Button)rootView.findViewById(R.id.resend);
		resendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String changedValue = null;
				// Strips every non-digit so formatting does not count as a change, e.g. "(555)
				// 123-4567" and "555-123-4567" both become "5551234567".
				String newText = phoneNumberField.entryView.getText().toString().toString().replaceAll("[^\\d]", "");
				// changedValue stays null when the digits match the stored contact, telling the
				// task the number is unchanged; with no contact, whatever digits were typed are
				// sent.
				if (selectedContact == null || !newText.contentEquals(selectedContact.getContact().replaceAll("[^\\d]", ""))) {
					changedValue = newText;
				}
				// The contact id is passed as null when there is no contact; this listener reads
				// phoneNumberField only at click time, after it has been assigned below.
				executeTask(MFAResendCodeTask.class, resendCodeCallback, selectedContact == null ? null : selectedContact.getContactId(), changedValue);
			}
		});

		phoneNumberField = (ChaseEditText)rootView.findViewById(R.id.update_phone_number);
		if (selectedContact != null) {
			phoneNumberField.entryView.setText(selectedContact.getContact());
			// Writing the field's own text back makes the stored value exactly what the field
			// holds, so the equality checks in the listeners start out true.
			selectedContact.setContact(phoneNumberField.entryView.getText().toString());
		}
		phoneNumberField.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
			@Override
			public void onActionDone() {
				// Next needs both an unchanged number (against the stored contact) and some code
				// text while the phone field is shown; when it is hidden, only a code is needed.
				if (phoneNumberField.getVisibility() == View.VISIBLE
						? selectedContact != null && selectedContact.getContact().contentEquals(phoneNumberField.entryView.getText().toString()) && codeField.entryView.getText().toString().length() > 0
						: codeField.entryView.getText().toString().length() > 0) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		};
		phoneNumberField.watcher = new ChaseEditText.ChaseEditTextWatcher() {
			@Override
			public void onTextChange(CharSequence s) {
				// Resend is offered only while the typed text passes the phone-number check;
				// INVISIBLE keeps its layout space.
				if (StringUtil.isValidPhoneNumber(s.toString())) {
					resendButton.setVisibility(View.VISIBLE);
				} else {
					resendButton.setVisibility(View.INVISIBLE);
				}
				if (phoneNumberField.getVisibility() == View.VISIBLE
						? selectedContact != null && selectedContact.getContact().contentEquals(phoneNumberField.entryView.getText().toString()) && codeField.entryView.getText().toString().length() > 0
						: codeField.entryView.getText().toString().length() > 0) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}

		};

		phoneNumberField.entryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Leaving the field while it is empty shows Resend again, even though the watcher
				// hid it for the invalid text.
				if (!hasFocus) {
					if (((EditText)v).length() <= 0) {
						resendButton.setVisibility(View.VISIBLE);
					}
				}

			}
		});
		// The "from_verify" flag disables the first view in this layout that carries the shared
		// entry-view id.
		if (getArguments().getBoolean("from_verify", false)) {
			rootView.findViewById(R.id.chase_edit_text_entry_view).setEnabled(false);
		}
		codeField = (ChaseEditText)rootView.findViewById(R.id.qp_mfa_code);
		codeField.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
			@Override
			public void onActionDone() {
				if (phoneNumberField.getVisibility() == View.VISIBLE
						? selectedContact != null && selectedContact.getContact().contentEquals(phoneNumberField.entryView.getText().toString()) && codeField.entryView.getText().toString().length() > 0
						: codeField.entryView.getText().toString().length() > 0) {
					nextButton.setEnabled(true);
				} else {
					nextButton.setEnabled(false);
				}
			}
		};
		codeField.watcher = new ChaseEditText.ChaseEditTextWatcher() {
													 @Override
													public void onTextChange(CharSequence s) {
														 // Same enabling rule as the phone field's listeners,
														 // rerun on every code edit.
														 if (phoneNumberField.getVisibility() == View.VISIBLE
																 ? selectedContact != null && selectedContact.getContact().contentEquals(phoneNumberField.entryView.getText().toString()) && codeField.entryView.getText().toString().length() > 0
																 : codeField.entryView.getText().toString().length() > 0) {
															 nextButton.setEnabled(true);
														 } else {
															 nextButton.setEnabled(false);
														 }
													 }
												 };
		codeField.requestFocus();
		codeField.entryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));
		// Large text with a phone-style keypad for the numeric code.
		codeField.entryView.setInputType(InputType.TYPE_CLASS_PHONE);
		Button cancelButton = (Button)rootView.findViewById(R.id.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel does nothing unless the host implements the settings contract; the
				// keyboard is hidden before the settings are reset.
				if (getActivity() instanceof IQuickPaySettingsContract) {
					hideKeyboard();
					((IQuickPaySettingsContract)getActivity()).resetSettings();
				}
			}
		});
		nextButton = (Button)rootView.findViewById(R.id.qp_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				AsyncTaskCallback callBack = phoneVerifyCallback;
				// Submits the typed code with the contact id (null if no contact); the answer
				// arrives in phoneVerifyCallback.
				executeTask(ContactVerifyTask.class, callBack, selectedContact == null ? null : selectedContact.getContactId(), codeField.entryView.getText().toString());
			}
		});
		return rootView;
	}
	// A null response or any status other than VERIFIED shows the connection dialog, service
	// errors show as a list, and only VERIFIED saves settings through the host, which is cast to
	// the contract without a check.
	AsyncTaskCallback phoneVerifyCallback = new AsyncTaskCallback() {
		@Override
		public void handleResult(JPResponse rawResponse) {
			final QuickPayEnrollmentVerifyContactResponse response = (QuickPayEnrollmentVerifyContactResponse)rawResponse;
			if (response != null) {
				if (response.hasErrors()) {
					final List<IServiceError> errorMessages = response.getErrorMessages();
					UiHelper.showErrorListDialog(getActivity(), errorMessages);
				} else if (response.getVerificationStatus().contentEquals("VERIFIED")) {
					((IQuickPaySettingsContract)getActivity()).saveSettings();
				} else {
					UiHelper.showUnableToConnectDialog(getActivity());
				}
			} else {
				UiHelper.showUnableToConnectDialog(getActivity());
			}
		}
	};

	// After a successful resend the returned contact id and the field's current text become the
	// new baseline, so the Next rule now compares against the number the code was just sent to.
	AsyncTaskCallback resendCodeCallback = new AsyncTaskCallback() {
		@Override
		public void handleResult(JPResponse rawResponse) {
			final QuickPayEnrollmentResendResponse response = (QuickPayEnrollmentResendResponse)rawResponse;
			if (response == null) {
				UiHelper.showUnableToConnectDialog(getActivity());
				return;
			}
			if (response.hasErrors()) {
				final List<IServiceError> errorMessages = response.getErrorMessages();
				UiHelper.showErrorListDialog(getActivity(), errorMessages);
				return;
			}
			selectedContact.setContactId(response.getContactId());
			selectedContact.setContact(phoneNumberField.entryView.getText().toString());
			ChaseDialogFragment.show(CoreDialogUtil.createOkDialog(getActivity(), "test", "", getString(R.string.qp_resend_code), true), getActivity());
			// Reapplies the Next rule because the baseline has just changed.
			if (phoneNumberField.getVisibility() == View.VISIBLE
					? selectedContact.getContact().contentEquals(phoneNumberField.entryView.getText().toString()) && codeField.entryView.getText().toString().length() > 0
					: codeField.entryView.getText().toString().length() > 0) {
				nextButton.setEnabled(true);
			} else {
				nextButton.setEnabled(false);
			}
		}
	};
	// Hides the soft keyboard using the focused view's window token with no flags.
	public void hideKeyboard() {      // Only when some view has focus:
		if (getActivity().getCurrentFocus() != null) {
			InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
		}
	}

}
