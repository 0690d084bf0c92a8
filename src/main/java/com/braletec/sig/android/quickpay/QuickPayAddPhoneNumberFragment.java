/*
 * Collects a mobile number and the user's consent to a legal agreement, then adds the number as a
 * QuickPay contact and moves on to verifying it. Next is enabled only while
 * StringUtil.isValidPhoneNumber accepts the text and the checkbox is checked; the text watcher,
 * done action and checkbox listener all re-check this. Next sends the number through
 * AddContactTask with every non-digit removed. The task's handleAddResponse builds a Contact and
 * replaces this fragment with QuickPayPhoneNumberMFAFragment, passing the contact under
 * "selected_contact".
 */
package com.braletec.sig.android.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.quickpay.task.SettingsAddContactTask;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.service.quickpay.QuickPayAddResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;

/**
 * Add new phone number to QuickPay settings.
 */
@ScreenDetail(values = "settings/quickpay/addcontact")
public class QuickPayAddPhoneNumberFragment extends JPFragment {

    private View rootView;
    private ChaseEditText phoneEditText;
    private CheckBox legalAgreementCheckBox;

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                                 final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_add_mobile_number, container, false);

        getActivity().setTitle(R.string.qp_settings_add_mobile_number);

        final QuickPayAddPhoneNumberFragment fragment = this;

        phoneEditText = (ChaseEditText) rootView.findViewById(R.id.add_new_phone_number);
        // The done action only shows an error for an invalid number and refreshes Next; it never
        // submits.
        phoneEditText.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
            @Override
            public final void onActionDone() {
                final ChaseEditText editText = fragment.phoneEditText;
                final String text = editText.entryView.getText().toString();
                final boolean isPhoneNumberValid = StringUtil.isValidPhoneNumber(text);

                if (!isPhoneNumberValid) {
                    editText.setError(fragment.getString(R.string.qp_phone_error_message));
                }
               fragment.updateNextButtonState();
            }
        };
        // Editing clears the error before re-checking Next.
        phoneEditText.watcher = new ChaseEditText.ChaseEditTextWatcher() {
            @Override
            public final void onTextChange(CharSequence s) {
                fragment.phoneEditText.setError(null);
                fragment.updateNextButtonState();
            }
        };

        legalAgreementCheckBox = (CheckBox) rootView.findViewById(R.id.legal_agreement_checkbox);
        // Toggling consent re-checks Next, since the checkbox is half of its condition.
        legalAgreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                fragment.updateNextButtonState();
            }
        });

        Button cancelButton = (Button) rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // When the host lacks the settings contract, Cancel does nothing, not even hide
                // the keyboard.
                if (getActivity() instanceof IQuickPaySettingsContract) {
                    fragment.hideSoftKeyboard();
                    ((IQuickPaySettingsContract) getActivity()).resetSettings();
                }
            }
        });

        Button nextButton = (Button) rootView.findViewById(R.id.qp_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                fragment.hideSoftKeyboard();
                // Only digits are sent: "(555) 123-4567" becomes "5551234567".
                executeTask(
                        AddContactTask.class,
                        new SettingsAddContactTask.AddTaskParams[]{
                                new SettingsAddContactTask.AddTaskParams.Builder()
                                        .setMobile(fragment.phoneEditText.entryView.getText()
                                                .toString()
                                                .toString()
                                                .replaceAll("[^\\d]", "")).build()});
            }
        });

        return rootView;
    }


    /**
     * Next is enabled only when the number is valid and the agreement is checked; either failing
     * disables it. It reads rootView and the checkbox, so onCreateView must have run.
     */
    public final void updateNextButtonState() {
        final String text = phoneEditText.entryView.getText().toString();
        final boolean isPhoneNumberValid = StringUtil.isValidPhoneNumber(text);
        if (isPhoneNumberValid && legalAgreementCheckBox.isChecked()) {
            rootView.findViewById(R.id.qp_next).setEnabled(true);
        } else {
            rootView.findViewById(R.id.qp_next).setEnabled(false);
        }
    }

    /**
     * Close keyboard if it is showing.
     */
    public final void hideSoftKeyboard() {
        // The window token comes from the focused view, so with no focus the call is skipped.
        if (getActivity().getCurrentFocus() != null) {
            ((InputMethodManager) getActivity().getSystemService(
                                                                        Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static class AddContactTask extends SettingsAddContactTask<QuickPayAddPhoneNumberFragment> {
        @Override
        protected final void handleAddResponse(final QuickPayAddResponse response) {


            final Contact contact = new Contact();
            contact.setContactId(response.getContactID());
            // The contact gets the field's text as it reads when the response arrives, formatting
            // kept, not the digits-only value that was sent.
            contact.setContact(fragment.phoneEditText.entryView.getText().toString());

            // The verification fragment receives the contact as a Serializable argument under
            // "selected_contact".
            Bundle bundle = new Bundle();
            bundle.putSerializable("selected_contact", contact);

            QuickPayPhoneNumberMFAFragment mfaFragment = new QuickPayPhoneNumberMFAFragment();
            mfaFragment.setArguments(bundle);

            // The title changes before the swap so it matches the verification screen.
            fragment.getActivity().setTitle(R.string.qp_mobile_verify_title);

            FragmentTransaction ft = fragment.getFragmentManager().beginTransaction();
            // Replaces this screen in the host's container with the verification step, tagged
            // "QPEnrollmentMFATag".
            ft.replace(R.id.container, mfaFragment, "QPEnrollmentMFATag");
            // commit schedules the replacement on the fragment manager rather than applying it
            // immediately.
            ft.commit();
        }
    }
}
