/*
 * Lets the user pick one notification channel for a QuickPay recipient, either one of the
 * recipient's emails or the mobile number, then forwards the trimmed recipient to the send-money
 * or request-money screen. onAuthenticatedCreate loads the recipient and the current choice from
 * the intent or from saved state. It then builds one radio row per email, with the default email
 * first, and adds a text-message row when a mobile number exists. The row listeners keep the
 * choice in savedEmail and savedMobileNumber, which the send button reads and onSaveInstanceState
 * persists.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.util.StringUtil;
import com.google.common.base.Strings;

import java.util.Iterator;
import java.util.List;

@ConditionalMoveMoneyFlow
public class QuickPayChooseRecipientNotificationActivity extends AuthenticatedNavDrawerActivity
{
    private LayoutInflater inflater;
    /**
     * Shared with the send button, which rewrites its emails and mobile number before passing it
     * on.
     */
    QuickPayRecipient recipient;
    /**
     * The current choice; set by the initial selection and the row listeners, read by the send
     * button and saved with the instance state.
     */
    String savedMobileNumber;
    String savedEmail;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        setContentLayout(R.layout.qp_notifications_choose_recipient);
        setTitle(R.string.qp_chooseRecipient);

        inflater = getLayoutInflater();

        // A fresh start takes the recipient from the intent and preselects its default email; a
        // recreated screen restores the recipient and both choices instead.
        if (savedInstanceState == null)
        {
            recipient = (QuickPayRecipient) getIntent().getExtras().getSerializable("recipient");
            if (recipient.getEmails().size() > 0)
            {
                Email email;
                // The loop does not stop at a match, so when several emails are marked default,
                // the last one becomes the preselected choice.
                for (Iterator<Email> emails = recipient.getEmails().iterator();
                     emails.hasNext();)
                {
                    email = emails.next();
                    if (email.isDefault())
                    {
                        savedEmail = email.getEmail();
                    }
                }

            }
        }
        else
        {
            recipient = (QuickPayRecipient) savedInstanceState.getSerializable("recipient");
            savedMobileNumber = savedInstanceState.getString("savedMobileNumber");
            savedEmail = savedInstanceState.getString("savedEmail");
        }

        ((TextView) findViewById(R.id.recipientName)).setText(recipient.getName());

        ((LinearLayout) findViewById(R.id.rcLayout)).removeAllViews();

        final List<Email> emails = recipient.getEmails();

        // Move the default email to the top
        for (int i = 0; i < emails.size(); i++)
        {
            Email email = emails.get(i);
            if (!email.isDefault())
                continue;

            emails.remove(i);
            emails.add(0, email);
            break;
        }

        final LinearLayout layout=(LinearLayout) findViewById(R.id.rcLayout);

        // Each email gets its own inflated row, numbered from 1 in rcaccId and in the
        // accessibility description.
        for (int i = 0; i < emails.size(); i++)
        {
            final Email email = emails.get(i);
            View parent = inflater.inflate(R.layout.qp_choose_notification, null);
            View section = parent.findViewById(R.id.rcsection);
            section.setBackgroundColor(getResources().getColor(R.color.white));
            final RadioButton button = (RadioButton) parent.findViewById(R.id.rcbutton);
            TextView rcacc = (TextView) parent.findViewById(R.id.rcacc);
            rcacc.setText(email.getEmail());
            // For i = 0 this is the quickpay_email string followed by 1, for i = 1 it is followed
            // by 2, and so on.
            String contentDescriptionPrefix = String.format("%s%s", getString(R.string.quickpay_email), Integer.toString(i + 1));
            TextView rcaccId = (TextView) parent.findViewById(R.id.rcaccId);
            rcaccId.setText(contentDescriptionPrefix);
            // Only the row whose address equals savedEmail starts checked; nullToEmpty lets a null
            // savedEmail be compared without throwing.
            boolean rcEmail = Strings.nullToEmpty(savedEmail).equals(email.getEmail());
            button.setChecked(rcEmail);
            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton compoundButton, boolean flag)
                {
                    try {
                        // The rows share no RadioGroup, so exclusivity is done by hand. Every
                        // radio in rcLayout, this one included, is unchecked, and then this button
                        // is set back to the new state.
                        int j = layout.getChildCount();
                        savedEmail = null;
                        for (int k = 0; k < j; k++)
                        {
                            View retval = layout.getChildAt(k);
                            ((RadioButton) retval.findViewById(R.id.rcbutton)).setChecked(false);
                        }

                        boolean flag1 = flag;
                        button.setChecked(flag1);

                        // Checking a row stores its address, while unchecking leaves savedEmail
                        // null; either way the mobile choice is cleared.
                        if (flag1)
                        {
                            savedEmail = email.getEmail();
                        }

                        savedMobileNumber = null;
                    } finally {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackCheckedChange(compoundButton);
                    }

                }
            });
            parent.findViewById(R.id.alert).setContentDescription((new StringBuilder()).append(contentDescriptionPrefix).append(", ").append(email.getEmail()).toString());
            section.setOnClickListener(createRadioClickListener(button));
            ((LinearLayout) findViewById(R.id.rcLayout)).addView(parent);
        }

        // The text-message row is added only when the recipient's mobile number has text;
        // otherwise noAlerts shows the qp_recipient_texterror string.
        if (StringUtil.hasText(recipient.getMobileNumber()))
        {
            // This is the same container as the email rows, so the mobile listener unchecks the
            // email radios too.
            final LinearLayout mobileLayout=(LinearLayout) findViewById(R.id.rcLayout);
            final String mobileNumber = recipient.getMobileNumber();
            View parent = inflater.inflate(R.layout.qp_choose_notification, null);
            View section = parent.findViewById(R.id.rcsection);
            section.setBackgroundColor(getResources().getColor(R.color.white));
            TextView rcaccId = (TextView) parent.findViewById(R.id.rcaccId);
            rcaccId.setText(getString(R.string.quickpay_text_message));
            TextView rcacc = (TextView) parent.findViewById(R.id.rcacc);
            rcacc.setText(mobileNumber);
            parent.findViewById(R.id.rcEmailAddr).setVisibility(View.GONE);
            RadioButton button = (RadioButton) parent.findViewById(R.id.rcbutton);

            // With no emails, the mobile number is the only channel and is preselected; a restored
            // mobile choice also checks this row.
            if (recipient.getEmails().isEmpty())
            {
                savedMobileNumber = mobileNumber;
            }

            if (StringUtil.hasText(savedMobileNumber))
            {
                button.setChecked(true);
            }

            button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                public void onCheckedChanged(CompoundButton compoundButton, boolean flag)
                {
                    try {
                        int i = mobileLayout.getChildCount();
                        savedEmail = null;
                        for (int j = 0; j < i; j++)
                        {
                            View retval = mobileLayout.getChildAt(j);
                            ((RadioButton) retval.findViewById(R.id.rcbutton)).setChecked(false);
                        }

                        // Checking stores the number and re-checks this button after the loop
                        // cleared it; the early return still runs the finally block.
                        if (flag)
                        {
                            savedMobileNumber = mobileNumber;
                            compoundButton.setChecked(flag);
                            return;
                        }

                        if (!flag)
                        {
                            savedMobileNumber = null;
                        }
                    } finally {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackCheckedChange(compoundButton);
                    }
                }
            });
            // The spoken description uses formatForAccessibility on the number, while rcacc shows
            // the number as stored.
            parent.findViewById(R.id.alert).setContentDescription((new StringBuilder()).append(getString(R.string.quickpay_text_message)).append(", ").append(StringUtil.formatForAccessibility(mobileNumber)).toString());
            section.setOnClickListener(createRadioClickListener(button));
            parent.findViewById(R.id.rcInfo).setVisibility(View.VISIBLE);
            mobileLayout.addView(parent);
        }
        else
        {
            ((TextView) findViewById(R.id.noAlerts)).setText(R.string.qp_recipient_texterror);
        }

        ((Button) findViewById(R.id.rcSendButton)).setOnClickListener(new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Sending requires a choice, meaning a non-null savedEmail or a mobile number with
                // text; otherwise an error message is shown and nothing is sent.
                if (savedEmail == null && !StringUtil.hasText(savedMobileNumber))
                    showErrorMessage(R.string.qp_recipient_error_preferred_notification_value);
                else
                {
                    // The recipient's mobile number becomes exactly savedMobileNumber, so a null
                    // mobile choice clears it on the recipient.
                    recipient.setMobileNumber(savedMobileNumber);

                    String finalNotificationEmail = savedEmail;
                    QuickPayRecipient recipient = QuickPayChooseRecipientNotificationActivity.this.recipient;
                    Email mail = null;
                    Iterator iterator = recipient.getEmails().iterator();

                    // Keep only the chosen email on the recipient
                    for (; iterator.hasNext(); mail = null)
                    {
                        mail = (Email)iterator.next();
                        if (Strings.nullToEmpty(finalNotificationEmail).equals(mail.getEmail()))
                        {
                            break;
                        }

                    }

                    // All emails are dropped, and only a matched choice is added back, rebuilt
                    // with its default flag and id. A mobile-only choice therefore leaves the
                    // recipient with no emails.
                    recipient.clearEmails();
                    if (mail != null)
                    {
                        Email newEmail = new Email(finalNotificationEmail, mail.isDefault(), mail.getId());
                        recipient.addEmail(newEmail);
                    }

                    // The launching intent's isRequestForMoney flag picks between the request
                    // screen and the send screen.
                    final Class requestOrPay = getIntent().getBooleanExtra("isRequestForMoney", false) ? QuickPayRequestMoneyActivity.class : QuickPaySendMoneyActivity.class;
                    Intent intent = new Intent(QuickPayChooseRecipientNotificationActivity.this, requestOrPay);

                    // All extras of the current intent are copied first, so the recipient and the
                    // values put below override any copies stored under the same keys.
                    intent.putExtras(getIntent());
                    intent.putExtra("recipient", recipient);
                    // The email is used when it has text; otherwise the mobile number is sent.
                    intent.putExtra("preferred_notification_value", StringUtil.hasText(savedEmail) ? savedEmail : savedMobileNumber);
                    intent.putExtra("is_editing", getIntent().getBooleanExtra("is_editing", false));
                    // Intent.FLAG_ACTIVITY_CLEAR_TOP; this screen also finishes right after
                    // starting the next one.
                    intent.setFlags(0x4000000);

                    boolean isRequest = getIntent().getBooleanExtra("isRequestForMoney", false);
                    // Only non-phone layouts get a drawer state, naming the request screen path or
                    // the add and edit payment paths.
                    if (!isPhone())
                    {
                        TabletDrawerState state = isRequest ? createDrawerState("quick_pay", "[quickpay/payment/add/enter/request]") : createDrawerState("quick_pay", "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
                        intent.putExtra(drawerStateKey, state);
                    }

                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Left empty and without a superclass call; the recipient and the choices are restored in
     * onAuthenticatedCreate from savedInstanceState.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * Lets a tap anywhere on a row toggle its radio, which fires that radio's checked-change
     * listener, and then reports the click to accessibility services; 1 is
     * AccessibilityEvent.TYPE_VIEW_CLICKED.
     */
    private View.OnClickListener createRadioClickListener(final RadioButton button)
    {
        return new View.OnClickListener()
        {
            public final void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                button.toggle();
                button.sendAccessibilityEvent(1);
            }
        };
    }

    /**
     * The strings are stored with putSerializable and read back with getString in
     * onAuthenticatedCreate.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putSerializable("recipient", recipient);
        outState.putSerializable("savedEmail", savedEmail);
        outState.putSerializable("savedMobileNumber", savedMobileNumber);
        super.onSaveInstanceState(outState);
    }

}
