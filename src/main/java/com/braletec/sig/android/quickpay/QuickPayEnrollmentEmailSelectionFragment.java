/*
 * Builds the QuickPay enrollment screen. On it the user picks one of the email contacts the server
 * offered or types a new address, accepts the agreement and submits. onCreateView reads a
 * QuickPayOptionsResponse from the fragment arguments, fills a radio list from its email options,
 * and calls setupEmailViews to wire the free-text entry and its own radio button. The two sources
 * deselect each other through shared state: each Contact's default flag, the adapter's
 * checkedPosition and hasDefaultSelection. Changes to selection or the agreement box call
 * updateNextButton. Next hands a four-string array to QuickPayEnrollmentAddTask, which calls the
 * enrollment service in the background and passes the outcome to the hosting activity through
 * IQuickPayContactContract.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.Contact;
import com.braletec.sig.android.domain.quickpay.QuickPayServiceAgreement;
import com.braletec.sig.android.quickpay.adapter.RadioGroupAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayRequests;
import com.braletec.sig.android.quickpay.view.ChaseEditText;
import com.braletec.sig.android.quickpay.view.IQuickPayContactContract;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayAddResponse;
import com.braletec.sig.android.service.quickpay.QuickPayEnrollmentService;
import com.braletec.sig.android.service.quickpay.QuickPayOptionsResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.LinearListView;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

@ScreenDetail(values = "quickpay/enrollment/email")
public class QuickPayEnrollmentEmailSelectionFragment extends QuickPayOptionsBaseFragment {
    private CheckBox acceptCheckBox;
    /**
     * Taken from the options response near the end of onCreateView. The Next click and the
     * agreement link read it, and those can only fire after the view is built.
     */
    QuickPayServiceAgreement agreement;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        final QuickPayEnrollmentEmailSelectionFragment fragment = this;
        this.checkedView = layoutInflater.inflate(R.layout.qp_enroll_email_token, viewGroup, false);
        // The arguments must carry a QuickPayOptionsResponse under "options_response", because the
        // calls that follow use response without a null check.
        this.response = (QuickPayOptionsResponse) getArguments().getSerializable("options_response");
        int totalContacts = this.response.getTotalContacts();
        // With no contacts, the help text and separators stay as the layout leaves them and only
        // the new-email entry is wired. With two or more, the subtitle switches to the select
        // wording and the first separator shows.
        if (totalContacts > 0) {
            this.checkedView.findViewById(R.id.qp_help_text).setVisibility(View.VISIBLE);
            this.checkedView.findViewById(R.id.separator_two).setVisibility(View.VISIBLE);
            if (totalContacts > 1) {
                ((TextView) this.checkedView.findViewById(R.id.qp_enroll_email_sub_title)).setText(R.string.qp_enroll_email_select_sub_text);
                this.checkedView.findViewById(R.id.separator_one).setVisibility(View.VISIBLE);
            }
            if (!(this.checkedView == null || this.response == null)) {
                List<Contact> contactOptions = getContacts();
                if (!(contactOptions == null || contactOptions.isEmpty())) {
                    // A single offered contact is preselected by flagging it default, so
                    // isEmailSelected reports a selection without any tap.
                    if (contactOptions.size() == 1) {
                        contactOptions.get(0).setDefaultContact(true);
                    }
                    if (this.emailAdapter == null) {
                        this.emailAdapter = new EmailAdapter(this, R.layout.qp_email_token_item, contactOptions) {
                            @Override
                            public final void bindViewHolder(RadioGroupAdapter.Holder viewHolder, Contact contact, int position) {
                                super.bindViewHolder(viewHolder, contact, position);
                                viewHolder.radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                                        // Keeps the contact's default flag in step with its radio.
                                        // Picking a list row also clears hasDefaultSelection and
                                        // unchecks the new-email radio when it is visible, so only
                                        // one source stays selected.
                                        contact.setDefaultContact(checked);
                                        if (fragment.defaultRadioButton != null && fragment.defaultRadioButton.getVisibility() == View.VISIBLE) {
                                            QuickPayEnrollmentEmailSelectionFragment.this.hasDefaultSelection = false;
                                            if (fragment.defaultRadioButton.isChecked()) {
                                                fragment.defaultRadioButton.setChecked(false);
                                            }
                                        }
                                        if (checked) {
                                            QuickPayEnrollmentEmailSelectionFragment.this.updateNextButton();
                                        }
                                    }
                                });
                            }
                        };
                    }
                    LinearListView emailListView = (LinearListView) this.checkedView.findViewById(R.id.qp_email_options_list);
                    if (emailListView != null) {
                        emailListView.setAdapter(this.emailAdapter);
                    }
                }
            }
            setupEmailViews();
        } else {
            setupEmailViews();
        }
        ((Button) this.checkedView.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel does not close anything here. It only asks the hosting activity, when it
                // implements the contract, to reload contacts.
                if (fragment.getActivity() instanceof IQuickPayContactContract) {
                    ((IQuickPayContactContract) fragment.getActivity()).refreshContacts();
                }
            }
        });
        ((Button) this.checkedView.findViewById(R.id.qp_next)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String contactId = null;
                String email = null;
                String contactName = null;
                if (fragment.emailAdapter == null || fragment.emailAdapter.checkedPosition == Integer.MIN_VALUE) {
                    email = fragment.getNewEmail();
                } else {
                    Contact option = (Contact) fragment.emailAdapter.getItem(fragment.emailAdapter.checkedPosition);
                    if (option.isDefaultContact()) {
                        contactId = option.getContactId();
                        contactName = option.getContact();
                    } else {
                        email = fragment.getNewEmail();
                    }
                }
                // Order matters: the task reads the contact id at index 0, the new email at 1, the
                // agreement version at 2 and the contact name at 3.
                fragment.executeTask(QuickPayEnrollmentAddTask.class, new String[]{contactId, email, fragment.agreement.getAgreementVersion(), contactName});
            }
        });
        this.acceptCheckBox = (CheckBox) this.checkedView.findViewById(R.id.qp_accept_agreement);
        this.acceptCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                fragment.updateNextButton();
            }
        });
        CheckBox acceptAgreementView = (CheckBox) this.checkedView.findViewById(R.id.qp_accept_agreement);
        // The label is parsed from HTML. Each underlined run below is turned into a tappable link
        // in the link color.
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(Html.fromHtml(getString(R.string.qp_checkbox_label)));
        UnderlineSpan[] underlineSpans = strBuilder.getSpans(0, strBuilder.length(), UnderlineSpan.class);
        this.agreement = this.response.getAgreement();
        for (UnderlineSpan u : underlineSpans) {
            int start = strBuilder.getSpanStart(u);
            int end = strBuilder.getSpanEnd(u);
            int flags = strBuilder.getSpanFlags(u);
            String text = strBuilder.toString();
            // The span is given the whole label text as its URL, but onClick is overridden. A tap
            // therefore asks the activity to show the agreement's name and content URL rather than
            // opening that text.
            URLSpan linkSpan = new URLSpan(text) {
                @Override
                public void onClick(View view) {
                    if (fragment.getActivity() instanceof IQuickPayContactContract) {
                        ((IQuickPayContactContract) fragment.getActivity()).showPayment(fragment.agreement.getName(), fragment.agreement.getContentURL(), R.string.legal_agreements);
                    }
                }
            };
            // Reusing the underline's start, end and flags puts the link and color exactly over
            // the underlined words.
            strBuilder.setSpan(linkSpan, start, end, flags);
            strBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.primary_link_color)), start, end, flags);
        }
        acceptAgreementView.setText(strBuilder);
        // Without LinkMovementMethod the spans would draw, but taps would not reach their onClick.
        acceptAgreementView.setMovementMethod(LinkMovementMethod.getInstance());
        return this.checkedView;
    }

    /**
     * Wires the free-text entry. The Done action validates the text and shows an error, each text
     * change shows or hides the new-email radio, and text that is already valid shows it at setup.
     * The listeners use defaultRadioButton, which is only assigned further down, so they must not
     * fire before this method ends.
     */
    private void setupEmailViews() {
        final QuickPayEnrollmentEmailSelectionFragment fragment = this;
        this.editText = (ChaseEditText) this.checkedView.findViewById(R.id.qp_add_new_email_view);
        this.editText.keyListener = new ChaseEditText.ChaseEditTextKeyListener() {
            @Override
            public final void onActionDone() {
                if (StringUtil.isValidEmail(fragment.editText.entryView.getText().toString())) {
                    fragment.hasDefaultSelection = true;
                } else if (!StringUtil.isValidEmail(fragment.editText.entryView.getText().toString())) {
                    fragment.editText.setError(fragment.getString(R.string.qp_email_error_message));
                }
                fragment.updateNextButton();
            }
        };
        this.editText.watcher = new ChaseEditText.ChaseEditTextWatcher() {
            @Override
            public final void onTextChange(CharSequence chars) {
                fragment.editText.setError(null);
                // The radio is hidden first, so it stays visible only while the text is a valid
                // email.
                fragment.defaultRadioButton.setVisibility(View.GONE);
                if (fragment.editText == null || !StringUtil.isValidEmail(fragment.editText.entryView.getText().toString())) {
                    fragment.defaultRadioButton.setVisibility(View.GONE);
                } else {
                    fragment.editText.entryView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    fragment.hasDefaultSelection = true;
                    fragment.defaultRadioButton.setVisibility(View.VISIBLE);
                    // The listener is set again on every valid change. Checking the radio drops
                    // any list selection.
                    fragment.defaultRadioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                            fragment.clearSelectedContact(checked);
                        }
                    });
                    fragment.defaultRadioButton.setChecked(true);
                    // clearSelectedContact is also called directly, because setChecked(true) on a
                    // radio that is already checked does not fire its listener. A valid typed
                    // address therefore always takes over from a list choice.
                    fragment.clearSelectedContact(true);
                }
                fragment.updateNextButton();
            }
        };
        this.defaultRadioButton = (RadioButton) this.checkedView.findViewById(R.id.qp_choose_email_radiobutton);
        if (StringUtil.isValidEmail(this.editText.entryView.getText().toString())) {
            this.defaultRadioButton.setVisibility(View.VISIBLE);
            updateNextButton();
        }
        // The hint changes only when there are existing contacts to choose from instead.
        if (this.response.getTotalContacts() > 0) {
            this.editText.setHint(R.string.qp_enroll_email_edit_text_hint);
        }
    }

    /**
     * When the flag is true, drops the list selection. It unflags the checked contact, resets
     * checkedPosition to the MIN_VALUE marker and rebinds the rows so their radios show unchecked.
     * A false flag, or no current selection, changes nothing.
     */
    private void clearSelectedContact(boolean keyPadHidden) {
        if (keyPadHidden && this.emailAdapter != null && this.emailAdapter.checkedPosition != Integer.MIN_VALUE) {
            ((Contact) this.emailAdapter.getItem(this.emailAdapter.checkedPosition)).setDefaultContact(false);
            this.emailAdapter.checkedPosition = Integer.MIN_VALUE;
            this.emailAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Returns the response's email options, or null when there is no response or the list is
     * empty. Callers therefore test for null rather than for emptiness.
     */
    @Override
    protected final List<Contact> getContacts() {
        List<Contact> contacts = null;
        if (!(this.response == null || this.response.getEmailOptionsList().isEmpty())) {
            contacts = this.response.getEmailOptionsList();
        }
        return contacts;
    }

    /**
     * Next is enabled only when an email is selected and the agreement box is ticked. For example,
     * a valid typed address with the box unticked keeps Next disabled.
     */
    public final void updateNextButton() {
        if (isEmailSelected() && this.acceptCheckBox.isChecked()) {
            this.checkedView.findViewById(R.id.qp_next).setEnabled(true);
        } else {
            this.checkedView.findViewById(R.id.qp_next).setEnabled(false);
        }
    }

    /**
     * Returns the typed text only if StringUtil.isValidEmail accepts it, otherwise null.
     */
    public final String getNewEmail() {
        String newEmail = null;
        if (StringUtil.isValidEmail(this.editText.entryView.getText().toString())) {
            newEmail = this.editText.entryView.getText().toString();
        }
        return newEmail;
    }

    /**
     * A flagged contact in the list wins, and it also clears any error on the entry when the entry
     * is visible. With no flagged contact, the result depends only on whether the typed text is a
     * valid email.
     */
    private boolean isEmailSelected() {
        if (this.emailAdapter != null) {
            for (int i = 0; i < this.emailAdapter.getCount(); i++) {
                if (((Contact) this.emailAdapter.getItem(i)).isDefaultContact()) {
                    if (this.editText != null && this.editText.entryView.getVisibility() == View.VISIBLE) {
                        this.editText.setError(null);
                    }
                    return true;
                }
            }
        }
        return StringUtil.isValidEmail(this.editText.entryView.getText().toString());
    }

    /**
     * Sends the enrollment add request behind a please-wait indicator. runInBackground makes the
     * service call, and deliverResult reacts to the response it returns.
     */
    public static class QuickPayEnrollmentAddTask extends PleaseWaitFragmentTask {
        /**
         * Holds the chosen contact's name from index 3 as a display fallback for deliverResult. It
         * is set only when a contact id is sent.
         */
        private String email;

        @Override
        protected final Serializable runInBackground(Object[] params) {
            String contactId = null;
            String email = null;
            String[] emailArray = (String[]) params;
            String termsAndConditionVersion = emailArray[2];
            // The contact id takes precedence: when index 0 is set, the typed email at index 1 is
            // ignored. The local email here shadows the field of the same name. If both are null,
            // addEnrollment receives null for both.
            if (emailArray[0] != null) {
                contactId = emailArray[0];
                this.email = emailArray[3];
            } else if (emailArray[1] != null) {
                email = emailArray[1];
            }
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication context = BaseApplication.getInstance();
            // The enrollment service is created lazily on first use
            if (registry.quickPayEnrollmentService == null) {
                registry.quickPayEnrollmentService = new QuickPayEnrollmentService(application, context);
            }
            QuickPayAddResponse response = registry.quickPayEnrollmentService.addEnrollment(contactId, email, termsAndConditionVersion);
            // Only a full success notifies the activity and ensures a primary account. An error or
            // MFA-required response is returned as it is for deliverResult.
            if (!(response == null || response.hasErrors() || response.isMFARequired())) {
                if (fragment.getActivity() instanceof IQuickPayContactContract) {
                    ((IQuickPayContactContract) fragment.getActivity()).onAcceptMoneyVerified();
                }
                QuickPayRequests.ensurePrimaryAccount();
            }
            return response;
        }

        @Override
        protected final void deliverResult(Object result) {
            QuickPayAddResponse response = (QuickPayAddResponse) result;
            // A null response is shown as a connection failure, and a response with errors shows
            // the server's messages. Both cases stop here.
            if (response == null) {
                UiHelper.showUnableToConnectDialog(fragment.getActivity());
                return;
            }
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
                return;
            }
            final QuickPayEnrollmentEmailSelectionFragment fragment = (QuickPayEnrollmentEmailSelectionFragment) this.fragment;
            Contact requestAnotherAccountcontact = new Contact();
            requestAnotherAccountcontact.setContactId(response.getContactID());
            // The server's added email is preferred for the contact text. Otherwise the name saved
            // from index 3 is used, and that name stays null when a new address was sent.
            if (StringUtil.isNotBlank(response.getAddedEmail())) {
                requestAnotherAccountcontact.setContact(response.getAddedEmail());
            } else {
                requestAnotherAccountcontact.setContact(this.email);
            }
            // When MFA is required, the new contact is passed to the activity through
            // onContactSelected and nothing further happens.
            if (response.isMFARequired()) {
                new Intent().putExtra("quickPayAddedEmail", response.getAddedEmail());
                if (fragment.getActivity() instanceof IQuickPayContactContract) {
                    ((IQuickPayContactContract) fragment.getActivity()).onContactSelected(requestAnotherAccountcontact);
                    return;
                }
                return;
            }
            // On full success, the activity is only told to show progress.
            if (fragment.getActivity() instanceof IQuickPayContactContract) {
                IQuickPayContactContract iQPContract = (IQuickPayContactContract) fragment.getActivity();
                requestAnotherAccountcontact.getContact();
                iQPContract.showProgress();
            }
        }
    }
}
