/*
 * Runs the code-verification step for a QuickPay contact: the user enters the code sent to a
 * contact's email, can resend it (to the stored address or an edited one), and submits it.
 * onCreateView reads the selected Contact from the arguments, wires listeners that recompute
 * whether the next button is enabled, and starts ContactVerifyTask or ResendTask with a
 * two-element String array. The tasks call the enrollment service in the background, then in
 * deliverResult reach back into this fragment's contact, fields and host activity, which must
 * implement IQuickPayContactContract. Next is enabled only when the code is non-empty and, while
 * the email field is visible, the typed email equals the contact's stored address.
 */
package com.braletec.sig.android.quickpay;

import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentResendResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayEnrollmentVerifyContactResponse;
import com.braletec.sig.android.quickpay.util.QuickPayRequests;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.quickpay.view.IQuickPayContactContract;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

/**
 * getScreenName picks these values by index, so their order matters: index 0 is used when the host
 * has contact selection enabled, index 1 otherwise.
 */
@ScreenDetail(values={"quickpay/enrollment/mfa", "settings/quickpay/addcontact/mfa"})
public class QuickPayEnrollmentMFAFragment extends JPFragment {

    private View rootView;
    // Comes from the "selected_contact" argument and stays null without arguments, in which case
    // the resend and next clicks return without starting a task; a successful ResendTask
    // overwrites its id and address.
    private Contact contact;

