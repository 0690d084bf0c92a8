/*
 * Shows a Quick Pay recipient's contact methods as rows and lets the user pick the email or mobile
 * number used for notification. Behavior splits on the quick_pay_manage_recipient extra. In manage
 * mode a saved recipient is shown, picking another email makes it the default through
 * ChangeDefaultEmailTask, and send and request buttons start a payment. Otherwise a contact is
 * picked for a pending transaction or payment reference and handed back to the caller by the
 * continue button. onAuthenticatedCreate builds the first rows, and onActivityResult rebuilds them
 * after the edit screen returns; the email and mobileNumber fields carry the selection between row
 * listeners, saved state and outgoing intents.
 */
package com.braletec.sig.android.activity;

import com.braletec.sig.android.uicore.ScreenDetail;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.accessibility.AccessibilityEvent;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayPayeeContact;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.google.common.base.Strings;

import java.util.List;

/**
 * Manage mode works from recipient and defaultEmail. The other mode works from payee together with
 * either referenceResponse or transaction, and onSaveInstanceState stores only the objects of the
 * current mode.
 */
@ScreenDetail(values = "quickpay/recipent/contact/list")
@ConditionalMoveMoneyFlow
public class QuickPayRecipientDetailsActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Used for both launches of QuickPayEditRecipientActivity; onActivityResult ignores results
     * that carry any other code.
     */
    static int requestCode = 15;
    /**
     * Set when an existing payment is being edited; when it is null, transaction is used instead
     * and the continue button goes to a new send or request flow.
     */
    QuickPayReferenceResponse referenceResponse;
    QuickPayTransaction transaction;
    QuickPayRecipient recipient;
    /**
     * The payee whose contacts feed addEmailOptions, addPhoneOption, updateSubtitle and
     * showPayeeName; it is replaced each time the edit screen returns a new payee, transaction or
     * recipient.
     */
    QuickPayPayee payee;
    private LayoutInflater inflater;

    /**
     * The selected phone number, or null; the value passed on to other screens uses this only when
     * email is blank.
     */
    String mobileNumber;
    /**
     * The selected email address, or null; row radio buttons are checked by comparing against this
     * value.
     */
    String email;
    /**
     * The email last known to be the recipient's default; a newly checked email that differs from
     * it, ignoring case, triggers ChangeDefaultEmailTask.
     */
    String defaultEmail;
    /**
     * Becomes true once the recipient is edited or its default email is saved; it survives
     * recreation through saved state and goes back to the caller on back press.
     */
    private boolean recipientUpdated;
    private boolean manageRecipient;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        setContentLayout(R.layout.quickpay_recipient_list_screen);

        inflater = getLayoutInflater();

        // All later branching, including styleRow and the email listeners, depends on this flag,
        // and it defaults to false when the extra is missing.
        manageRecipient = getIntent().getBooleanExtra("quick_pay_manage_recipient", false);
        if (manageRecipient)
        {
            setTitle(R.string.quickpay_managed_recipient_title);
            // BundleUtil is given both the saved bundle and the launch intent, so after recreation
            // the recipient written by onSaveInstanceState can be read back under the same key.
            recipient = (QuickPayRecipient) BundleUtil.getSerializableFromExtras(savedInstanceState, getIntent(), "recipient");

            if (savedInstanceState == null)
            {
                // Only a fresh start derives the selection from the recipient; after recreation
                // the saved selection is used instead, so the user's last choice is kept.
                mobileNumber = findPhoneNumber(recipient);
                // Get default email
                if (recipient.getEmails().size() > 0)
                {
                    // The loop does not stop at the first match, so if more than one email is
                    // flagged default, the last one becomes both the selection and defaultEmail.
                    for (Email cemail : recipient.getEmails())
                    {
                        if (cemail.isDefault())
                        {
                            email = defaultEmail = cemail.getEmail();
                        }
                    }
                }
            }
            else
            {
                mobileNumber = savedInstanceState.getString("savedMobileNumber");
                email = savedInstanceState.getString("savedEmail");
                recipientUpdated = savedInstanceState.getBoolean("qp_recipient_updated", false);
            }

            // Recipient's name
            ((TextView) findViewById(R.id.quickpay_recipient_list_payees_name)).setText(recipient.getName());

            ((Button) findViewById(R.id.quickpay_card_width_button)).setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    // Each click handler records the click for analytics before doing its own
                    // work.
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    Intent intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayEditRecipientActivity.class);
                    intent.putExtra("quick_pay_manage_recipient", true);
                    intent.putExtra("recipient", recipient);
                    // The edited recipient returns through onActivityResult under the recipient
                    // extra, which swaps in the new data and redraws the rows.
                    startActivityForResult(intent, requestCode);
                }
            });

            // The send and request listeners capture the current recipient object, so they are
            // bound again whenever recipient is replaced.
            bindActionButtons();

            // Hide the continue button
            findViewById(R.id.quickpay_recipient_continue_action).setVisibility(View.GONE);

            // When a session to-do reference exists and is not a money request, the request button
            // and divider are hidden and the send button is centered in their place.
            if (getSession().quickPayTodoReference != null)
            {
                if (!getSession().quickPayTodoReference.isRequestMoney())
                {
                    ((Button) findViewById(R.id.quickpay_recipient_request_action)).setVisibility(View.GONE);
                    Button sendButton = (Button) findViewById(R.id.quickpay_recipient_send_action);
                    findViewById(R.id.quickpay_recipient_action_btns_divider).setVisibility(View.GONE);
                    // The existing RelativeLayout params are changed and set again so the
                    // centering rule takes effect.
                    RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) sendButton.getLayoutParams();
                    layout.addRule(RelativeLayout.CENTER_IN_PARENT);
                    sendButton.setLayoutParams(layout);

                }
            }

            LinearLayout layout = (LinearLayout) findViewById(R.id.recipient_list_layout);

            // The default email is moved to the top; for example, emails [a, b(default), c] become
            // [b, a, c], and rows are labelled with the alias string plus 1, 2 and 3 in that
            // order.
            List<Email> emails = moveDefaultEmailFirst(recipient.getRecipientEmails());

            for (int i = 0; i < emails.size(); i++)
            {
                final Email cemail = emails.get(i);

                View emailDetailsView = inflater.inflate(R.layout.quickpay_select_contact_row, null);

                View containerView = emailDetailsView.findViewById(R.id.row_container);
                // Email rows pass true, so styleRow leaves them unchanged.
                styleRow(containerView, true);

                String name = String.format("%s%s", getString(R.string.quickpay_contact_number_alias),
                            Integer.toString(i + 1));

                TextView nameView = (TextView) emailDetailsView.findViewById(R.id.row_contact_name);
                nameView.setText(name);
                ((TextView) emailDetailsView.findViewById(R.id.row_contact_info)).setText(cemail.getEmail());

                final RadioButton selectButton = (RadioButton) emailDetailsView.findViewById(R.id.row_contact_selected);
                // A row starts checked only when its address exactly equals the current email; a
                // null email is turned into an empty string so the comparison cannot throw.
                selectButton.setChecked(Boolean.valueOf(Strings.nullToEmpty(email).equals(cemail.getEmail())));
                selectButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        try 
                        {
                            // Every row, this one included, is unchecked first. Unchecking a
                            // previously checked row runs that row's listener, which clears both
                            // fields, so the fields are assigned only after this loop.
                            final int rows = layout.getChildCount();
                            for (int i = 0; i < rows; i++)
                            {
                                RadioButton button = (RadioButton) layout.getChildAt(i).findViewById(R.id.row_contact_selected);
                                button.setChecked(false);
                            }

                            email = mobileNumber = null;
                            // Restores this row's own button, which the loop above also unchecked.
                            selectButton.setChecked(isChecked);
                            
                            if (isChecked)
                            {
                                email = cemail.getEmail();

                                // The local recipient is changed before the task starts because
                                // ChangeDefaultEmailTask sends the activity's recipient field to
                                // the service.
                                if (!email.equalsIgnoreCase(defaultEmail))
                                {
                                    recipient.resetDefaultEmail(email);
                                    executeTask(ChangeDefaultEmailTask.class, new Void[0]);
                                }
                            }
                        } finally {
                        	// Done in finally so the change is tracked even if the handler throws.
                        	BehaviorAnalyticsAspect.aspectOf();
                        	BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
                        }
                    }
                });

                // Gives screen readers the row label and address as one phrase, for example the
                // alias label followed by 1 and then the address.
                emailDetailsView.findViewById(R.id.recipient_contact).setContentDescription(name + ", " + cemail.getEmail());

                containerView.setOnClickListener(createRowClickListener(selectButton));

                layout.addView(emailDetailsView);
            }

            // Fetch the "Mobile phone" row more directly.
            LinearLayout lyaout = (LinearLayout) findViewById(R.id.recipient_list_layout);
            // In manage mode the phone row is shown for information only; the radio is hidden and
            // no listener is attached, so it can never become the selection.
            String number = findPhoneNumber(recipient);
            if (StringUtil.isNotBlank(number))
            {
                View phoneDetailsView = inflater.inflate(R.layout.quickpay_select_contact_row, null);

                // A phone row passes false, and in manage mode that gives it white backgrounds.
                styleRow(phoneDetailsView.findViewById(R.id.row_container), false);

                ((TextView) phoneDetailsView.findViewById(R.id.row_contact_name)).setText(getString(R.string.mobile_phone));
                ((TextView) phoneDetailsView.findViewById(R.id.row_contact_info)).setText(StringUtil.formatPhoneNumber(number));

                phoneDetailsView.findViewById(R.id.recipient_contact).setContentDescription(getString(R.string.mobile_phone) + ", "
                    + StringUtil.formatPhoneNumberForSpeech(number));

                // Don't show the labels, keep it simple.
                phoneDetailsView.findViewById(R.id.row_contact_alias).setVisibility(View.GONE);

                // Hide the select radio button;
                phoneDetailsView.findViewById(R.id.row_contact_selected).setVisibility(View.GONE);

                lyaout.addView(phoneDetailsView);
            }
        }
        else
        {
            // This mode shows the subtitle, whose text updateSubtitle chooses later.
            findViewById(R.id.quickpay_recipient_list_payees_subtitle).setVisibility(View.VISIBLE);
            setTitle(R.string.quickpay_add_new_contact_title);

            if (savedInstanceState != null)
            {
                // After recreation the mode is chosen again by whether a reference response was
                // saved; without one, the payee is rebuilt from the saved transaction's recipient.
                referenceResponse = (QuickPayReferenceResponse) savedInstanceState.getSerializable("qp_pay_edit_reference_details");
                if (referenceResponse == null)
                {
                    transaction = (QuickPayTransaction) savedInstanceState.getSerializable("quick_pay_transaction");
                    payee = transaction.getRecipient().convertToQuickPayPayee();
                }
                else
                {
                    payee = referenceResponse.getQuickPayPayee();
                }
                mobileNumber = savedInstanceState.getString("savedMobileNumber");
                email = savedInstanceState.getString("savedEmail");
                recipientUpdated = savedInstanceState.getBoolean("qp_recipient_updated", false);
            }
            else
            {
                Bundle extras = getIntent().getExtras();
                referenceResponse = (QuickPayReferenceResponse) BundleUtil.getValue(extras, "qp_pay_edit_reference_details");

                // The payee comes from the payee extra, with the reference response's payee, or
                // null when there is none, passed as the default.
                payee = BundleUtil.getValueOrDefault(extras, "payee", referenceResponse == null ? null : referenceResponse
                    .getQuickPayPayee());

                // A transaction is read only when no reference response exists, which matches the
                // branches used later by the continue button and onSaveInstanceState.
                if (referenceResponse == null)
                {
                    transaction = (QuickPayTransaction) BundleUtil.getValue(extras, "quick_pay_transaction");
                }

                QuickPayPayeeContact defaultContact = payee.getDefaultContact();

                // When the preferred notification value matches none of the
                // payee's contacts, fall back to the payee's default contact.
                if (!applyPreferredContact() && defaultContact != null)
                {
                    // Any contact type other than EMAIL, ignoring case, is treated as a phone
                    // number.
                    if ("EMAIL".equalsIgnoreCase(defaultContact.getType()))
                    {
                        email = defaultContact.getData();
                    }
                    else
                    {
                        mobileNumber = defaultContact.getData();
                    }
                }
            }

            showPayeeName();

            Button managedRecipientButton = (Button) findViewById(R.id.quickpay_card_width_button);
            managedRecipientButton.setOnClickListener(new OnClickListener()
            {
                public void onClick(View view)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(view);
                    Intent intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayEditRecipientActivity.class);
                    intent.putExtra("quick_pay_manage_recipient", false);
                    intent.putExtra("payee", payee);
                    // The edit screen gets whichever of the reference response or the transaction
                    // is active, plus the current selection so it can start with the same contact
                    // chosen.
                    if (referenceResponse != null)
                    {
                        intent.putExtra("qp_pay_edit_reference_details", referenceResponse);
                    }
                    else
                    {
                        intent.putExtra("quick_pay_transaction", transaction);
                        intent.putExtra("isRequestForMoney", getIntent().getExtras().getBoolean("isRequestForMoney"));
                    }
                    // If there is no email, the phone number is the
                    // preferred contact.
                    intent.putExtra("preferred_notification_value", StringUtil.isBlank(email) ? mobileNumber : email);
                    startActivityForResult(intent, requestCode);
                }
            });

            // Send and request are hidden here because this mode ends with the continue button
            // instead.
            updateSubtitle();

            findViewById(R.id.quickpay_recipient_send_action).setVisibility(View.GONE);
            findViewById(R.id.quickpay_recipient_request_action).setVisibility(View.GONE);

            Button sendButton = (Button) findViewById(R.id.quickpay_recipient_continue_action);
            sendButton.setOnClickListener(new OnClickListener()
            {

                public void onClick(View v)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    // Nothing is returned until an email or phone number is selected; the error
                    // message keeps the user on this screen.
                    if (StringUtil.isBlank(email) && StringUtil.isBlank(mobileNumber))
                    {
                        showErrorMessage(R.string.quickpay_select_contact_method);
                    }
                    else
                    {
                        Intent intent;
                        if (referenceResponse == null)
                        {
                            // A new flow goes to the request screen or the send screen according
                            // to the isRequestForMoney extra this activity was started with.
                            if (getIntent().getExtras().getBoolean("isRequestForMoney"))
                            {
                                intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayRequestMoneyActivity.class);
                            }
                            else
                            {
                                intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPaySendMoneyActivity.class);
                            }

                            intent.putExtra("quick_pay_transaction", transaction);
                            intent.putExtra("preferred_notification_value", StringUtil.isBlank(email) ? mobileNumber : email);
                        }
                        else
                        {
                            intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPaySendMoneyActivity.class);
                            intent.putExtra("qp_pay_edit_reference_details", referenceResponse);
                            // Editing an existing payment always goes to the send screen with
                            // editing flags set, and the one-time flag is added only when the
                            // reference has no recurrence.
                            intent.putExtra("is_editing", true);
                            // Without a recurrence it is a one-time payment
                            if (referenceResponse.getRecurrence() == null)
                            {
                                intent.putExtra("qp_edit_one_payment", true);
                            }
                            intent.putExtra("preferred_notification_value", StringUtil.isBlank(email) ? mobileNumber : email);
                        }
                        // The built intent is returned to the caller as result data rather than
                        // started here.
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }

                }
            });

            // Email rows are added before the phone row, and the phone listener relies on the
            // phone row being the last child of the layout.
            addEmailOptions();
            addPhoneOption();
        }
    }

    /**
     * Uses payee, so in manage mode it only works after onActivityResult has set a payee.
     */
    private void showPayeeName()
    {
        ((TextView) findViewById(R.id.quickpay_recipient_list_payees_name)).setText(payee.getName());
    }

    private void updateSubtitle()
    {
        // Cases: with a phone and no emails the text is quickpay_request_recipient_emails_phone;
        // with a phone and at least one email the text is left as it was; with no phone and two or
        // more emails it is quickpay_request_recipient_emails_both; with no phone and zero or one
        // email it is quickpay_recipient_emails_and_phone_both_available.
        List<Email> emails = payee.getEmails();
        // Set the payee's emails subtitle according to the phone and emails
        // of the payee. Always display the add contact subtitle unless if
        // this recipient has both a saved phone number and emails.
        if (StringUtil.isNotBlank(payee.getPhone()))
        {
            if (emails.size() <= 0)
            {
                ((TextView) findViewById(R.id.quickpay_recipient_list_payees_subtitle)).setText(R.string.quickpay_request_recipient_emails_phone);
            }
        }
        else if (emails.size() > 1)
        {
            ((TextView) findViewById(R.id.quickpay_recipient_list_payees_subtitle)).setText(R.string.quickpay_request_recipient_emails_both);
        }
        else
        {
            ((TextView) findViewById(R.id.quickpay_recipient_list_payees_subtitle))
                .setText(R.string.quickpay_recipient_emails_and_phone_both_available);
        }
    }

	@Override
    public void onActivityResult(int requestCodeReceived, int resultCode, Intent data)
    {
        // Results for other request codes, and any cancelled result, leave the screen as it is.
        if (resultCode == Activity.RESULT_OK && requestCodeReceived == requestCode)
        {
            // The three extras are checked in order, each replacing payee, so a recipient extra
            // wins over a transaction, and a transaction wins over a reference response.
            if (data.hasExtra("qp_pay_edit_reference_details"))
            {
                referenceResponse = (QuickPayReferenceResponse) data.getSerializableExtra("qp_pay_edit_reference_details");
                payee = referenceResponse.getQuickPayPayee();
            }

            if (data.hasExtra("quick_pay_transaction"))
            {
                transaction = (QuickPayTransaction) data.getSerializableExtra("quick_pay_transaction");
                payee = transaction.getRecipient().convertToQuickPayPayee();
            }
            if (data.hasExtra("recipient"))
            {
                recipient = (QuickPayRecipient) data.getSerializableExtra("recipient");
                payee = recipient.convertToQuickPayPayee();
            }

            if (payee != null)
            {
                recipientUpdated = true;
                // The transaction's recipient is rebuilt from the new payee so the transaction
                // passed on by the continue button carries the edited contacts.
                if (transaction != null)
                {
                    recipient = payee.convertToQuickPayRecipient();
                    transaction.setRecipient(recipient);
                }
                // Only manage mode uses the send and request buttons, which must be bound again to
                // capture the new recipient.
                if (manageRecipient)
                {
                    bindActionButtons();
                }
                updateSubtitle();
                ((LinearLayout) findViewById(R.id.recipient_list_layout)).removeAllViewsInLayout();
                addEmailOptions();
                addPhoneOption();
                showPayeeName();
            }
        }
    }

    @Override
    public void onBackPressed()
    {
        // The recipientUpdated flag travels back in the cancelled result so the caller can tell
        // whether the recipient changed.
        Intent intent = new Intent(QuickPayRecipientDetailsActivity.this, QuickPayChooseRecipientActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("qp_recipient_updated", recipientUpdated);
        setResult(Activity.RESULT_CANCELED, intent);
        super.onBackPressed();
    }

    /**
     * Writes a "Mobile phone" row to the layout when the payee has a phone number.
     */
    private void addPhoneOption()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.recipient_list_layout);
        // Nothing is added when the payee has no phone number, or only whitespace.
        final String number = payee.getPhone();

        if (StringUtil.isNotBlank(number))
        {
            View phoneDetailsView = inflater.inflate(R.layout.quickpay_select_contact_row, null);
            View containerView = phoneDetailsView.findViewById(R.id.row_container);

            styleRow(containerView, false);

            ((TextView) phoneDetailsView.findViewById(R.id.row_contact_name)).setText(getString(R.string.mobile_phone));
            ((TextView) phoneDetailsView.findViewById(R.id.row_contact_info)).setText(StringUtil.formatPhoneNumber(number));
            phoneDetailsView.findViewById(R.id.row_contact_alias).setVisibility(View.GONE);

            RadioButton button = (RadioButton) phoneDetailsView.findViewById(R.id.row_contact_selected);

            // The phone row starts checked only when a phone number is selected and no email is,
            // which matches the rule that email takes priority.
            if (mobileNumber != null && StringUtil.isBlank(email))
            {
                button.setChecked(true);
            }

            // In manage mode the phone radio is hidden and no listener is attached, so the phone
            // cannot be chosen there.
            if (manageRecipient)
            {
                button.findViewById(R.id.row_contact_selected).setVisibility(View.GONE);
            }
            else
            {
                button.setOnCheckedChangeListener(new OnCheckedChangeListener()
                {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        try {
                            // The count leaves out the last child, which is this phone row itself
                            // when the listener runs, so only the email rows are unchecked.
                            final int rows = layout.getChildCount() - 1;
    
                            for (int i = 0; i < rows; i++)
                            {
                                RadioButton btn = (RadioButton) layout.getChildAt(i).findViewById(R.id.row_contact_selected);
                                btn.setChecked(false);
                            }
                            email = mobileNumber = null;
    
                            // When the phone row is unchecked, both fields stay null, which leaves
                            // nothing selected.
                            if (isChecked)
                            {
                                mobileNumber = number;
                                buttonView.setChecked(isChecked);
                            }
                        } finally {
                        	BehaviorAnalyticsAspect.aspectOf();
                        	BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
                        }
                    }
                });

                containerView.setOnClickListener(createRowClickListener(button));

                // The emails subtitle on the phone row is shown only when the phone can be
                // selected.
                phoneDetailsView.findViewById(R.id.quickpay_emails_subtitle).setVisibility(View.VISIBLE);
            }
            phoneDetailsView.findViewById(R.id.recipient_contact).setContentDescription(getString(R.string.mobile_phone) + ", "
                + StringUtil.formatPhoneNumberForSpeech(number));

            layout.addView(phoneDetailsView);
        }
    }

    /**
     * Writes a "Select Email From X" row to the layout for each of the contact's emails. The default
     * email is displayed first.
     */
    private void addEmailOptions()
    {
        LinearLayout layout = (LinearLayout) findViewById(R.id.recipient_list_layout);

        // Rows follow the list with the default email moved to the front, and each label is the
        // alias string plus its position starting at 1.
        List<Email> emails = moveDefaultEmailFirst(payee.getEmails());

        boolean noEmailSelected = true;
        for (int i = 0; i < emails.size(); i++)
        {
            final Email cemail = emails.get(i);

            View emailDetailsView = inflater.inflate(R.layout.quickpay_select_contact_row, null);

            View containerView = emailDetailsView.findViewById(R.id.row_container);
            styleRow(containerView, true);

            String name = String.format("%s%s", getString(R.string.quickpay_contact_number_alias),
                Integer.toString(i + 1));

            ((TextView) emailDetailsView.findViewById(R.id.row_contact_name)).setText(name);
            ((TextView) emailDetailsView.findViewById(R.id.row_contact_info)).setText(cemail.getEmail());

            final RadioButton selectButton = (RadioButton) emailDetailsView.findViewById(R.id.row_contact_selected);

            // Exact, case-sensitive match against the saved selection; a null selection matches no
            // row.
            boolean checked = Strings.nullToEmpty(email).equals(cemail.getEmail());
            selectButton.setChecked(checked);
            if (checked)
            {
                noEmailSelected = false;
            }
            selectButton.setOnCheckedChangeListener(new OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                {
                    try {
                        // Same exclusive-selection pattern as in onAuthenticatedCreate: every row
                        // is unchecked, then this row is set again and the fields are assigned.
                        final int rows = layout.getChildCount();
                        for (int i = 0; i < rows; i++)
                        {
                            RadioButton button = (RadioButton) layout.getChildAt(i).findViewById(R.id.row_contact_selected);
                            button.setChecked(false);
                        }

                        email = mobileNumber = null;
                        selectButton.setChecked(isChecked);

                        if (isChecked)
                        {
                            email = cemail.getEmail();
                            // A default-email change is sent only in manage mode; otherwise
                            // checking an email just records it as the selection.
                            if (manageRecipient && !email.equalsIgnoreCase(defaultEmail))
                            {
                                recipient.resetDefaultEmail(email);
                                executeTask(ChangeDefaultEmailTask.class, new Void[0]);
                            }
                        }
                    } finally {
                    	BehaviorAnalyticsAspect.aspectOf();
                    	BehaviorAnalyticsAspect.trackCheckedChange(buttonView);
                    }
                }
            });

            emailDetailsView.findViewById(R.id.recipient_contact).setContentDescription(name + ", " + cemail.getEmail());

            // Tapping anywhere on the row acts on its radio button.
            containerView.setOnClickListener(createRowClickListener(selectButton));

            layout.addView(emailDetailsView);
        }

        // Drops a saved email that no longer appears in the payee's list, so the continue button
        // cannot send an address the user can't see.
        if (noEmailSelected)
        {
            // No email row matches the saved email, so clear it.
            email = null;
        }
    }

    /**
     * RadioButton.toggle never unchecks a checked button, so tapping a row that is already
     * selected leaves it selected. The click event is sent so accessibility services announce the
     * change.
     */
    private OnClickListener createRowClickListener(final RadioButton button)
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
            	BehaviorAnalyticsAspect.aspectOf();
            	BehaviorAnalyticsAspect.trackViewClick(v);
                button.toggle();
                button.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
            }
        };
    }

    private void styleRow(View phoneDetailsView, boolean phonePresent)
    {
        if (!phonePresent)
        {
            (recipient != null ? recipient.getEmails() : payee.getEmails()).size();
        }

        // Only rows styled with false in manage mode get white backgrounds on the container and
        // both text views; callers pass true for email rows and false for phone rows.
        if (!phonePresent && manageRecipient)
        {
            phoneDetailsView.setBackgroundColor(getResources().getColor(R.color.white));
            phoneDetailsView.findViewById(R.id.row_contact_name).setBackgroundColor(
                getResources().getColor(R.color.white));
            phoneDetailsView.findViewById(R.id.row_contact_info).setBackgroundColor(
                getResources().getColor(R.color.white));
        }
    }

    /**
     * Moves the default email address for the recipient to the front of the list so it shows at the top. The rest of
     * the ordering is untouched.
     *
     * @param emails the list of emails to modify
     * @return the list of emails
     */
    private static List<Email> moveDefaultEmailFirst(final List<Email> emails)
    {
        // Only the first default email found is moved, and the list passed in is reordered in
        // place before being returned. An empty list or one with no default comes back unchanged.
        for (int i = 0; i < emails.size(); i++)
        {
            Email email = emails.get(i);
            if (email.isDefault())
            {
                emails.remove(i);
                emails.add(0, email);
                break;
            }
        }
        return emails;
    }

    /**
     * @return the value of the recipient's PHONE contact if there is one, its mobile number otherwise
     */
    private static String findPhoneNumber(QuickPayRecipient r)
    {
        // A contact whose type is null is skipped; the first PHONE contact, ignoring case, wins.
        // Without one, the recipient's mobile number is returned, which may be null or blank.
        for (QuickPayContact contact : r.getContacts())
        {
            if (contact.getContactType() != null && contact.getContactType().equalsIgnoreCase("PHONE"))
            {
                return contact.getValue();
            }
        }
        return r.getMobileNumber();
    }

    /**
     * Selects the email or mobile number that matches the "preferred_notification_value" extra.
     *
     * @return true if and only if one of the payee's contacts matches the preferred value.
     */
    private boolean applyPreferredContact()
    {
        // "Preferred contact when present"
        String preferred = getIntent().getStringExtra("preferred_notification_value");
        // The first contact whose data exactly equals the preferred value decides the field: type
        // EMAIL, ignoring case, sets email, and any other type sets mobileNumber.
        for (QuickPayPayeeContact contact : payee.getContacts())
        {
            if (StringUtil.nullToEmpty(preferred).equals(contact.getData()))
            {
                if ("EMAIL".equalsIgnoreCase(contact.getType()))
                {
                    email = preferred;
                }
                else
                {
                    mobileNumber = preferred;
                }

                return true;
            }
        }

        // No contact of the payee matches the preferred value.
        return false;
    }

    /**
     * Not calling super skips the framework's own restoring of widget state, so radio checks come
     * only from the email and mobileNumber values read back in onAuthenticatedCreate.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Saved state is read in onCreateAuthenticated instead.
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only the objects the current mode needs are saved. The keys match those read by
        // onAuthenticatedCreate and BundleUtil on recreation.
        if (manageRecipient)
        {
            outState.putSerializable("recipient", recipient);
        }
        else
        {
            outState.putSerializable("qp_pay_edit_reference_details", referenceResponse);
            outState.putSerializable("quick_pay_transaction", transaction);
        }
        outState.putBoolean("quick_pay_manage_recipient", manageRecipient);
        // The String and Boolean values stored with putSerializable are read back with getString
        // and getBoolean, which works because the stored objects are of those types.
        outState.putSerializable("savedEmail", email);
        outState.putSerializable("savedMobileNumber", mobileNumber);
        outState.putSerializable("qp_recipient_updated", recipientUpdated);

        super.onSaveInstanceState(outState);
    }

    private void bindActionButtons()
    {
        // Both listeners capture the recipient held right now; onActivityResult and
        // ChangeDefaultEmailTask call this again after replacing recipient.
        setButtonClickListener(R.id.quickpay_recipient_send_action, createActionClickListener(false, recipient));
        setButtonClickListener(R.id.quickpay_recipient_request_action, createActionClickListener(true, recipient));
    }

    private OnClickListener createActionClickListener(final boolean requestMoney, final QuickPayRecipient recipient)
    {
        return new OnClickListener()
        {
            public void onClick(View v)
            {
            	BehaviorAnalyticsAspect.aspectOf();
            	BehaviorAnalyticsAspect.trackViewClick(v);
                // A session to-do reference can forbid one direction: a request is blocked when
                // the reference is not a money request, and a send is blocked when it is not a
                // send.
                if (requestMoney && getSession().quickPayTodoReference != null && !getSession().quickPayTodoReference.isRequestMoney())
                {
                    showDialogByTag("dialogCantRequestMoneyError");
                }
                else if (!requestMoney && getSession().quickPayTodoReference != null && !getSession().quickPayTodoReference.isSendMoney())
                {
                    showDialogByTag("dialogCannotSend");
                }
                else
                {
                    // This activity's own launch intent is reused, with the money direction added,
                    // to start the payment with the captured recipient, and then this screen
                    // closes.
                    Intent intent = getIntent();
                    intent.putExtra("isRequestForMoney", requestMoney);
                    startQuickPayWithRecipient(intent, recipient, true);
                    finish();
                }
            }
        };
    }

    /**
     * Saves the recipient after resetDefaultEmail has changed it, showing a please-wait task while
     * the call runs. The inherited activity field is cast back to this activity for both steps.
     */
    public static class ChangeDefaultEmailTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(Object... params)
        {
            // Sends the activity's current recipient field, so the local change must be made
            // before the task is executed.
            return ((QuickPayRecipientDetailsActivity) activity).getServiceFactory()
                .getQuickPayRecipientService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance())
                .updateRecipient(((QuickPayRecipientDetailsActivity) activity).recipient);
        }

        @Override
        protected final void onTaskComplete(Object obj)
        {
            // On error the local recipient keeps the changed default while defaultEmail keeps its
            // old value. Checking the same address again therefore retries the update.
            QuickPayAddEditRecipientResponse response = (QuickPayAddEditRecipientResponse) obj;

            if (response.hasErrors())
            {
                ((QuickPayRecipientDetailsActivity) activity).showServiceErrors(response.getErrorMessages());
            }
            else
            {
                ((QuickPayRecipientDetailsActivity) activity).recipient = response.getRecipient();
                ((QuickPayRecipientDetailsActivity) activity).bindActionButtons();
                ((QuickPayRecipientDetailsActivity) activity).defaultEmail = ((QuickPayRecipientDetailsActivity) activity).email;
                // On success the server's recipient replaces the local one, the action buttons are
                // bound to it, defaultEmail follows the selection, and the caller will be told of
                // the update on back press.
                Toast.makeText(((QuickPayRecipientDetailsActivity) activity), R.string.default_email_set, Toast.LENGTH_SHORT).show();
                ((QuickPayRecipientDetailsActivity) activity).recipientUpdated = true;
            }
        }
    }
}
