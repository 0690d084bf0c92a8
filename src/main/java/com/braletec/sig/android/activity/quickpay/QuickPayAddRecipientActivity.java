/*
 * Builds on QuickPayEditRecipientBase to add a QuickPay recipient, hosting a
 * QuickPayAddRecipientFragment. Two intent flags shape it. manageRecipient widens the mapped
 * fields from a phone number and one email to five emails. overrideEmailWatcher stops rows from
 * being revealed as emails are typed, unless manageRecipient is also set. onFieldsReady fills
 * pendingValues, createEmailWatcher supplies per-row text watchers, and setRecipient writes an
 * existing recipient's phone and emails into the detail view's rows.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.quickpay.QuickPayAddRecipientFragment;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

@ConditionalMoveMoneyFlow
public class QuickPayAddRecipientActivity extends QuickPayEditRecipientBase {

    /**
     * Both flags are read on every create, including recreation, because they are set before the
     * saved-state early return.
     */
    private boolean manageRecipient;
    private boolean overrideEmailWatcher;

    @Override
    protected final void onFieldsReady() {
        // Clearing first drops entries from an earlier call, so the map ends with exactly two
        // keys, or six in manage mode. Each key is paired with a detail row id, for example email1
        // with EMAIL_1.
        pendingValues.clear();
        pendingValues.put("mobile", "PHONE_NUMBER");
        pendingValues.put("email1", "EMAIL_1");

        if (manageRecipient) {
            pendingValues.put("email2", "EMAIL_2");
            pendingValues.put("email3", "EMAIL_3");
            pendingValues.put("email4", "EMAIL_4");
            pendingValues.put("email5", "EMAIL_5");
        }
    }

    @Override
    public final TextWatcher createEmailWatcher(final String rowId) {
        final QuickPayAddRecipientActivity activity = this;
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                final String email = s.toString();
                // The row named by rowId is shown only when the text passes both email checks and
                // either the override is off or manage mode is on. For example, override true with
                // manage false never reveals a row.
                if (StringUtil.isValidEmail(email) && StringUtil.isValidInput(email) && (!activity.overrideEmailWatcher || activity.manageRecipient)) {
                    activity.detailView.getRowById(rowId).hideIf(false);
                    activity.detailView.styleAllRows();
                }
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        };

    }

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);

        manageRecipient = BundleUtil.getBoolean(getIntent().getExtras(), "quick_pay_manage_recipient");

        overrideEmailWatcher = getIntent().getBooleanExtra("override_email_text_watcher", false);

        if (savedInstanceState != null) return;

        QuickPayAddRecipientFragment addRecipientFragment = new QuickPayAddRecipientFragment();

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, addRecipientFragment);
        manager.commit();
    }

    @Override
    public final void setRecipient(final QuickPayRecipient recipient) {
        if (recipient.getMobileNumber() != null) {
            // Only a recipient with a mobile number fills PHONE_NUMBER. The text comes from the
            // mobile phone object and is kept in the inherited phoneNumber field.
            phoneNumber = recipient.getMobilePhoneNumberObj().getMobileNumber();

            ((EditTextDetailRow) detailView.getRowById("PHONE_NUMBER")).getValueView().setText(phoneNumber);
        }

        // A lone email equal to "None" stands for no email, so every email row is left as it was.
        if (recipient.getEmails().size() == 1 && recipient.getEmails().get(0).getEmail().equals("None")) return;

        // Email i goes to emailAddresses[i] and to row EMAIL_(i+1); for example, the third email
        // fills index 2 and EMAIL_3. The array must hold as many entries as the recipient has
        // emails.
        for (int index = 0; index < recipient.getEmails().size(); index++) {
            if (recipient.getEmails() != null) {
                emailAddresses[index] = recipient.getEmails().get(index).getEmail();
                String emailRowId = "EMAIL_" + (index + 1);
                ((EditTextDetailRow) detailView.getRowById(emailRowId)).getValueView().setText(emailAddresses[index]);
            }
        }
    }
}