    private ChaseEditText emailEditText;
    private ChaseEditText codeEditText;
    private Button nextButton;
    private Button resendButton;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_enroll_mfa, container, false);

        TextView titleTextView = (TextView) rootView.findViewById(R.id.qp_enroll_mfa_title);
        TextView subtitleTextView = (TextView) rootView.findViewById(R.id.qp_enroll_mfa_sub_title);
        // When the session profile says MFA is required, the layout's default subtitle is replaced
        // with the abandoned-enrollment text.
        if (BaseApplication.getInstance().getSession().profile.isMfaRequired()) {
            subtitleTextView.setText(getString(R.string.qp_mfa_abandoned_subtitle));
        }
        // The host activity is cast without a check, so this fragment can only be hosted by an
        // IQuickPayContactContract activity; the title shows the host's contact id.
        titleTextView.setText(((IQuickPayContactContract)getActivity()).getContactId());

        if (getArguments() != null) {
            contact = (Contact)getArguments().getSerializable("selected_contact");
        }

        emailEditText = (ChaseEditText)rootView.findViewById(R.id.qp_add_new_email_edittext);
        if (contact != null) {
            emailEditText.entryView.setText(contact.getContact());
        }

        // Coming from the verify flow, the entry view found by the shared entry id is disabled and
        // made unfocusable, so the address can't be edited.
        if (getArguments() != null && getArguments().getBoolean("from_verify", false)) {
            rootView.findViewById(R.id.chase_edit_text_entry_view).setEnabled(false);
            rootView.findViewById(R.id.chase_edit_text_entry_view).setFocusable(false);
        }

        // This looks up R.id.qp_next, the same view later stored in nextButton; its label is the
        // host's contact name.
        Button button = (Button)rootView.findViewById(R.id.qp_next);
        button.setText(((IQuickPayContactContract)getActivity()).getContactName());

        emailEditText.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
            @Override
            public final void onActionDone() {
                if (!StringUtil.isValidEmail(emailEditText.entryView.getText().toString())) {
                    emailEditText.setError(getString(R.string.qp_email_error_message));
                }
                boolean isButtonEnabled;

                if (emailEditText.getVisibility() == View.VISIBLE) {
                    // With no contact the comparison is against an empty string, so only an empty
                    // email field counts as matching.
                    String originalText = contact == null ? "" : contact.getContact();
                    isButtonEnabled = emailEditText.entryView.getText().toString().contentEquals(originalText)
                            && codeEditText.entryView.getText().toString().length() > 0;
                } else {
                    isButtonEnabled = codeEditText.entryView.getText().toString().length() > 0;
                }
                if (isButtonEnabled) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

            }
        };

        // Every keystroke clears the error and shows resend only for a valid-looking address, so a
        // code can be resent to whatever valid address is typed.
        emailEditText.watcher = new ChaseEditText.ChaseEditTextWatcher() {
            @Override
            public final void onTextChange(CharSequence charSequence) {
                emailEditText.setError(null);
                if (StringUtil.isValidEmail(charSequence.toString())) {
                    resendButton.setVisibility(View.VISIBLE);
                } else {
                    resendButton.setVisibility(View.INVISIBLE);
                }
                boolean isButtonEnabled;

                if (emailEditText.getVisibility() == View.VISIBLE) {
                    String originalText = contact == null ? "" : contact.getContact();
                    isButtonEnabled = emailEditText.entryView.getText().toString().contentEquals(originalText)
                            && codeEditText.entryView.getText().toString().length() > 0;
                } else {
                    isButtonEnabled = codeEditText.entryView.getText().toString().length() > 0;
                }
                if (isButtonEnabled) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        };
        // When the field loses focus while empty, resend is shown again even though the watcher
        // hides it for invalid text.
        emailEditText.entryView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    int length = ((EditText)v).length();
                    if (length <= 0) {
                        resendButton.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
        // Assigned after the watcher and focus listener above were created; they read the field
        // only when events fire.
        resendButton = (Button)rootView.findViewById(R.id.qp_enroll_mfa_resend_button);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                final String contactString = emailEditText.entryView.getText().toString().toString();
                final String selectedContactEmail = contact != null && contactString.contentEquals(contact.getContact()) ? null : contactString;
                if (contact == null) {
                    return;
                }
                // params[0] is the contact id and params[1] the new email or null, matching what
                // ResendTask.runInBackground reads.
                executeTask(ResendTask.class, new String[]{contact.getContactId(), selectedContactEmail});
            }
        });

        codeEditText = (ChaseEditText)rootView.findViewById(R.id.qp_mfa_code_code_edittext);
        codeEditText.entryView.requestFocus();

        // Same enablement rule as the email listeners, rerun whenever the code changes or done is
        // pressed on the code field.
        codeEditText.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
            @Override
            public final void onActionDone() {
                boolean isButtonEnabled;

                if (emailEditText.getVisibility() == View.VISIBLE) {
                    String originalText = contact == null ? "" : contact.getContact();
                    isButtonEnabled = emailEditText.entryView.getText().toString().contentEquals(originalText)
                            && codeEditText.entryView.getText().toString().length() > 0;
                } else {
                    isButtonEnabled = codeEditText.entryView.getText().toString().length() > 0;
                }
                if (isButtonEnabled) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }

            }
        };

        codeEditText.watcher = new ChaseEditText.ChaseEditTextWatcher() {
            @Override
            public final void onTextChange(CharSequence charSequence) {
                boolean isButtonEnabled;

                if (emailEditText.getVisibility() == View.VISIBLE) {
                    String originalText = contact == null ? "" : contact.getContact();
                    isButtonEnabled = emailEditText.entryView.getText().toString().contentEquals(originalText)
                            && codeEditText.entryView.getText().toString().length() > 0;
                } else {
                    isButtonEnabled = codeEditText.entryView.getText().toString().length() > 0;
                }
                if (isButtonEnabled) {
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setEnabled(false);
                }
            }
        };

        codeEditText.entryView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.large_text_size));
        // Phone input type brings up the phone keypad for entering the code.
        codeEditText.entryView.setInputType(InputType.TYPE_CLASS_PHONE);

        Button cancelButton = (Button)rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Cancel only asks the host to refresh its contacts; with any other host it does
                // nothing.
                if (getActivity() instanceof IQuickPayContactContract) {
                    ((IQuickPayContactContract)getActivity()).refreshContacts();
                }
            }
        });

        nextButton = (Button)rootView.findViewById(R.id.qp_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                hideKeyboard();
                // The keyboard is hidden even when there is no contact and nothing is sent.
                if (contact == null) {
                    return;
                }
                // params[0] is the contact id and params[1] the entered code, read in that order
                // by ContactVerifyTask.
                executeTask(ContactVerifyTask.class, new String[]{contact.getContactId(),
                        codeEditText.entryView.getText().toString()});
            }
        });

        // Clears whatever focus the entry views hold, including the code field's earlier request,
        // and asks the title to take it.
        rootView.clearFocus();
        titleTextView.requestFocus();

        return rootView;
    }

    @Override
    public final String getScreenName() {

        // Reads this class's own ScreenDetail values; with the annotation above, an enabled
        // contact selection gives "quickpay/enrollment/mfa" and a disabled one
        // "settings/quickpay/addcontact/mfa".
        final Class eClass = getClass();
        final ScreenDetail annotation = (ScreenDetail)eClass.getAnnotation(ScreenDetail.class);
        final String[] screenDetails = annotation == null ? null : annotation.values();
        if (((IQuickPayContactContract)getActivity()).isContactSelectionEnabled()) {
            return screenDetails[0];
        } else {
            return screenDetails[1];
        }
    }


    // Submits the entered code; on an error-free response the background step already notifies the
    // host and calls ensurePrimaryAccount, and deliverResult then picks the dialog or progress to
    // show.
    public static class ContactVerifyTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(final Object[] objects) {
            final String[] params = (String[])objects;
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            // The service is created lazily and cached in the shared registry so later tasks reuse
            // it; both constructor arguments are the same application instance.
            if (registry.quickPayEnrollmentService == null) {
                registry.quickPayEnrollmentService = new QuickPayEnrollmentService(application, application1);
            }
            final QuickPayEnrollmentVerifyContactResponse response = registry.quickPayEnrollmentService.verifyEnrollmentContact(params[0], params[1]);
            // These steps run for any error-free response, before deliverResult checks whether the
            // status is "VERIFIED".
            if (response != null) {
                if (!response.hasErrors()) {
                    QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                    if (fragment.getActivity() instanceof IQuickPayContactContract) {
                        ((IQuickPayContactContract)fragment.getActivity()).onAcceptMoneyVerified();
                    }
                    QuickPayRequests.ensurePrimaryAccount();
                }
            }
            return response;
        }

        @Override
        protected final void deliverResult(final Object obj) {
            final QuickPayEnrollmentVerifyContactResponse response = (QuickPayEnrollmentVerifyContactResponse) obj;
            // Four outcomes: errors show the error list; no errors with status exactly "VERIFIED"
            // shows host progress; any other status and a null response both show the
            // unable-to-connect dialog.
            if (response != null) {
                if (response.hasErrors()) {
                    List<IServiceError> serviceErrorList = response.getErrorMessages();
                    QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                    UiHelper.showErrorListDialog(fragment.getActivity(), serviceErrorList);
                } else if (response.getVerificationStatus().contentEquals("VERIFIED")) {
                    QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                    IQuickPayContactContract contract = (IQuickPayContactContract)fragment.getActivity();
                    fragment.contact.getContact();
                    contract.showProgress();
                } else {
                    QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                    UiHelper.showUnableToConnectDialog(fragment.getActivity());
                }
            } else {
                QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                UiHelper.showUnableToConnectDialog(fragment.getActivity());
            }
        }
    }

    // Asks the service to send a new code for params[0], passing params[1] as the new email (null
    // when unchanged) and false as the third argument.
    public static class ResendTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(final Object[] objects) {
            final String[] params = (String[])objects;
            final String contactId = params[0];
            final String email = params[1];

            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayEnrollmentService == null) {
                registry.quickPayEnrollmentService = new QuickPayEnrollmentService(application, application1);
            }

            return registry.quickPayEnrollmentService.resendEnrollmentCode(contactId, email, false);
        }

        @Override
        protected final void deliverResult(final Object obj) {
            final QuickPayEnrollmentResendResponse response = (QuickPayEnrollmentResendResponse)obj;

            // A null response is treated as a connection failure.
            if (response == null) {
                UiHelper.showUnableToConnectDialog(fragment.getActivity());
            } else if (response.hasErrors()) {
                List<IServiceError> serviceErrorList = response.getErrorMessages();
                QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                UiHelper.showErrorListDialog(fragment.getActivity(), serviceErrorList);

            } else {
                QuickPayEnrollmentMFAFragment fragment = (QuickPayEnrollmentMFAFragment)this.fragment;
                fragment.contact.setContactId(response.getContactId());
                fragment.contact.setContact(fragment.emailEditText.entryView.getText().toString());
                ChaseDialogFragment.show(
                        CoreDialogUtil.createOkDialog(fragment.getActivity(), "test", "", fragment.getString(R.string.qp_resend_code), true), fragment.getActivity());
                // The contact changed without any text change, so no watcher fires; the enablement
                // rule is rerun here against the updated address.
                if (fragment.emailEditText.getVisibility() == View.VISIBLE) {
                    String originalText = fragment.contact == null ? "" : fragment.contact.getContact();
                    fragment.nextButton.setEnabled(fragment.emailEditText.entryView.getText().toString().contentEquals(originalText)
                                  && fragment.codeEditText.entryView.getText().toString().length() > 0
                    );
                } else {
                    fragment.nextButton.setEnabled(fragment.codeEditText.entryView.getText().toString().length() > 0);
                }
            }
        }
    }
}
