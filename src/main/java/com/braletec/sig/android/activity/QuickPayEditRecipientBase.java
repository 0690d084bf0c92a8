/*
 * Builds the shared add/edit screen for a Quick Pay recipient and submits it to the recipient
 * service. The screen has a name row, a hidden nickname row, five chained email rows and a mobile
 * number row. onAuthenticatedCreate builds the rows, bindListeners wires the email watchers and
 * clear buttons, validateInput checks the fields, and buildRecipient turns them into a
 * QuickPayRecipient for SubmitQuickPayAddRecipientTask. When the service reports a duplicate, the
 * response is stored and a dialog offers three choices: update the existing recipient, add a
 * nickname, or cancel. The chosen action and the nickname survive a restart through the saved
 * instance state.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.MobilePhoneNumber;
import com.braletec.sig.android.domain.quickpay.QuickPayAddEditRecipientResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public abstract class QuickPayEditRecipientBase extends AuthenticatedNavDrawerActivity
{
    /**
     * Maps lower-cased service error codes to detail row ids; hasFieldError and onTaskComplete use
     * it to decide which row to highlight.
     */
    protected static final HashMap<String, String> errorFieldMap = new HashMap();
    protected DetailView detailView;
    private String duplicateChoiceKey = "duplicate_choice";
    /**
     * Empty by default and set to "update_existing" or "nickname" by the duplicate dialog; it is
     * compared with equals, so it must stay non-null.
     */
    protected String action = "";
    protected String nicknameVisibilityKey = "nickname_visibility";
    protected boolean nicknameVisible = false;
    protected String nicknameEnteredKey = "nickname_entered";
    protected String nickname = null;
    /**
     * Latest add/edit response; it is saved and restored across restarts, supplies the duplicate
     * dialog text, and gives buildRecipient and the submit task the existing recipient's universal
     * payee id.
     */
    QuickPayAddEditRecipientResponse response;

    protected abstract void inflateLayout();

    public abstract TextWatcher createEmailWatcher(String rowId);

    /**
     * Reads the nickname row's own hidden state rather than nicknameVisible, because the dialog's
     * nickname button shows the row through focusNickname without setting that field.
     */
    private boolean isNicknameVisible()
    {
        boolean visible = true;
        if (!this.detailView.getRow("PAYEE_NICKNAME").isHidden())
            return visible;
        visible = false;
        return visible;
    }

    protected final void updateRowVisibility()
    {
        // An email row is shown only when the row before it holds a valid address
        for (int i = 2; i <= 5; i++)
        {
            String previousEmail = ((EditTextDetailRow)this.detailView.getRow("EMAIL_" + (i - 1))).getEditText().getText().toString();
            ((EditTextDetailRow)this.detailView.getRow("EMAIL_" + i)).hideIf(StringUtil.isNullOrEmpty(previousEmail) || !isValidEmail(previousEmail));
        }
        // Restores the nickname row and its text after a restart; nicknameVisible is set only in
        // onAuthenticatedCreate from saved state.
        if (this.nicknameVisible)
        {
            ((EditTextDetailRow)((EditTextDetailRow)this.detailView.getRow("PAYEE_NICKNAME")).hideIf(false)).getEditText().setText(this.nickname);
        }
        this.detailView.refresh();
    }

    /**
     * Shows the nickname row if it was hidden and moves focus into it; refresh redraws the view so
     * the newly shown row appears.
     */
    protected final void focusNickname()
    {
        ((EditTextDetailRow)((EditTextDetailRow)this.detailView.getRow("PAYEE_NICKNAME")).hideIf(false)).getEditText().requestFocus();
        this.detailView.refresh();
    }

    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.activity_quick_pay_edit_recipient);
        // Subclass hook, run after the shared layout is inflated and before the detail view is
        // looked up.
        inflateLayout();
        if (savedInstanceState != null)
        {
            this.response = ((QuickPayAddEditRecipientResponse)savedInstanceState.getSerializable("response"));
            if (savedInstanceState.getBoolean(this.nicknameVisibilityKey, false))
            {
                this.nicknameVisible = true;
                if (StringUtil.isNotNullOrEmpty(savedInstanceState.getString(this.nicknameEnteredKey)))
                    this.nickname = savedInstanceState.getString(this.nicknameEnteredKey);
                // The duplicate choice is read back only together with the nickname state, because
                // onSaveInstanceState writes them only as a pair.
                this.action = savedInstanceState.getString(this.duplicateChoiceKey);
            }
        }
        this.detailView = ((DetailView)findViewById(R.id.recipient_detail_view));
        DetailView payeeDetailView = this.detailView;
        AbstractDetailRow[] payeeRows = new AbstractDetailRow[2];
        EditTextDetailRow payeeRow = (EditTextDetailRow)new EditTextDetailRow(R.string.qp_recipient_name_label, "").withId("PAYEE");
        payeeRow.withHint(R.string.hint_recipient_name);
        payeeRow.maxLength = 32;
        payeeRow.showClearButton = true;
        payeeRow.singleLine = true;
        payeeRows[0] = payeeRow;
        EditTextDetailRow nicknameRow = (EditTextDetailRow)new EditTextDetailRow(R.string.qp_recipient_nickname_label, "").withId("PAYEE_NICKNAME");
        nicknameRow.withHint(R.string.qp_recipient_nickname_label);
        nicknameRow.showClearButton = true;
        nicknameRow.singleLine = true;
        // The nickname row starts hidden; the duplicate dialog or restored state reveals it.
        payeeRows[1] = nicknameRow.hideIf(true);
        payeeDetailView.addRows(payeeRows);
        // Creates EMAIL_1 to EMAIL_5, labelled with the email label followed by the number, for
        // example the label then "3" for i = 3; only EMAIL_1 starts visible.
        for (int i = 1; i <= 5; i++)
        {
            DetailView emailDetailView = this.detailView;
            AbstractDetailRow[] emailRows = new AbstractDetailRow[1];
            String emailLabel = getString(R.string.qp_payee_email);
            Object[] formatArgs = new Object[2];
            formatArgs[0] = emailLabel;
            formatArgs[1] = Integer.valueOf(i);
            EditTextDetailRow emailRow = (EditTextDetailRow)new EditTextDetailRow(String.format("%s %d", formatArgs), "").withId("EMAIL_" + i);
            emailRow.withHint(R.string.hint_recipient_email);
            emailRow.inputType = 9;
            emailRow.showClearButton = true;
            emailRow.singleLine = true;
            emailRows[0] = emailRow.hideIf(i != 1);
            emailDetailView.addRows(emailRows);
        }
        DetailView phoneDetailView = this.detailView;
        AbstractDetailRow[] phoneRows = new AbstractDetailRow[1];
        EditTextDetailRow phoneRow = (EditTextDetailRow)new EditTextDetailRow(getString(R.string.qp_mobile_number_label), "", getString(R.string.qp_notification_instructional_text_5)).withId("PHONE_NUMBER");
        phoneRow.withHint(R.string.hint_mobile_number);
        phoneRow.inputType = 5;
        phoneRow.singleLine = true;
        phoneRows[0] = phoneRow;
        phoneDetailView.addRows(phoneRows);
        Button primaryButton = (Button)findViewById(R.id.qp_add_recipient_submit);
        Button secondaryButton = (Button)findViewById(R.id.qp_add_recipient_cancel);
        // Without the manage extra, the cancel button is removed (8 is View.GONE) and the submit
        // button is labelled as done.
        if (!getIntent().hasExtra("quick_pay_manage_recipient"))
        {
            secondaryButton.setVisibility(8);
            primaryButton.setText(R.string.button_done);
        }
        secondaryButton.setOnClickListener(secondaryButtonClickListener());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putSerializable("response", this.response);
        if (isNicknameVisible())
        {
            this.nickname = ((EditTextDetailRow)this.detailView.getRow("PAYEE_NICKNAME")).getEditText().getText().toString();
            outState.putString(this.nicknameEnteredKey, this.nickname);
            outState.putBoolean(this.nicknameVisibilityKey, true);
            outState.putString(this.duplicateChoiceKey, this.action);
        }
    }

    @Override
    protected final void bindListeners()
    {
        super.bindListeners();
        // Each of EMAIL_1..EMAIL_4 gets a watcher built for the following row id
        // (EMAIL_2..EMAIL_5) and a clear listener with its zero-based position; EMAIL_5 has no
        // following row, so it only gets a clear listener, at position 4.
        for (int i = 0; i < 4; i++)
        {
            ((EditTextDetailRow)this.detailView.getRow("EMAIL_" + (i + 1))).getEditText().addTextChangedListener(createEmailWatcher("EMAIL_" + (i + 2)));
            ((EditTextDetailRow)this.detailView.getRow("EMAIL_" + (i + 1))).getClearButton().setOnClickListener(createEmailClearListener(i));
        }
        ((EditTextDetailRow)this.detailView.getRow("EMAIL_5")).getClearButton().setOnClickListener(createEmailClearListener(4));
        // Applies the visibility rules once, so rows match any restored text and nickname state.
        updateRowVisibility();
    }

    /**
     * Checks every field without stopping early, so all bad rows are highlighted in one pass.
     * Names are trimmed and written back, so buildRecipient later reads the trimmed values.
     */
    protected final boolean validateInput()
    {
        clearErrors();
        boolean valid = true;
        String payeeName = this.detailView.getValue("PAYEE").trim();
        ((EditTextDetailRow)this.detailView.getRow("PAYEE")).getEditText().setText(payeeName);
        if (isNicknameVisible())
        {
            String nicknameValue = this.detailView.getValue("PAYEE_NICKNAME").trim();
            ((EditTextDetailRow)this.detailView.getRow("PAYEE_NICKNAME")).getEditText().setText(nicknameValue);
            if (!isValidPayeeName(nicknameValue))
            {
                this.detailView.highlightRow("PAYEE_NICKNAME");
                valid = false;
            }
        }
        if (!isValidPayeeName(payeeName))
        {
            this.detailView.highlightRow("PAYEE");
            valid = false;
        }
        String phoneNumber = this.detailView.getValue("PHONE_NUMBER");
        // An empty phone number is allowed; a non-empty one must be exactly 10 characters after
        // sanitizing.
        if ((StringUtil.isNotNullOrEmpty(phoneNumber)) && (MobilePhoneNumber.sanitizePhoneNumber(phoneNumber).length() != 10))
        {
            addInlineError(R.string.qp_add_recipient_invalid_mobile_number);
            this.detailView.highlightRow("PHONE_NUMBER");
            valid = false;
        }
        // At least one contact method is required; the error is attached to EMAIL_1 when the phone
        // and all five email values are empty.
        if ((StringUtil.isNullOrEmpty(phoneNumber)) && (StringUtil.isNullOrEmpty(this.detailView.getValue("EMAIL_1"))) && (StringUtil.isNullOrEmpty(this.detailView.getValue("EMAIL_2"))) && (StringUtil.isNullOrEmpty(this.detailView.getValue("EMAIL_3"))) && (StringUtil.isNullOrEmpty(this.detailView.getValue("EMAIL_4"))) && (StringUtil.isNullOrEmpty(this.detailView.getValue("EMAIL_5"))))
        {
            addInlineError(R.string.qp_add_recipient_no_phone_or_email);
            this.detailView.highlightRow("EMAIL_1");
            valid = false;
        }
        // Hidden email rows are skipped; visible empty rows pass, because isValidEmail accepts
        // blank input.
        for (int i = 1; i <= 5; i++)
        {
            EditTextDetailRow emailRow = (EditTextDetailRow)this.detailView.getRow("EMAIL_" + i);
            if ((!emailRow.isHidden()) && (!isValidEmail(emailRow.getEditText().getText().toString())))
            {
                this.detailView.highlightRow("EMAIL_" + i);
                valid = false;
            }
        }
        return valid;
    }

    /**
     * A name must be non-blank and use only letters, digits, spaces and & - ( ) , ' / .
     * characters, so "O'Brien & Co." passes and "Ana_B" fails.
     */
    private static boolean isValidPayeeName(String name)
    {
        boolean hasText = StringUtil.isNotBlank(name);
        boolean valid = false;
        if (hasText)
        {
            valid = Pattern.matches("[0-9 a-zA-Z&\\-\\(\\),'/.]*", name);
        }
        return valid;
    }

    protected static boolean isValidEmail(String email)
    {
        return StringUtil.isNotBlank(email) ? Pattern.matches("^[\\w-]+((|[\\.][\\w-]+)+)@([\\w-]+[\\.])+[a-zA-Z]{2,6}$", email) : true;
    }

    /**
     * Starts from the payee extra converted to a recipient, else the recipient extra, else a new
     * recipient. It then overwrites the name, phone, emails and, when the nickname row is shown,
     * the nickname with the field values.
     */
    protected final QuickPayRecipient buildRecipient()
    {
        QuickPayPayee payee = (QuickPayPayee)getIntent().getExtras().getSerializable("payee");
        QuickPayRecipient recipient;
        if (payee == null)
        {
            recipient = (QuickPayRecipient)getIntent().getExtras().getSerializable("recipient");
            if (recipient == null)
            {
                recipient = new QuickPayRecipient();
                // When the user chose to add a nickname after a duplicate response, the new
                // recipient carries the duplicate's universal payee id.
                if ((this.action.equals("nickname")) && (this.response != null) && (this.response.getRecipient() != null) && (StringUtil.isNotNullOrEmpty(this.response.getRecipient().getUniversalPayeeId())))
                {
                    recipient.setUniversalPayeeId(this.response.getRecipient().getUniversalPayeeId());
                }
            }
        }
        else
        {
            recipient = payee.convertToQuickPayRecipient();
        }
        recipient.setName(this.detailView.getValue("PAYEE"));
        String phoneNumber = MobilePhoneNumber.sanitizePhoneNumber(this.detailView.getValue("PHONE_NUMBER"));
        // Keeps the existing phone id so the service can match the number; a recipient without one
        // gets "0".
        String phoneId = recipient.getMobilePhoneNumberObj() == null ? "0" : recipient.getMobilePhoneNumberObj().getId();
        recipient.setMobileNumberObj(new MobilePhoneNumber(phoneNumber, phoneId, ""));
        // Copied before clearEmails so the old ids and default address can still be matched. Each
        // non-blank row becomes an email that keeps its old id (or "0") and is default only if it
        // equals the previous default.
        ArrayList existingEmails = new ArrayList(recipient.getEmails());
        String defaultEmail = recipient.getEmail();
        recipient.clearEmails();
        for (int i = 1; i <= 5; i++)
        {
            String emailValue = this.detailView.getValue("EMAIL_" + i);
            if (StringUtil.isNotBlank(emailValue))
                recipient.addEmail(new Email(emailValue, emailValue.equals(defaultEmail), findEmailId(emailValue, existingEmails)));
        }
        recipient.resetDefaultEmailIfNone();
        if (isNicknameVisible())
            recipient.setNickname(this.detailView.getValue("PAYEE_NICKNAME"));
        return recipient;
    }

    /**
     * Returns the id of the first email whose address matches exactly (case-sensitive), or "0"
     * when none match or the list is empty.
     */
    private static String findEmailId(String address, List<Email> emails)
    {
        String emailId = "0";
        Iterator iterator = emails.iterator();
        while (iterator.hasNext())
        {
            Email email = (Email)iterator.next();
            if (email.getEmail().equals(address))
            {
                emailId = email.getId();
                break;
            }
        }
        return emailId;
    }

    /**
     * position is the zero-based index of the row whose clear button was pressed, so position 0 is
     * EMAIL_1.
     */
    private View.OnClickListener createEmailClearListener(final int position)
    {
        return new View.OnClickListener()
        {
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // When a visible row follows, the rows below move up to close the gap. Otherwise,
                // as for the last row or the last visible row, only this row's text is cleared.
                if ((!isLastEmailRow(position)) && (!QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (position + 2)).isHidden()))
                {
                    shiftEmailValues(position);
                    compactEmails(position);
                    QuickPayEditRecipientBase.this.detailView.refresh();
                    return;
                }
                ((EditTextDetailRow)QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (position + 1))).getEditText().setText("");
            }

            // After the values moved up, hides or clears the duplicate left in the last visible row
            private void compactEmails(int index)
            {
                // Example with a, b, c in rows 1 to 3, row 4 visible and empty and row 5 hidden.
                // After clearing row 1 and shifting, the rows read b, c, "", "". The loop then
                // reaches hidden row 5 at index 4 and hides and clears row 4.
                for (; index < 5; index++)
                {
                    EditTextDetailRow emailRow = (EditTextDetailRow)QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (index + 1));
                    if (emailRow.isHidden())
                    {
                        hideEmailRow(index - 1);
                        break;
                    }
                    if (isLastEmailRow(index))
                    {
                        if (StringUtil.isBlank(emailRow.getEditText().getText().toString()))
                            hideEmailRow(index);
                        else
                            emailRow.getEditText().setText("");
                    }
                }
            }

            // Hides EMAIL_(index + 1) and clears its text, so a hidden row keeps no stale value.
            private void hideEmailRow(int index)
            {
                ((EditTextDetailRow)((EditTextDetailRow)QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (1 + index))).hideIf(true)).getEditText().setText("");
            }

            // Copies each row's text from the row below, from the cleared row down to EMAIL_4;
            // EMAIL_5 keeps its value, which compactEmails then clears or hides.
            private void shiftEmailValues(int index)
            {
                for (int i = index; i < 4; i++)
                    ((EditTextDetailRow)QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (1 + i))).getEditText().setText(((EditTextDetailRow)QuickPayEditRecipientBase.this.detailView.getRow("EMAIL_" + (2 + i))).getEditText().getText());
            }

            private boolean isLastEmailRow(int index)
            {
                return index == 4;
            }
        };
    }

    /**
     * In the transaction flow, the first email (or the sanitized mobile number when there are no
     * emails) is stored on the current intent as the preferred notification value before the
     * recipient is returned. Other flows open the recipient chooser with FLAG_ACTIVITY_CLEAR_TOP
     * (67108864).
     */
    public void navigateAfterSave(QuickPayRecipient recipient)
    {
        if (getIntent().hasExtra("quick_pay_transaction"))
        {
            Intent transactionIntent = getIntent();
            List<Email> emails = recipient.getEmails();
            String notificationValue;
            if ((emails != null) && (emails.size() > 0))
                notificationValue = emails.get(0).getEmail();
            else
                notificationValue = recipient.getSanitizedMobileNumber();
            transactionIntent.putExtra("preferred_notification_value", notificationValue);
            returnRecipientToTransaction(getIntent(), recipient, false);
            return;
        }
        boolean manageRecipient;
        Intent chooseRecipientIntent;
        // The manage flag is forwarded only when the manage or contacts extra is set; for a
        // contacts-only launch it is forwarded as false.
        if ((getIntent().getBooleanExtra("quick_pay_manage_recipient", false)) || (getIntent().getBooleanExtra("fromContactsActivity", false)))
        {
            manageRecipient = getIntent().getBooleanExtra("quick_pay_manage_recipient", false);
            chooseRecipientIntent = new Intent(this, QuickPayChooseRecipientActivity.class);
            chooseRecipientIntent.putExtra("quick_pay_manage_recipient", manageRecipient);
            chooseRecipientIntent.setFlags(67108864);
        }
        else
        {
            chooseRecipientIntent = new Intent(this, QuickPayChooseRecipientActivity.class);
            chooseRecipientIntent.setFlags(67108864);
        }
        startActivity(chooseRecipientIntent);
    }

    /**
     * The response must be stored before showDialog, because onCreateDialog reads its title and
     * message for dialog id 0.
     */
    protected final void showDuplicateDialog(QuickPayAddEditRecipientResponse duplicateResponse)
    {
        this.response = duplicateResponse;
        showDialog(0);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        switch (id)
        {
        case 0:
        {
            // The message is HTML from the service, converted to plain text. Update runs the
            // submit task with action "update_existing", nickname reveals the nickname row for
            // editing, and cancel closes the screen.
            JPDialog.VerticalButtonDialogBuilder builder = new JPDialog.VerticalButtonDialogBuilder(this);
            builder.title = this.response.getDuplicateRecipientFoundTitle();
            builder.setMessage(Html.fromHtml(this.response.getDuplicateRecipientFoundMsg()).toString());
            JPDialog.VerticalButtonDialogBuilder updateBuilder = builder.setPositiveButton(R.string.qp_duplicate_update_existing, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialogInterface, which);
                    QuickPayEditRecipientBase.this.action = "update_existing";
                    // The task comes from the task manager and runs only if it is not already
                    // running, so repeated taps do not send a second request.
                    QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask submitTask = (QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask)QuickPayEditRecipientBase.this.taskManager.getTask(QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask.class);
                    if (!submitTask.isRunning())
                        submitTask.execute(new Void[0]);
                }
            });
            updateBuilder.cancelable = true;
            updateBuilder.setNeutralButton(R.string.qp_duplicate_add_nickname, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialogInterface, which);
                    // Nothing is submitted here; the next submit sends the nickname, and
                    // buildRecipient reuses the duplicate's payee id.
                    QuickPayEditRecipientBase.this.action = "nickname";
                    QuickPayEditRecipientBase.this.focusNickname();
                }
            }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialogInterface, int which)
                {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialogInterface, which);
                    dialogInterface.dismiss();
                    QuickPayEditRecipientBase.this.finish();
                }
            });
            dialog = builder.create();
            break;
        }
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        return dialog;
    }

    /**
     * Casts its activity to QuickPayAddRecipientActivity throughout, so it can only run from that
     * activity.
     */
    public static class SubmitQuickPayAddRecipientTask extends PleaseWaitTask
    {
        /**
         * True only for an error with a non-null code that errorFieldMap maps to a row.
         */
        private static boolean hasFieldError(IServiceError error)
        {
            boolean hasField = false;
            if ((error.getCode() != null) && (QuickPayEditRecipientBase.errorFieldMap.get(error.getCode().toLowerCase()) != null))
                hasField = true;
            return hasField;
        }

        @Override
        protected final Object runInBackground(Object... params)
        {
            QuickPayAddRecipientActivity addRecipientActivity = (QuickPayAddRecipientActivity)this.activity;
            QuickPayRecipient recipient = addRecipientActivity.buildRecipient();
            // For "update_existing", the stored duplicate's universal payee id is set on the
            // recipient, so the service updates that recipient instead of adding a new one.
            if (addRecipientActivity.action.equals("update_existing"))
            {
                String universalPayeeId;
                if (addRecipientActivity.response != null)
                    universalPayeeId = addRecipientActivity.response.getRecipient().getUniversalPayeeId();
                else
                    universalPayeeId = null;
                if (StringUtil.isNotNullOrEmpty(universalPayeeId))
                    recipient.setUniversalPayeeId(universalPayeeId);
            }
            ChaseApplication application = ChaseApplication.getInstance();
            return addRecipientActivity.getServiceFactory().getQuickPayRecipientService(application.getApplicationContext(), application).addRecipient(recipient);
        }

        @Override
        protected final void onTaskComplete(Object result)
        {
            // Outcomes are checked in order: errors, then a successful add, then a duplicate
            // (which needs both a message and a title), and otherwise a generic error.
            QuickPayAddEditRecipientResponse addEditResponse = (QuickPayAddEditRecipientResponse)result;
            if (addEditResponse.hasErrors())
            {
                // Collects the messages already shown, so a message repeated across several errors
                // is displayed once.
                ArrayList shownMessages = new ArrayList();
                Iterator iterator = addEditResponse.getErrorMessages().iterator();
                while (iterator.hasNext())
                {
                    IServiceError error = (IServiceError)iterator.next();
                    String message = error.getMessage();
                    boolean showMessage;
                    // Field errors show their message only for the "mobile" and "nickname" codes;
                    // other field errors only highlight their row, while errors without a field
                    // always show their message.
                    if (hasFieldError(error))
                        showMessage = ("mobile".equalsIgnoreCase(error.getCode())) || ("nickname".equalsIgnoreCase(error.getCode()));
                    else
                        showMessage = true;
                    if ((showMessage) && (!shownMessages.contains(message)))
                    {
                        ((QuickPayAddRecipientActivity)this.activity).showErrorMessage(message);
                        shownMessages.add(message);
                    }
                    if (hasFieldError(error))
                        ((QuickPayAddRecipientActivity)this.activity).detailView.highlightRow((String)QuickPayEditRecipientBase.errorFieldMap.get(error.getCode().toLowerCase()));
                }
            }
            else if (addEditResponse.isRecipientAdded())
            {
                QuickPayRecipient recipient = addEditResponse.getRecipient();
                // The returned recipient's mobile number is set up before it is handed to
                // navigateAfterSave.
                recipient.setMobilePhoneNumberFromContacts();
                ((QuickPayAddRecipientActivity)this.activity).navigateAfterSave(recipient);
            }
            else if ((StringUtil.isNotNullOrEmpty(addEditResponse.getDuplicateRecipientFoundMsg())) && (StringUtil.isNotNullOrEmpty(addEditResponse.getDuplicateRecipientFoundTitle())))
            {
                ((QuickPayAddRecipientActivity)this.activity).showDuplicateDialog(addEditResponse);
            }
            else
            {
                ((QuickPayAddRecipientActivity)this.activity).showErrorMessageById(R.string.qp_add_recipient_error);
            }
        }
    }
}
