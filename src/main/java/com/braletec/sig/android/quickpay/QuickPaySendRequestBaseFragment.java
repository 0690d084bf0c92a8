/*
 * Runs a screen for sending money or requesting money, with subclasses choosing the mode through
 * isRequestMode and the host activity, cast to IQuickPaySendTransactionContractor, supplying the
 * schedule row, calendar dialog and next screens. onCreate copies intent extras into the
 * transaction, recipient and flag fields, onCreateView inflates and wires the views, and the
 * LoadReferenceDetails task later stores the reference data in the fragment and calls
 * bindReferenceDetails and showCutOffFootnote. The Next button runs a verify task that builds a
 * transaction from the views; its response is kept in verifyResponse and leads to error, duplicate
 * or verification dialogs. Dialog button presses arrive on the event bus at the inner
 * EventListener, which reads the same fragment fields, and a confirmed single verification runs
 * the confirm task that opens the schedule activity. The background tasks and the listener all
 * share state by reading and writing this fragment's fields directly.
 */
package com.braletec.sig.android.quickpay;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.Email;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.quickpay.QuickPayPayee;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipientListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionConfirmResponse;
import com.braletec.sig.android.domain.quickpay.QuickPaySendTransactionVerifyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.Model.QPVerificationDetail;
import com.braletec.sig.android.quickpay.adapter.QuickPayVerificationDialogAdapter;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.quickpay.util.QuickPayUiUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayManageRecipientService;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceRequest;
import com.braletec.sig.android.service.quickpay.QuickPayReferenceResponse;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.event.DialogCancelEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.model.TransactionScheduleDetailRowGroupDetail;
import com.braletec.sig.android.uicore.util.ContactPhotoUtil;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.PermissionsUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;
import com.google.common.base.Strings;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Abstract base for the send and request screens; the fragment itself is handed to the schedule
 * row as its callback, which is why it implements CanRetrieveAvailableDatesActivity.
 */
public abstract class QuickPaySendRequestBaseFragment extends JPFragment implements CanRetrieveAvailableDatesActivity {

    /**
     * Date pinned when fixedSendDate is set; bindReferenceDetails fills it from the first
     * available date when it is still null, so later bindings keep the same choice.
     */
    protected String selectedDate;
    /**
     * Working transaction: taken from the intent in onCreate, created empty in onCreateView when
     * absent, replaced by an activity result, and replaced again by the built and verified
     * transaction in showVerificationDialog.
     */
    protected QuickPayTransaction transaction;
    /**
     * May stay null; getRecipientName and updateRecipientViews then fall back to the payee in
     * referenceResponse.
     */
    protected QuickPayRecipient recipient;
    /**
     * Dates offered by the schedule row; request mode replaces them with an empty list, and
     * ensureAvailableDates fills them lazily from the reference response.
     */
    protected List<String> availableDates;
    /**
     * Null until LoadReferenceDetails delivers a response without errors; the calendar click
     * handler does nothing while it is null.
     */
    protected QuickPayReferenceResponse referenceResponse;
    /**
     * Built once by bindReferenceDetails in send mode and never in request mode; buildTransaction
     * and validateInput read it only on send paths.
     */
    protected EditTransactionScheduleDetailRowGroup recurringDetailGroup;
    /**
     * Recipient list cached by LoadReferenceDetails and passed to the recipient picker;
     * onActivityResult clears it after a pick.
     */
    public QuickPayRecipientListResponse recipientListResponse;
    /**
     * Payee id copied from the verify response's recipient; buildTransaction writes it onto the
     * recipient, turning a blank value into null.
     */
    String universalPayeeId;
    /**
     * Copied from the intent and forwarded by the confirm task as an extra to the schedule
     * activity.
     */
    protected boolean sendRequestTransaction = false;
    protected boolean isEditing = false;
    /**
     * When true, recurrence values and frequency options are not shown, so only one occurrence is
     * edited.
     */
    protected boolean editOnePayment = false;
    /**
     * Set when the reference request returns errors.
     */
    protected boolean hasLoadError = false;
    /**
     * When true, bindReferenceDetails pins the date to selectedDate, hides the calendar and marks
     * the schedule row as recurring.
     */
    protected boolean fixedSendDate = false;
    /**
     * Earliest due date from the reference response; it is the due date sent in request mode and
     * the label of the calendar dialog.
     */
    protected String earliestDueDate;
    /**
     * Request code used when the recipient name is tapped; onActivityResult acts on any RESULT_OK
     * without comparing it.
     */
    public static int recipientRequestCode = 14;
    /**
     * Latest verify response, set by the verify tasks before any dialog is shown; the dialog
     * handlers read it without null checks, so they rely on a verify having finished.
     */
    private QuickPaySendTransactionVerifyResponse verifyResponse;
    View rootView;
    /**
     * Amount error text captured in onPause and shown again by the next bindReferenceDetails.
     */
    private String savedAmountError;
    /**
     * Display form of the first default available date, or null when the reference response has
     * none.
     */
    private String defaultDateText;
    /**
     * Contact shown under the recipient name and sent with the transaction; updateRecipientViews
     * fills it from the recipient's email or phone when it is blank.
     */
    private String preferredNotificationValue = null;
    /**
     * Registered on the bus in onCreateView and unregistered in onDestroyView, giving one
     * registration per view lifetime.
     */
    private EventListener eventListener;
    private boolean duplicateWarningShown = false;
    /**
     * Cached cut-off note; showCutOffFootnote posts the footnote only while this is blank.
     */
    private String cutOffText = null;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        eventListener = new EventListener();
        BusProvider.getBus().register(eventListener);
        rootView = inflater.inflate(R.layout.qp_send_transaction, container, false);
        rootView.findViewById(R.id.calendar_icon).setOnClickListener(calendarClickListener);
        rootView.findViewById(R.id.due_date_label).setOnClickListener(calendarClickListener);

        // Guarantees a non-null transaction, which bindReferenceDetails, buildTransaction and
        // onPause dereference.
        if (transaction == null) {
            transaction = new QuickPayTransaction();
            transaction.setIsEditing(isEditing);
        }
        // Without an explicit recipient the transaction's own recipient is used.
        if (recipient == null) {
            recipient = transaction.getRecipient();
        }

