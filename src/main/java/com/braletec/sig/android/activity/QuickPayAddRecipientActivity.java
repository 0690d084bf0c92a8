/*
 * Screen for adding a QuickPay recipient, built on QuickPayEditRecipientBase. Creation reads
 * intent flags for the manage-recipient flow, the new-recipient flow and the email-watcher
 * override, and may prefill payee, phone and email rows from a contact passed in the intent. Add
 * hides the keyboard, validates and then runs the shared SubmitQuickPayAddRecipientTask; after the
 * save, navigateAfterSave opens the recipient details screen in the manage flow unless it is a
 * new-recipient flow. "Add another" clears errors and values, and the email watchers reveal a row
 * once valid text is typed into it.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

@ConditionalMoveMoneyFlow
public class QuickPayAddRecipientActivity extends QuickPayEditRecipientBase
{
    /**
     * Set from the "quick_pay_manage_recipient" extra. It widens the error map to five emails and
     * lets the email watcher reveal rows despite the override.
     */
    boolean manageRecipient;
    /**
     * Read only in the manage flow; otherwise it stays false.
     */
    private boolean newRecipientFlow;
    boolean overrideEmailTextWatcher;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        super.onAuthenticatedCreate(savedInstanceState);
        manageRecipient = BundleUtil.getBoolean(getIntent().getExtras(), "quick_pay_manage_recipient");
        overrideEmailTextWatcher = getIntent().getBooleanExtra("override_email_text_watcher",false);
        findViewById(R.id.edit_recipient_add_particilipant).setVisibility(View.GONE);
        final View title = findViewById(R.id.title_hint);
        TextView titleText = (TextView) title;
        // The "add another" title is used everywhere except the manage flow without a
        // new-recipient flow, which keeps the layout's own title.
        if (manageRecipient)
        {
            newRecipientFlow = BundleUtil.getBoolean(getIntent().getExtras(), "new_recipient_flow");
            if (newRecipientFlow)
            {
                titleText.setText(R.string.add_another_recipient);
            }
        }
        else
        {
            titleText.setText(R.string.add_another_recipient);
        }

        final Button addButton = (Button) findViewById(R.id.add_btn);
        addButton.setOnClickListener(new AddClickListener(this));

        setTitle(R.string.quick_pay_add_recipient_title);

        // A contact passed under "recipient" prefills the rows. The phone row is filled only when
        // a mobile number is present.
        final boolean isRecipientAddedFromNative = getIntent().getBooleanExtra("fromContactsActivity", false);
        final Button addAnother = (Button) findViewById(R.id.add_another_btn);
        if (isRecipientAddedFromNative)
        {
            final QuickPayRecipient recipient = (QuickPayRecipient) getIntent().getSerializableExtra("recipient");

            ((EditTextDetailRow) detailView.getRow("PAYEE")).getEditText().setText(recipient.getName());
            if (recipient.getMobileNumber() != null)
            {
                ((EditTextDetailRow) detailView.getRow("PHONE_NUMBER")).getEditText().setText(recipient.getMobilePhoneNumberObj().getMobileNumber());
            }
            // A single email equal to "None" means no emails. Otherwise email i fills row
            // EMAIL_{i+1}, so two emails fill EMAIL_1 and EMAIL_2, and each such row must exist.
            if (!(recipient.getEmails().size() == 1 && ((Email) recipient.getEmails().get(0)).getEmail().equals("None")))
            {
                for (int i = 0; i < recipient.getEmails().size(); i++)
                {
                    final String emailRowKey = "EMAIL_" + (i + 1);
                    ((EditTextDetailRow) detailView.getRow(emailRowKey)).getEditText().setText(((Email) recipient.getEmails().get(i)).getEmail());
                }
            }
        }
        addButton.setText(R.string.add_recipient_text);
        addAnother.setVisibility(View.VISIBLE);
        addAnother.setText(R.string.add_another_button_text);
        addAnother.setOnClickListener(new AddAnotherClickListener(this));
    }

    @Override
    protected final void inflateLayout()
    {
        // Maps the service's error field names to row keys. email2 to email5 are mapped only in
        // the manage flow.
        errorFieldMap.clear();
        errorFieldMap.put("mobile", "PHONE_NUMBER");
        errorFieldMap.put("nickname", "PAYEE");
        errorFieldMap.put("email1", "EMAIL_1");
        if (manageRecipient)
        {
            errorFieldMap.put("email2", "EMAIL_2");
            errorFieldMap.put("email3", "EMAIL_3");
            errorFieldMap.put("email4", "EMAIL_4");
            errorFieldMap.put("email5", "EMAIL_5");
        }
    }

    @Override
    public final void navigateAfterSave(QuickPayRecipient recipient)
    {
        // Reads the extra again rather than the field. CLEAR_TOP brings an existing details screen
        // to the top instead of stacking another one.
        if (getIntent().getBooleanExtra("quick_pay_manage_recipient", false) && !newRecipientFlow)
        {
            Intent intent = new Intent(QuickPayAddRecipientActivity.this, QuickPayRecipientDetailsActivity.class);
            intent.putExtra("recipient", recipient);
            intent.putExtra("quick_pay_manage_recipient", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            super.navigateAfterSave(recipient);
        }
    }

    /**
     * Clears every row and then recomputes which rows are visible.
     */
    public final void isNicknameVisible()
    {
        detailView.clearValues();
        updateRowVisibility();
    }

    @Override
    public final TextWatcher createEmailWatcher(final String fieldKey)
    {
        return new EmailTextWatcher(this, fieldKey);
    }

    static class AddClickListener
        implements View.OnClickListener
    {

        final QuickPayAddRecipientActivity activity;

        AddClickListener(QuickPayAddRecipientActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackViewClick(view);
            // The keyboard is dismissed before validation.
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null)
            {
                ((InputMethodManager) activity.getSystemService("input_method"))
                        .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
            }
            if (activity.validateInput())
            {
                // The task instance comes from taskContext and is not started again while it is
                // running, so repeated taps submit once.
                QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask submitQuickPayAddRecipientTask = activity.taskContext.getTask(QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask.class);
                if (!submitQuickPayAddRecipientTask.isRunning())
                {
                    submitQuickPayAddRecipientTask.execute(new Void[0]);
                }
            }
        }
    }

    static class AddAnotherClickListener
        implements View.OnClickListener
    {

        final QuickPayAddRecipientActivity activity;

        AddAnotherClickListener(QuickPayAddRecipientActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackViewClick(view);
            activity.clearErrorMessages();
            activity.isNicknameVisible();
        }
    }

    static class EmailTextWatcher
        implements TextWatcher
    {

        final QuickPayAddRecipientActivity activity;
        private final String fieldKey;

        EmailTextWatcher(QuickPayAddRecipientActivity activity, String fieldKey)
        {
            this.activity = activity;
            this.fieldKey = fieldKey;
        }

        @Override
        public void afterTextChanged(Editable editable)
        {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            // Reveals this watcher's row when the text is a valid non-empty email and either the
            // override is off or the screen is in the manage flow. The watcher only shows rows; it
            // never hides them again.
            String email = s.toString();
            if (QuickPayAddRecipientActivity.isValidEmail(email) && StringUtil.isNotEmpty(email) && (!activity.overrideEmailTextWatcher || activity.manageRecipient))
            {
                activity.detailView.getRow(fieldKey).hideIf(false);
                activity.detailView.refreshLayout();
            }
        }
    }
}
