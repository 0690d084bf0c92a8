/*
 * Collects an email address and adds it as a QuickPay contact. Next is enabled only while
 * StringUtil.isValidEmail accepts the field's text; typing clears any error, and the keyboard's
 * done action shows one for an invalid address. Next stores the text in submittedEmail and runs
 * AddContactTask, whose handleAddResponse builds a Contact from the returned id and that stored
 * email and passes it to the host activity. Cancel asks the host to refresh its contacts when it
 * implements IQuickPayContactContract.
 */
package com.braletec.sig.android.quickpay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.task.SettingsAddContactTask;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.quickpay.view.IQuickPayContactContract;
import com.braletec.sig.android.service.quickpay.QuickPayAddResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;

/**
 * Add new email address to QuickPay settings.
 */
@ScreenDetail(values = "settings/quickpay/addcontact")
public class QuickPayAddContactFragment extends JPFragment {

    private View rootView;
    private Button nextButton;
    /**
     * Package-private; holds the entered email.
     */
    ChaseEditText emailEditText;
    /** Email sent by the last Next press; AddContactTask reads it. */
    String submittedEmail;

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_add_email, container, false);

        // Captured so the listener classes below reach this fragment's fields.
        final QuickPayAddContactFragment fragment = this;

        emailEditText = (ChaseEditText) rootView.findViewById(R.id.qp_add_new_email_view);

        // The done action validates and reports an error but never submits; submission happens
        // only through Next.
        emailEditText.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
            @Override
            public final void onActionDone() {
                final ChaseEditText editText = fragment.emailEditText;
                final String text = editText.entryView.getText().toString();
                final boolean isEmailValid = StringUtil.isValidEmail(text);

                if (!isEmailValid) {
                    editText.setError(fragment.getString(R.string.qp_email_error_message));
                }
                fragment.updateNextButtonState();
            }
        };

        // Each change clears the error first, so an old message never stays beside edited text,
        // then re-evaluates Next.
        emailEditText.watcher = new ChaseEditText.ChaseEditTextWatcher() {
            @Override
            public final void onTextChange(CharSequence s) {
                fragment.emailEditText.setError(null);
                fragment.updateNextButtonState();
            }
        };

        Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (getActivity() instanceof IQuickPayContactContract) {
                    ((IQuickPayContactContract) getActivity()).refreshContacts();
                }
            }
        });

        nextButton = (Button) rootView.findViewById(R.id.qp_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.hideKeyboard();
                fragment.submittedEmail = fragment.emailEditText.entryView.getText().toString();
                executeTask(AddContactTask.class,
                        new SettingsAddContactTask.AddTaskParams[]{
                                new SettingsAddContactTask.AddTaskParams.Builder()
                                        .setEmail(fragment.submittedEmail)
                                        .build()});
            }
        });

        // Moves focus from whatever took it during inflation to the title view, so the email field
        // does not start focused.
        rootView.clearFocus();
        rootView.findViewById(R.id.qp_enroll_mfa_title).requestFocus();

        return rootView;
    }


    /**
     * Enables Next exactly when the current text is a valid email; the button is found through
     * rootView, so this may only run after onCreateView.
     */
    public final void updateNextButtonState() {
        final String text = emailEditText.entryView.getText().toString();
        final boolean isEmailValid = StringUtil.isValidEmail(text);
        if (isEmailValid) {
            rootView.findViewById(R.id.qp_next).setEnabled(true);
        } else {
            rootView.findViewById(R.id.qp_next).setEnabled(false);
        }
    }

    /**
     * handleAddResponse casts the host activity to IQuickPayContactContract without a check, so
     * the host must implement it.
     */
    public static class AddContactTask extends SettingsAddContactTask<QuickPayAddContactFragment> {
        @Override
        protected final void handleAddResponse(final QuickPayAddResponse response) {

            final Contact contact = new Contact();
            // The contact id comes from the service response; the address comes from the field's
            // value at the time Next was pressed.
            contact.setContactId(response.getContactID());
            // Uses the email that was sent, so edits made during the request do not end up
            // in the contact.
            contact.setContact(fragment.submittedEmail);

            ((IQuickPayContactContract) fragment.getActivity()).onContactSelected(contact);
        }
    }
}