        // Restores only the error's visibility saved by onSaveInstanceState; its text comes back
        // through savedAmountError.
        if (savedInstanceState != null) {
            if (savedInstanceState.getBoolean("amount_error_visibility")) {
                rootView.findViewById(R.id.amount_error_text).setVisibility(View.VISIBLE);
            }
        }
        // For a request the user received, the person to pay is the sender of that request.
        if (recipient == null && transaction != null && transaction.getType() != null) {
            if (transaction.getType().equalsIgnoreCase("RequestReceived")) {
                recipient = transaction.getSender();
            }
        }
        ((Button) rootView.findViewById(R.id.send_next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request mode skips validateInput because it validates the schedule row, which
                // request mode never creates.
                if (isRequestMode()) {
                    executeTask(SubmitQuickPaySendTransactionVerify.class);
                    return;
                }
                if (validateInput()) {
                    executeTask(SubmitQuickPaySendTransactionVerify.class);
                }
            }
        });
        ((Button) rootView.findViewById(R.id.send_clear_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clear ends the screen while editing; for a new transaction the activity resets
                // the schedule view instead.
                if (isEditing) {
                    getActivity().finish();
                } else {
                    ((IQuickPaySendTransactionContractor) getActivity()).refreshScheduleView();
                }
            }
        });
        // Needs rootView inflated; it also attaches the amount watcher that enables or disables
        // the Next button.
        updateRecipientPhotoAndAmount();

        String notificationChannelDescriptionText = recipient != null ? recipient.getNickname() : null;

        StringUtil.isNotBlank(notificationChannelDescriptionText);

        // A warning response already held when the view is rebuilt has its messages shown again.
        if (verifyResponse != null && verifyResponse.isWarning()) {
            showErrorMessages();
        }

        return rootView;
    }

    /**
     * Opens the date picker with a range counted from the earliest due date D: a recurring send
     * allows D to D+1, a one-time send D to D+365, and a request D to D+90.
     */
    private View.OnClickListener calendarClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {

            CalendarDialogBuilder builder = new CalendarDialogBuilder();
            Calendar minDate = Calendar.getInstance();
            Calendar maxDate = Calendar.getInstance();
            // Nothing opens before the reference data has arrived, or in send mode before the
            // schedule row has been built.
            if (referenceResponse == null || (!isRequestMode() && recurringDetailGroup == null))
            {
                return;
            }
            minDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));
            maxDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));

            if (!isRequestMode())
            {
                if (recurringDetailGroup.isRecurring())
                {
                    maxDate.add(Calendar.DATE, 1);
                }
                else
                {
                    maxDate.add(Calendar.DATE, 365);
                }
            }
            else
            {
                maxDate.add(Calendar.DATE, 90);
                // Request mode empties availableDates, as bindReferenceDetails does.
                availableDates = Collections.emptyList();
            }
            builder.minDate = minDate;
            builder.maxDate = maxDate;
            builder.multiSelect = true;
            // The label shows the earliest due date in display form, not the chosen date.
            builder.label = StringUtil.toDisplayDate(earliestDueDate);

            ((IQuickPaySendTransactionContractor) getActivity()).showCalendarDialog(builder);
        }
    };

    /**
     * Subclasses decide the mode; true selects due-date labels, the 90-day range, no schedule row
     * and a transaction without recurrence fields.
     */
    protected abstract boolean isRequestMode();

    /**
     * Fills the screen from referenceResponse, which LoadReferenceDetails stores just before
     * calling this; the first send-mode call builds the schedule row and later calls re-attach the
     * existing one so the user's choices survive.
     */
    public void bindReferenceDetails() {
        updateRecipientPhotoAndAmount();
        boolean isRequestForMoney = transaction.isInvoiceRequest();
        int dueDateStringId;
        int sendOnStringId;
        int sendNotificationOnStringId;
        String repeatingSubFrequency1 = null;
        String repeatingSubFrequency2 = null;
        String frequency = null;

        // Recurrence values are read only for a whole series, so editing one payment shows no
        // frequency.
        Recurrence recurrence = referenceResponse.getRecurrence();
        if (recurrence != null && !editOnePayment) {
            repeatingSubFrequency1 = recurrence.getSubFrequency1();
            repeatingSubFrequency2 = recurrence.getSubFrequency2();
            frequency = recurrence.getFrequency();
        }

        // Brings back the amount error text saved in onPause.
        if (StringUtil.isNotBlank(savedAmountError)) {
            ((TextView) rootView.findViewById(R.id.amount_error_text)).setText(savedAmountError);
            rootView.findViewById(R.id.amount_error_text).setVisibility(View.VISIBLE);
        }

        // Row labels: request mode uses due date for both, a send uses first notification and send
        // on, and editing a whole series shows next notification.
        dueDateStringId = isRequestMode() ? R.string.due_date : R.string.first_notification;
        if (!isRequestMode() && isEditing && !editOnePayment) {
            dueDateStringId = R.string.qp_next_notification;
        }
        sendOnStringId = isRequestMode() ? R.string.due_date : R.string.send_on;
        String sendOnValue = getSendOnDateText();
        // Only the first default date becomes defaultDateText; the list itself is passed
        // unchanged.
        List defaultDates = referenceResponse.getDefaultAvailableDates();
        defaultDateText = null;
        if (defaultDates != null && defaultDates.size() > 0) {
            defaultDateText = StringUtil.toDisplayDate((String) defaultDates.get(0));
        }
        // Frequency options are withheld when editing one payment or paying a request, so a single
        // occurrence cannot be turned into a series.
        List frequencyOptions = editOnePayment || getActivity().getIntent().getBooleanExtra("send_money_for_request", false) ? null : referenceResponse.getFrequencyOptions();

        // Both dates start at the earliest due date; send mode may move the start and always
        // widens the end.
        Calendar beginDate = Calendar.getInstance();
        Calendar maxDate = Calendar.getInstance();
        beginDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));
        maxDate.setTime(StringUtil.parseDate(referenceResponse.getEarliestDueDate()));

        if (!isRequestMode()) {
            if (isEditing && !editOnePayment) {
                // Editing a series starts the range at the first available date, so availableDates
                // must hold at least one entry here.
                beginDate.setTime(StringUtil.parseDate(availableDates.toArray(new String[availableDates.size()])[0]));
            }
            // The end is D+365 from the earliest due date even when the start was moved.
            maxDate.add(Calendar.DATE, 365);
        } else {
            maxDate.add(Calendar.DATE, 90);
            availableDates = Collections.emptyList();
        }
        if (!isRequestMode()) {
            // The schedule row is built only once; on later bindings the else branch re-adds the
            // saved group to the container.
            if (recurringDetailGroup == null)
            {
                TransactionScheduleDetailRowGroupDetail detail = new TransactionScheduleDetailRowGroupDetail();
                // The fragment is the row's callback for retrieving available dates.
                detail.callback = this;
                detail.recurrence = recurrence;
                detail.subFrequency1 = repeatingSubFrequency1;
                detail.subFrequency2 = repeatingSubFrequency2;
                detail.frequencyOptions = frequencyOptions;
                detail.subFrequencyOptions = referenceResponse.getSubFrequencyOptions();
                detail.frequency = frequency;
                // sendOnValue may be the localized select-date text when the reference response
                // has no date.
                detail.dateText = StringUtil.toDisplayDate(sendOnValue);
                detail.startDate = sendOnValue;
                detail.viewContainerResource = R.color.base_background;
                detail.switchViewResource = R.layout.repeat_detail_switch;
                detail.subFrequencyResource = R.layout.repeat_detail_subfrequency;
                detail.durationExpanderViewResource = R.layout.repeat_list_item;
                detail.dateExpanderViewResource = R.layout.repeat_detail_date_with_progress_indicator;
                detail.dateView = R.layout.repeat_detail_duration_edittext_checkbox;
                detail.durationView = R.layout.repeat_detail_spinner;
                detail.listItemResource = R.layout.repeat_list_item;

                // The activity creates the row from the detail, the date range, default date text
                // and the two label ids.
                recurringDetailGroup = ((IQuickPaySendTransactionContractor) getActivity()).createScheduleRow(detail, beginDate, defaultDateText, sendOnStringId, dueDateStringId, maxDate, availableDates);

                // The notification label reads send notification on while editing and send
                // notification otherwise.
                if (isEditing) {
                    sendNotificationOnStringId = R.string.qp_send_notification_on;
                } else {
                    sendNotificationOnStringId = R.string.qp_send_notification;
                }

                // Editing or paying a request hides the calendar only for a whole recurring
                // series; a new transaction shows it.
                if (isEditing || getActivity().getIntent().getBooleanExtra("send_money_for_request", false)) {
                    if ((referenceResponse.getRecurrence() != null) && !editOnePayment) {
                        recurringDetailGroup.getSummaryRowGroup().getRowGroup(sendNotificationOnStringId);
                        rootView.findViewById(R.id.calendar_layout).setVisibility(View.GONE);
                    }
                } else {
                    recurringDetailGroup.getEnabledRowGroup(referenceResponse.getRecurrence() != null).getRowGroup(sendNotificationOnStringId);
                    rootView.findViewById(R.id.calendar_layout).setVisibility(View.VISIBLE);
                }
                ((IQuickPaySendTransactionContractor) getActivity()).addScheduleRow((LinearLayout) rootView.findViewById(R.id.recurring_fields_container), recurringDetailGroup);
            } else {
                ((IQuickPaySendTransactionContractor) getActivity()).addScheduleRow((LinearLayout) rootView.findViewById(R.id.recurring_fields_container), recurringDetailGroup);
                // With a fixed date and no prior selection the first available date is taken, so
                // availableDates must not be empty.
                if (fixedSendDate) {
                    String[] dates = availableDates.toArray(new String[availableDates.size()]);
                    if (selectedDate == null) {
                        recurringDetailGroup.setDate(dates[0]);
                        selectedDate = dates[0];
                    }
                    recurringDetailGroup.setDate(selectedDate);
                    rootView.findViewById(R.id.calendar_layout).setVisibility(View.GONE);

                    recurringDetailGroup.setRecurring(true);
                }
            }

            // Amount prefers the reference response and falls back to the transaction; a blank
            // value leaves the field untouched, and the memo prefers the reference message over
            // the transaction's.
            if (StringUtil.isNotBlank(referenceResponse.getAmount() == null ? transaction.getAmount() : referenceResponse.getAmount().getValue())) {
                ((AmountView) rootView.findViewById(R.id.amount)).setText(referenceResponse.getAmount() == null ? transaction.getAmount() : referenceResponse.getAmount().getValue());
            }
            ((EditText) rootView.findViewById(R.id.memo)).setText(referenceResponse.getMessage() != null ? referenceResponse.getMessage() : transaction != null ? transaction.getMessage() : null);

        }

        // Posts the cut-off note as a footnote of the schedule summary when the response has one.
        if (referenceResponse != null && StringUtil.isNotBlank(referenceResponse.getCutOff())) {
            ((IQuickPaySendTransactionContractor) getActivity()).updateScheduleSummary(getResources().getString(R.string.footnote_handle), referenceResponse.getCutOff());
        }

        // The action buttons appear only after binding; a layout lacking one of them is tolerated
        // by the null check.
        for (int viewId : new int[]{R.id.send_next_button, R.id.send_clear_button}) {
            View view = rootView.findViewById(viewId);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Shows the recipient name and contact; the name opens the recipient picker only for a new
     * transaction that is not paying a request.
     */
    private void updateRecipientViews() {
        String recipientName = getRecipientName() != null ? getRecipientName() : null;
        String recipientContact = null;
        ((TextView) rootView.findViewById(R.id.recipient_name)).setText(recipientName);

        // Editing or paying a request keeps the recipient fixed, so the name is only restyled and
        // gets no click handler.
        if (getActivity().getIntent().getBooleanExtra("send_money_for_request", false) || isEditing) {
            ((TextView) rootView.findViewById(R.id.recipient_name)).setTextAppearance(getActivity(), R.style.RecipientName);
        } else {
            ((TextView) rootView.findViewById(R.id.recipient_name)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isEditing is read again at click time, not when the listener was attached.
                    if (!isEditing) {
                        Intent recipientIntent = new Intent(getActivity(), ((IQuickPaySendTransactionContractor) getActivity()).getReviewActivityClass());
                        recipientIntent.putExtra("isRequestForMoney", isRequestMode());
                        recipientIntent.putExtra("quick_pay_transaction", transaction);
                        // The cached list is passed only when present; onActivityResult clears it
                        // after a pick.
                        if (recipientListResponse != null) {
                            recipientIntent.putExtra("recipients", recipientListResponse);
                        }

                        startActivityForResult(recipientIntent, recipientRequestCode);
                    }
                }
            });
        }

        // With only a payee, the contact is the preferred value, else the payee's default contact;
        // with a recipient, the email, else the formatted mobile number, which is then stored as
        // the preferred value for later calls and buildTransaction.
        if (recipient == null && (referenceResponse != null && referenceResponse.getQuickPayPayee() != null)) {
            QuickPayPayee payee = referenceResponse.getQuickPayPayee();
            if (StringUtil.isNotBlank(preferredNotificationValue)) {
                recipientContact = preferredNotificationValue;
            } else if (payee.getDefaultContact() != null) {
                recipientContact = payee.getDefaultContact().getData();
            }
        } else if (recipient != null) {
            if (StringUtil.isBlank(preferredNotificationValue)) {
                recipientContact = recipient.getEmail();
                if (StringUtil.isBlank(recipientContact)) {
                    recipientContact = StringUtil.formatPhoneNumber(recipient.getMobileNumber());
                }
                preferredNotificationValue = recipientContact;
            } else {
                recipientContact = preferredNotificationValue;
            }
        }

        ((TextView) rootView.findViewById(R.id.recipient_contact)).setText(recipientContact);
    }

    /**
     * Recipient name first, payee name second, null when neither is known.
     */
    private String getRecipientName() {
        String recipientName = null;
        if (recipient == null && (referenceResponse != null && referenceResponse.getQuickPayPayee() != null)) {
            recipientName = referenceResponse.getQuickPayPayee().getName();
        } else if (recipient != null) {
            recipientName = recipient.getName();
        }
        return recipientName;
    }

    /**
     * Shows the contact photo matched by email only with contacts permission and a recipient
     * email, otherwise initials, then hooks up amount checking.
     */
    private void updateRecipientPhotoAndAmount() {
        updateRecipientViews();
        ImageView photo = (ImageView) rootView.findViewById(R.id.recipient_photo);
        String recipientName = null;
        recipientName = getRecipientName() != null ? getRecipientName() : recipientName;
        if (PermissionsUtil.hasPermission(getActivity(), Manifest.permission.READ_CONTACTS) && recipient != null && recipient.getEmail() != null)
            ContactPhotoUtil.setContactPhotoByEmail(getActivity(), recipientName, recipient.getEmail(), photo);
        else
            ContactPhotoUtil.setInitialsImage(recipientName, photo);

        final AmountView amountView = (AmountView) rootView.findViewById(R.id.amount);
        amountView.externalWatcher = amountTextWatcher;
        amountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                // Next or Done on a blank, unparsable or non-positive amount shows the inline
                // error; returning false leaves the keyboard's default action in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_DONE) {
                    if (StringUtil.isBlank(amountView.getText().toString())
                            || new Dollar(amountView.getText().toString()).getAmount() == null
                            || new Dollar(amountView.getText().toString()).getAmount().floatValue() <= 0) {
                        showAmountError(getString(R.string.qp_no_amount_inline_error));
                    } else {
                        ((TextView) rootView.findViewById(R.id.amount_error_text)).setText(null);
                        rootView.findViewById(R.id.amount_error_text).setVisibility(View.GONE);
                    }
                }
                return false;
            }
        });

    }

    /**
     * The content description is prefixed with the important-notice text so accessibility services
     * announce the error.
     */
    protected final void showAmountError(String error) {
        TextView view = (TextView) rootView.findViewById(R.id.amount_error_text);
        view.setText(error);
        view.setContentDescription(getString(R.string.ada_important) + error);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * After each edit the dollar sign is removed and the amount checked: "$0.00" becomes 0 and
     * disables Next with an error, while "$12.50" enables Next and clears the error.
     */
    private AmountView.AmountViewTextWatcher amountTextWatcher = new AmountView.AmountViewTextWatcher() {
        @Override
        public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        }

        @Override
        public void afterTextChanged(final Editable s) {
            String amount = ((AmountView) rootView.findViewById(R.id.amount)).getText().toString();
            amount = amount.replace("$", "");
            if (!StringUtil.isNotBlank(amount)
                    || new Dollar(amount).getAmount() == null
                    || new Dollar(amount).getAmount().floatValue() <= 0) {
                rootView.findViewById(R.id.send_next_button).setEnabled(false);
                showAmountError(getString(R.string.qp_no_amount_inline_error));
            } else {
                rootView.findViewById(R.id.send_next_button).setEnabled(true);
                ((TextView) rootView.findViewById(R.id.amount_error_text)).setText(null);
                rootView.findViewById(R.id.amount_error_text).setVisibility(View.GONE);
            }

        }
    };

    /**
     * Only the error's visibility goes into the bundle; onCreateView reads it back.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("amount_error_visibility", rootView.findViewById(R.id.amount_error_text).getVisibility() == View.VISIBLE);
    }

    /**
     * Editing uses the scheduled send date and new transactions the earliest due date; with
     * neither, the localized select-date text is returned.
     */
    protected final String getSendOnDateText() {
        String sendOnDate = isEditing ? referenceResponse.getSendOn() : referenceResponse.getEarliestDueDate();
        if (sendOnDate == null)
            sendOnDate = referenceResponse.getEarliestDueDate();

        return sendOnDate == null ? getString(R.string.select_date) : sendOnDate;
    }

    /**
     * Builds a new transaction from the current views and fields; ids and tokens come from the
     * current transaction, and the verify task calls this from runInBackground.
     */
    protected QuickPayTransaction buildTransaction() {
        QuickPayTransaction trans = new QuickPayTransaction();
        if (verifyResponse != null)
            trans.setAccountName(verifyResponse.getAccountName());

        trans.setTransactionId(transaction.getTransactionId());
        trans.setRepeatingId(transaction.getRepeatingId());
        trans.setToken(transaction.getToken());
        trans.setRepeatingToken(transaction.getRepeatingToken());

        AmountView amountView = (AmountView) rootView.findViewById(R.id.amount);
        trans.setAmount(new Dollar(amountView.getText().toString()).toPlainStringWithTwoDecimals()); // Sending the amount without the dollar sign.
        if (isRequestMode()) {
            String dueDate;
            // Request mode sends the earliest due date; send mode takes the date chosen in the
            // schedule row.
            dueDate = StringUtil.toServiceDate(earliestDueDate);
            trans.setSendOnDate(StringUtil.toDate(dueDate));
        } else {
            String dueDate = recurringDetailGroup.getDate();
            dueDate = StringUtil.toServiceDate(dueDate);
            trans.setSendOnDate(StringUtil.toDate(dueDate));
        }
        trans.setMessage(String.valueOf(((EditText) rootView.findViewById(R.id.memo)).getText()));
        trans.setResponseToARequest(transaction.isResponseToARequest());
        trans.setInvoiceRequest(transaction.isInvoiceRequest());
        trans.setAccountTypeIndicator(transaction.getAccountTypeIndicator());
        if (recipient != null) {
            // The payee id is written onto the shared recipient object, with a blank value stored
            // as null.
            recipient.setUniversalPayeeId(StringUtil.isBlank(universalPayeeId) ? null : universalPayeeId);
            trans.setRecipient(recipient);
        }
        // The preferred contact falls back to the current transaction's value when the field is
        // blank.
        if (StringUtil.isBlank(preferredNotificationValue)) {
            trans.setPreferredNotificationValue(transaction.getPreferredNotificationValue());
        } else {
            trans.setPreferredNotificationValue(preferredNotificationValue);
        }
        if (isRequestMode()) {
            return trans;
        }
        // Recurrence details, including the repeating id and token, are overwritten from the
        // schedule row only when it is set to recur.
        boolean isRepeating = recurringDetailGroup.isRecurring();
        trans.setRepeating(isRepeating);
        if (isRepeating) {
            Recurrence recurrence = recurringDetailGroup.getRecurrence();
            trans.setRepeatingId(recurrence.getId());
            trans.setRepeatingToken(recurrence.getToken());
            trans.setNumberOfRemainingPayments(recurrence.getRemainingPayments());
            trans.setUnlimited(recurrence.isOpenEnded());
            trans.setFrequency(recurringDetailGroup.getFrequency());
            trans.setSubFrequency1(recurrence.getSubFrequency1());
            trans.setSubFrequency2(recurrence.getSubFrequency2());
        }
        return trans;
    }

    /**
     * Turns the verify response into the transaction to confirm, then shows the list dialog for
     * repeating payments or the single dialog otherwise; the dialog contents are filled later in
     * onCustimizeViewEvent.
     */
    public final void showVerificationDialog() {
        ((IQuickPaySendTransactionContractor) getActivity()).resetSchedule();
        // The payee id is set before buildTransaction so it reaches the recipient.
        if (verifyResponse.getRecipient() != null) {
            universalPayeeId = verifyResponse.getRecipient().getUniversalPayeeId();
        }

        QuickPayTransaction previousTransaction = transaction;
        transaction = buildTransaction();
        if (verifyResponse.getRecipient() != null) {
            transaction.setRecipient(verifyResponse.getRecipient());
        }
        transaction.setFormId(verifyResponse.getFormId());
        transaction.setSmsReason(verifyResponse.getSmsReason());
        transaction.setSmsEligible(verifyResponse.isSmsEligible());
        // Amount and dates are replaced by the values the server returned.
        transaction.setAmount(verifyResponse.getAmount());
        transaction.setInvoiceId(previousTransaction.getInvoiceId());

        // The outbound send date wins; without it the inbound due date is used.
        if (verifyResponse.getOutboundSendOnDate() != null) {
            transaction.setSentOn(verifyResponse.getOutboundSendOnDate());
        } else
            transaction.setSentOn(verifyResponse.getInboundDueDate());

        // Memo priority: plain memo, then inbound memo, then outbound memo; when all are blank the
        // built message stays.
        if (StringUtil.isNotBlank(verifyResponse.getMemo())) {
            transaction.setMessage(verifyResponse.getMemo());
        } else if (StringUtil.isNotBlank(verifyResponse.getInboundMemo())) {
            transaction.setMessage(verifyResponse.getInboundMemo());
        } else if (StringUtil.isNotBlank(verifyResponse.getOutboundMemo())) {
            transaction.setMessage(verifyResponse.getOutboundMemo());
        }

        transaction.setRepeating(verifyResponse.isRepeatingPayment());
        if (verifyResponse.isRepeatingPayment()) {

            transaction.setFrequencyLabel(verifyResponse.getFrequencyLabel());
            transaction.setPayOnDescription(verifyResponse.getPayOnDescription());
            transaction.setDuration(verifyResponse.getDuration());

        }

        // Editing confirms against the token of the reference response.
        if(isEditing){
            transaction.setToken(String.valueOf(referenceResponse.getToken()));
        }

        String lineItem1;

        if (isRequestMode())
            lineItem1 = getString(R.string.qp_request_money_verification_line1);
        else
            lineItem1 = getString(R.string.qp_send_money_verification_line1);

        String requestType = null;

        new Dollar(transaction.getAmount()).formattedWithCurrencySymbol(false);
        transaction.getRecipient().getNicknameOrName();
         transaction.getEmailValue();
        System.getProperty("line.separator");
        System.getProperty("line.separator");
        getString(R.string.qp_send_money_verification_line2);

        if (isRequestMode())
            requestType = getString(R.string.quick_pay_request_money);
        else
            requestType = getString(R.string.quick_pay_send_money);
        // Repeating payments need the list layout that shows frequency and duration rows.
        if (verifyResponse.isRepeatingPayment()){
            ChaseDialogFragment.show(QuickPayDialogUtil.verificationDialog(), getActivity());
        }
        else{
            ChaseDialogFragment.show(QuickPayDialogUtil.singleVerificationDialog(isRequestMode()), getActivity());
        }
    }

    public final void showCutOffFootnote()
    {
        // Posts the footnote only once; after cutOffText is filled later calls do nothing.
        if (StringUtil.isBlank(cutOffText)) {
            boolean cutOff = referenceResponse != null && StringUtil.isNotBlank(referenceResponse.getCutOff());
            if (cutOff) {
                cutOffText = referenceResponse.getCutOff();
                ((IQuickPaySendTransactionContractor) getActivity()).updateScheduleSummary(getString(R.string.footnote_handle), cutOffText);
            }
        }
    }

    /**
     * Requires a verify response. One error dialog is shown per message.
     */
    public final void showErrorMessages() {
        // Every message uses the id dialogError, which EventListener does not handle, so
        // dismissing has no follow-up.
        for (IServiceError error : verifyResponse.getErrorMessages()) {
            ChaseDialogFragment.show(QuickPayDialogUtil.okDialog("dialogError", error.getMessage()), getActivity());
        }
    }


    /**
     * Receives bus events from every dialog and dispatches by dialog id string; ids not matched
     * here are ignored.
     */
    private class EventListener {

        @Subscribe
        public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
            String dialogId = event.dialogId;
            // Looks the recipient up again by email; the lookup task later re-verifies and stores
            // a new verifyResponse.
            if (dialogId.contentEquals("DuplicateDialogId")) {
                verifyResponse.getRecipient().getEmail();
                loadRecipientByEmail();
                verifyResponse = null;
            } else if (dialogId.contentEquals("dialogDuplicateTransaction")) {
                showVerificationDialog();
            } else if (dialogId.contentEquals("dialogDuplicateRecipient")) {
                ((EditText) rootView.findViewById(R.id.nickname)).setVisibility(View.VISIBLE);
            } else if (dialogId.contentEquals("QuickPaySendMoneyCancelDialog")) {
                ((IQuickPaySendTransactionContractor) getActivity()).refreshScheduleView();
            } else if (dialogId.contentEquals("QPSendRequestSingleVerificationDialog")) {
                // Confirming the single verification submits the transaction built in
                // showVerificationDialog.
                executeTask(SubmitQuickPaySendTransactionConfirmTask.class, new QuickPayTransaction[]{transaction});
            }
        }

        @Subscribe
        public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
            String dialogId = event.dialogId;
            // Backing out of the cancel dialog discards the verify result.
            if (dialogId.contentEquals("QuickPaySendMoneyCancelDialog")) {
                event.dialog.dismiss();
                verifyResponse = null;
            }
        }

        @Subscribe
        public void onNeutralButtonClick(AlertDialogNeutralEvent event) {
            String dialogId = event.dialogId;
            // The neutral choice adopts the existing payee's id and verifies again;
            // buildTransaction then attaches that id to the recipient.
            if (dialogId.contentEquals("dialogDuplicateRecipient")) {
                if (verifyResponse.getRecipient() != null) {
                    universalPayeeId = verifyResponse.getRecipient().getUniversalPayeeId();
                }
                executeTask(SubmitQuickPaySendTransactionVerify.class);
            }
        }

        @Subscribe
        public void onCancelDialog(DialogCancelEvent event) {
            String dialogId = event.dialogId;
            // Cancelling the duplicate transaction dialog discards the verify result.
            if (dialogId.contentEquals("dialogDuplicateTransaction")) {
                verifyResponse = null;
            }
        }

        @Subscribe
        public void onCustimizeViewEvent(CustomizeViewEvent event) {
            String dialogId = event.dialogId;
            if (dialogId.contentEquals("QuickPayVerificationDialog")) {
                View dialogView = event.view;
                ((TextView) dialogView.findViewById(R.id.disclaimer_text)).setText(verifyResponse.getFeeDisclaimer());

                ArrayList<QPVerificationDetail> listItems = new ArrayList<>();

                if (StringUtil.isNotBlank(transaction.getRecipient().getName())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "To";
                    item.value = transaction.getRecipient().getName();
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getAccountName())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Pay from";
                    item.value = transaction.getAccountNameValue();
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getAmount())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Amount";
                    item.value = new Dollar(transaction.getAmount()).formatted();
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getMessage())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Message";
                    item.value = transaction.getMessage();
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getSentOn())) {

                    boolean isRepeating = transaction.isRepeating();
                    // Date label: a request uses due date, editing a repeating send uses next
                    // notification, a new repeating send uses first notification, and any other
                    // send uses send on.
                    String sendOnDescription = transaction.isRequest() ? getActivity().getString(R.string.due_date) : getActivity().getString(R.string.send_on);

                    if (!transaction.isRequest()) {
                        if (transaction.isEditing() && isRepeating)
                            sendOnDescription = getActivity().getString(R.string.qp_next_notification);
                        else if (!transaction.isEditing() && isRepeating)
                            sendOnDescription = getActivity().getString(R.string.first_notification);
                    }

                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = sendOnDescription;
                    item.value = StringUtil.toLongDisplayDate(transaction.getSentOnValue());
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getFrequency())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Frequency";
                    item.value = transaction.getFrequency();
                    listItems.add(item);
                }
                if (StringUtil.isNotBlank(transaction.getPayOnDescription())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Send notification";
                    item.value = transaction.getPayOnDescription();
                    listItems.add(item);
                }

                if (StringUtil.isNotBlank(transaction.getDuration())) {
                    QPVerificationDetail item = new QPVerificationDetail();
                    item.label = "Duration";
                    item.value = transaction.getDuration();
                    listItems.add(item);
                }

                ((ListView) dialogView.findViewById(R.id.listView)).setAdapter(new QuickPayVerificationDialogAdapter(getActivity(), R.layout.qp_list_item, listItems));
            } else if (dialogId.contentEquals("QPSendRequestSingleVerificationDialog")) {
                View dialogView = event.view;
                ((TextView) dialogView.findViewById(R.id.disclaimer_text)).setText(verifyResponse.getFeeDisclaimer());
                // The single dialog's text formats the amount, recipient name and contact into the
                // mode's format string, which must take three arguments.
                String message = null;
                if (isRequestMode())
                    message = String.format(getString(R.string.qp_request_money_verification_line1), new Dollar(transaction.getAmount()), transaction.getRecipient().getName(), transaction.getPreferredNotificationValue());
                else
                    message = String.format(getString(R.string.qp_send_money_verification_line1), new Dollar(transaction.getAmount()), transaction.getRecipient().getName(), transaction.getPreferredNotificationValue());

                ((TextView) dialogView.findViewById(R.id.verify_Message)).setText(message);
            }
        }
    }

    /**
     * Needs a recipient with an email; the task replaces the recipient with the matching saved one
     * and verifies again.
     */
    protected final void loadRecipientByEmail() {
        executeTask(LoadSingleRecipientByEmailTask.class, new String[]{recipient.getEmail()});
    }

    /**
     * Verifies the built transaction on a background thread, then routes the result through
     * handleVerifyResponse on delivery.
     */
    public static class SubmitQuickPaySendTransactionVerify extends PleaseWaitFragmentTask {

        // Set when a warning is to be passed over so the duplicate checks still run.
        protected boolean ignoreWarning;
        /**
         * The transaction service is created lazily in the shared registry and reused afterwards.
         */
        @Override
        protected final Serializable runInBackground(Object[] params) {
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
            }
            return registry.quickPayTransactionService.verifySendTransaction(((QuickPaySendRequestBaseFragment) fragment).buildTransaction());
        }

        @Override
        protected void deliverResult(Object response) {
            QuickPaySendTransactionVerifyResponse verifyResponse = (QuickPaySendTransactionVerifyResponse) response;
            handleVerifyResponse(verifyResponse);
        }


        /**
         * Stores the response first because the dialog handlers read it; errors stop the flow
         * unless ignoreWarning is set, otherwise duplicates are checked before the verification
         * dialog.
         */
        protected void handleVerifyResponse(QuickPaySendTransactionVerifyResponse verifyResponse) {
            ((QuickPaySendRequestBaseFragment) fragment).verifyResponse = verifyResponse;
            // A nickname match is checked before a warning, and a warning before the specific
            // error code that goes to the activity.
            if (verifyResponse.hasErrors()) {
                if (verifyResponse.isNickNameMatched()) {
                    UiHelper.showSimpleDialog(fragment.getActivity(), StringUtil.getFormattedString(fragment.getActivity(), R.string.qp_recipient_nickname_exists, verifyResponse.getRecipient().getName(), verifyResponse.getRecipient().getEmail()));
                } else if (verifyResponse.isWarning()) {
                    handleWarning(verifyResponse);
                } else if (verifyResponse.hasErrorCode("52540")) {
                    ((IQuickPaySendTransactionContractor) fragment.getActivity()).showServiceError(verifyResponse.getErrorWithCode("52540"));
                } else
                    UiHelper.showErrorListDialog(fragment.getActivity(), verifyResponse.getErrorMessages());
                // Only the subclass's handleWarning sets ignoreWarning, so other errors still end
                // here.
                if(!ignoreWarning)
                return;
            }

            // A duplicate transaction takes precedence over a duplicate recipient message.
            if (verifyResponse.getIsDuplicate()) {
                ChaseDialogFragment.show(QuickPayDialogUtil.duplicateTransactionDialog(verifyResponse.getDuplicateMessage()), fragment.getActivity());
            } else if (StringUtil.isNotBlank(verifyResponse.getDuplicateRecipientFoundMsg())) {
                ChaseDialogFragment.show(QuickPayDialogUtil.duplicateRecipientDialog(verifyResponse.getDuplicateRecipientFoundTitle(), verifyResponse.getDuplicateRecipientFoundMsg()), fragment.getActivity());
            } else {
                ((QuickPaySendRequestBaseFragment) fragment).showVerificationDialog();
            }
        }

        /**
         * The base handling shows the warning messages and then stops.
         */
        public void handleWarning(QuickPaySendTransactionVerifyResponse response) {
            if (response.isWarning()) {
                ((QuickPaySendRequestBaseFragment) fragment).showErrorMessages();
            }
        }
    }

    /**
     * Used after the recipient is re-loaded by email: warnings are passed over so the duplicate
     * checks and verification dialog still run.
     */
    public static class SubmitQPSendTransactionVerifyWithoutDuplicateWarning extends SubmitQuickPaySendTransactionVerify {

        @Override
        protected final void deliverResult(Object response) {
            QuickPaySendTransactionVerifyResponse verifyResponse = (QuickPaySendTransactionVerifyResponse) response;
            ((QuickPaySendRequestBaseFragment) fragment).verifyResponse = verifyResponse;
            super.handleVerifyResponse(verifyResponse);
        }

        @Override
        public final void handleWarning(QuickPaySendTransactionVerifyResponse verifyResponse) {
            // Runs inside handleVerifyResponse before ignoreWarning is tested, so the flag takes
            // effect in the same call.
            ignoreWarning = true;
        }

        @Override
        protected final void handleVerifyResponse(QuickPaySendTransactionVerifyResponse verifyResponse) {
            ((QuickPaySendRequestBaseFragment) fragment).verifyResponse = verifyResponse;
            super.handleVerifyResponse(verifyResponse);
        }
    }

    /**
     * Confirms the transaction; two specific error codes go to the activity's service error view,
     * other errors to a list dialog, and success opens the schedule activity.
     */
    public static class SubmitQuickPaySendTransactionConfirmTask extends QuickPayTodoReferenceUpdatingFragmentTask {

        /**
         * Set in performRequest so deliverResult can forward the confirmed transaction.
         */
        private QuickPayTransaction transaction;

        @Override
        protected final void deliverResult(Object response) {
            QuickPaySendTransactionConfirmResponse confirmResponse = (QuickPaySendTransactionConfirmResponse) response;
            QuickPaySendRequestBaseFragment fragment = (QuickPaySendRequestBaseFragment) this.fragment;


            if (confirmResponse.hasErrors()) {
                if (confirmResponse.hasErrorCode("52242")) {
                    ((IQuickPaySendTransactionContractor) fragment.getActivity()).showServiceError(confirmResponse.getErrorWithCode("52242"));
                } else if (confirmResponse.hasErrorCode("52540")) {
                    ((IQuickPaySendTransactionContractor) fragment.getActivity()).showServiceError(confirmResponse.getErrorWithCode("52540"));
                } else
                    UiHelper.showErrorListDialog(fragment.getActivity(), confirmResponse.getErrorMessages());
                return;
            }

            // The schedule activity gets the confirm response, the transaction and flags
            // describing how it was made.
            Intent detailsIntent = new Intent(fragment.getActivity(), ((IQuickPaySendTransactionContractor) fragment.getActivity()).getScheduleActivityClass());
            detailsIntent.putExtra("quickPayConfirm", confirmResponse);
            detailsIntent.putExtra("sendTransaction", transaction);
            detailsIntent.putExtra("fromSendRequestMoney", true);
            if(fragment.sendRequestTransaction)
                detailsIntent.putExtra("quick_pay_send_request_transaction",true);
            // A transaction id means an existing payment was changed.
            if (transaction.getTransactionId() != null){
                detailsIntent.putExtra("qp_edit_payment",true);
            }
            if(fragment.isEditing) {
                detailsIntent.putExtra("is_editing", true);
            }
            // The one-payment flag is set for an edited single payment and for a new non-repeating
            // payment; a new repeating payment and a series edit omit it.
            if(fragment.isEditing && fragment.editOnePayment) {
                detailsIntent.putExtra("qp_edit_one_payment", true);
            }
            else if (!fragment.isEditing && !confirmResponse.isRepeatingPayment()){
                detailsIntent.putExtra("qp_edit_one_payment", true);
            }
            fragment.startActivity(detailsIntent);

        }

        /**
         * Takes the transaction from the first array element and keeps it for deliverResult.
         */
        @Override
        protected final JPResponse performRequest(Object[] params) {
            QuickPayTransaction transaction = ((QuickPayTransaction[]) params)[0];
            this.transaction = transaction;
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
            }
            return registry.quickPayTransactionService.confirmSendTransaction(transaction);
        }

    }

    /**
     * Editing sends the transaction_id extra as token and, for a whole series, the recurrence_id
     * extra as memo; otherwise a transaction id becomes contactId for invoice requests and
     * recipientId for other transactions.
     */
    protected final QuickPayReferenceRequest buildReferenceRequest() {
        QuickPayReferenceRequest referenceRequest = new QuickPayReferenceRequest();
        String tokenValue = null;
        if (getActivity().getIntent().hasExtra("transaction_id")) {
            tokenValue = getActivity().getIntent().getStringExtra("transaction_id");
        }
        if (getActivity().getIntent().getBooleanExtra("is_editing", false)) {
            String memoValue = null;
            if (getActivity().getIntent().hasExtra("recurrence_id")) {
                memoValue = getActivity().getIntent().getStringExtra("recurrence_id");
            }
            referenceRequest.token = tokenValue;
            if (!editOnePayment) {
                referenceRequest.memo = memoValue;
            }
        } else if (StringUtil.isNotBlank(transaction.getTransactionId())) {
            if (transaction.isInvoiceRequest())
                referenceRequest.contactId = transaction.getTransactionId();
            else
                referenceRequest.recipientId = transaction.getTransactionId();
        }
        return referenceRequest;

    }

    /**
     * Loads every saved recipient, picks one by id, and opens the next activity with the match,
     * which may be null, plus the built transaction.
     */
    public static class LoadSingleRecipientTask extends PleaseWaitFragmentTask {

        protected String recipientKey;

        @Override
        protected final Serializable runInBackground(Object[] recipientKeys) {
            // The key is kept for findRecipientById, which runs later in deliverResult.
            recipientKey = ((String[]) recipientKeys)[0];
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayManageRecipientService == null) {
                registry.quickPayManageRecipientService = new QuickPayManageRecipientService(application, application1);
            }
            return registry.quickPayManageRecipientService.getRecipientList();
        }

        @Override
        protected void deliverResult(final Object response) {
            QuickPayRecipientListResponse recipients = (QuickPayRecipientListResponse) response;
            launchRecipientScreen(recipients);
        }

        protected void launchRecipientScreen(final QuickPayRecipientListResponse response) {
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
            } else {
                Intent intent = new Intent(fragment.getActivity(), ((IQuickPaySendTransactionContractor) fragment.getActivity()).getNextActivityClass());
                intent.putExtra("recipient", findRecipientById(response));
                intent.putExtra("saved_recipient", ((QuickPaySendRequestBaseFragment) fragment).recipient);
                intent.putExtra("quick_pay_transaction", ((QuickPaySendRequestBaseFragment) fragment).buildTransaction());
                intent.putExtra("isRequestForMoney", ((QuickPaySendRequestBaseFragment) fragment).isRequestMode());
                ((QuickPaySendRequestBaseFragment) fragment).startActivity(intent);

            }

        }

        /**
         * Case-insensitive id match; a null key compares as empty, and no match yields null.
         */
        protected QuickPayRecipient findRecipientById(final QuickPayRecipientListResponse response) {
            for (QuickPayRecipient recipient : response.getRecipients()) {
                if (Strings.nullToEmpty(recipientKey).equalsIgnoreCase(recipient.getId())) {
                    return recipient;
                }
            }
            return null;
        }
    }

    /**
     * Matches by any of a recipient's emails, then stores the match, possibly null, and
     * re-verifies without warnings instead of opening a screen.
     */
    public static class LoadSingleRecipientByEmailTask extends LoadSingleRecipientTask {
        @Override
        protected final void deliverResult(Object response) {
            QuickPayRecipientListResponse recipients = (QuickPayRecipientListResponse) response;
            launchRecipientScreen(recipients);
        }

        @Override
        protected final QuickPayRecipient findRecipientById(final QuickPayRecipientListResponse response) {
            for (QuickPayRecipient recipient : response.getRecipients()) {
                boolean isRecipient = false;
                List<Email> emails = recipient.getEmails();
                for (Email recipientEmail : emails) {
                    if (Strings.nullToEmpty(recipientKey).equalsIgnoreCase(recipientEmail.getEmail())) {
                        isRecipient = true;
                        break;
                    }
                }
                if (isRecipient) {
                    return recipient;
                }
            }
            return null;
        }

        @Override
        protected final void launchRecipientScreen(final QuickPayRecipientListResponse response) {
            // Errors show a list dialog and leave the recipient and verify state unchanged.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
            } else {
                (((QuickPaySendRequestBaseFragment) fragment)).recipient = findRecipientById(response);
                (((QuickPaySendRequestBaseFragment) fragment)).executeTask(SubmitQPSendTransactionVerifyWithoutDuplicateWarning.class);
            }
        }
    }

    /**
     * Loads reference data, first refreshing the recipient list when editing or a recipient is
     * known.
     */
    public static class LoadReferenceDetails extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object[] params) {
            QuickPayReferenceRequest[] quickPayReferenceRequestsArray = (QuickPayReferenceRequest[]) params;
            // The fetch uses the transaction's editing flag, while the recipient-list condition
            // uses the fragment's flag.
            boolean isEditing = ((QuickPaySendRequestBaseFragment) fragment).transaction.isEditing();

            // When editing or when a recipient is already set, load the recipient list first
            if (((QuickPaySendRequestBaseFragment) fragment).isEditing || ((QuickPaySendRequestBaseFragment) fragment).recipient != null) {
                JPServiceRegistry registry = CoreUtil.getServiceRegistry();
                BaseApplication application = BaseApplication.getInstance();
                BaseApplication application1 = BaseApplication.getInstance();
                if (registry.quickPayManageRecipientService == null) {
                    registry.quickPayManageRecipientService = new QuickPayManageRecipientService(application, application1);
                }
                QuickPayRecipientListResponse recipientListResponse = registry.quickPayManageRecipientService.getRecipientList();
                if (!recipientListResponse.hasErrors()) {

                    ((QuickPaySendRequestBaseFragment) fragment).recipientListResponse = recipientListResponse;

                    List<QuickPayRecipient> recipients = recipientListResponse.getRecipients();
                    // A single saved recipient is selected automatically; list errors are ignored
                    // and the fetch still runs.
                    if (recipients.size() == 1) {
                        ((QuickPaySendRequestBaseFragment) fragment).recipient = recipients.get(0);
                    }

                }
            }

            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            BaseApplication application = BaseApplication.getInstance();
            BaseApplication application1 = BaseApplication.getInstance();
            if (registry.quickPayTransactionService == null) {
                registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
            }
            return registry.quickPayTransactionService.fetchReference(isEditing, quickPayReferenceRequestsArray);
        }

        @Override
        protected final void deliverResult(Object response) {
            QuickPayReferenceResponse referenceResponse = (QuickPayReferenceResponse) response;
            super.deliverResult(referenceResponse);
            // The fields are stored before bindReferenceDetails and showCutOffFootnote because
            // both read them.
            if (referenceResponse.hasErrors()) {
                ((QuickPaySendRequestBaseFragment) fragment).hasLoadError = true;
                UiHelper.showErrorListDialog(fragment.getActivity(), referenceResponse.getErrors());
                return;
            }
            ((QuickPaySendRequestBaseFragment) fragment).referenceResponse = referenceResponse;
            ((QuickPaySendRequestBaseFragment) fragment).referenceResponse.parseDetails();
            ((QuickPaySendRequestBaseFragment) fragment).availableDates = referenceResponse.getDefaultAvailableDates();
            ((QuickPaySendRequestBaseFragment) fragment).earliestDueDate = referenceResponse.getEarliestDueDate();
            ((QuickPaySendRequestBaseFragment) fragment).bindReferenceDetails();
            ((QuickPaySendRequestBaseFragment) fragment).showCutOffFootnote();
        }
    };

    /**
     * Runs both checks so schedule and amount errors appear together; either failure makes the
     * result false.
     */
    public boolean validateInput() {
        super.hideKeyboard();
        boolean isValid = true;

        isValid = ((IQuickPaySendTransactionContractor) getActivity()).validateScheduleRow(recurringDetailGroup);

        AmountView amount= (AmountView) rootView.findViewById(R.id.amount);
        if(!amount.isValidAmount()){
            QuickPayUiUtil.showAmountError(amount, "Enter valid amount");
            isValid = false;
        }
        return isValid;
    }

    /**
     * The task expects an array of requests, so the single request is wrapped.
     */
    protected void loadReferenceDetails(QuickPayReferenceRequest quickpayReferenceRequest) {
        executeTask(LoadReferenceDetails.class, new QuickPayReferenceRequest[]{quickpayReferenceRequest});
    }

    /**
     * Keeps an existing list; when it is null referenceResponse must already be loaded.
     */
    public final void ensureAvailableDates() {
        availableDates = availableDates == null ? referenceResponse.getDefaultAvailableDates() : availableDates;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without intent extras every field keeps its default and onCreateView creates an empty
        // transaction.
        super.onCreate(savedInstanceState);

        if (getActivity().getIntent().getExtras() != null) {
            transaction = (QuickPayTransaction) getActivity().getIntent().getExtras().getSerializable("quick_pay_transaction");
            recipient = (QuickPayRecipient) getActivity().getIntent().getExtras().getSerializable("recipient");
            preferredNotificationValue = getActivity().getIntent().getExtras().getString("preferred_notification_value");
            sendRequestTransaction = getActivity().getIntent().getExtras().getBoolean("quick_pay_send_request_transaction", false);
            isEditing = getActivity().getIntent().getBooleanExtra("is_editing", false);
            editOnePayment = getActivity().getIntent().getBooleanExtra("qp_edit_one_payment", false);
            preferredNotificationValue = getActivity().getIntent().getStringExtra("preferred_notification_value");
            // A blank preferred contact falls back to the transaction's value.
            if (StringUtil.isBlank(preferredNotificationValue) && transaction != null) {
                preferredNotificationValue = transaction.getPreferredNotificationValue();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering here pairs with the register in onCreateView.
        super.onDestroyView();
        BusProvider.getBus().unregister(eventListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent requestData) {
        if (resultCode == Activity.RESULT_OK) {

            if (requestData.hasExtra("quick_pay_transaction")) {
                transaction = (QuickPayTransaction) requestData.getSerializableExtra("quick_pay_transaction");
                recipient = transaction.getRecipient();
            } else {
                referenceResponse = (QuickPayReferenceResponse) requestData.getSerializableExtra("qp_pay_edit_reference_details");
                recipient = referenceResponse.getQuickPayPayee().convertToQuickPayRecipient();
                transaction.setRecipient(recipient);
            }
            recipientListResponse = null;
            preferredNotificationValue = requestData.getStringExtra("preferred_notification_value");
            updateRecipientViews();
        }

    }

    @Override
    public void onPause() {
        super.onPause();

        // Save transaction.
        AmountView amountView = (AmountView) rootView.findViewById(R.id.amount);
        this.transaction.setAmount(new Dollar(amountView.getText().toString()).toPlainStringWithTwoDecimals());

        savedAmountError = ((TextView) rootView.findViewById(R.id.amount_error_text)).getText().toString();
    }

}
