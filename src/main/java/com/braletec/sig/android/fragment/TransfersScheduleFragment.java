/*
 * Runs the screen that schedules a transfer. The screen takes a TransferTransaction from the
 * fragment arguments and shows its accounts, an amount field, a memo, a due date and cut-off and
 * disclaimer texts. onCreate starts an options task, and its callback sets the default and
 * earliest due date and the cut-off message. The verify button builds a new transaction from the
 * form and runs a verification task, whose callback shows a warning, error or confirmation dialog.
 * Positive dialog clicks come back through an event-bus listener that lives from onCreateView to
 * onDestroyView. Confirming submits verifiedTransaction, and the hosting activity, cast to
 * ScheduleTransferListener, gets the result or the cancel.
 */
package com.braletec.sig.android.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.text.Editable;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.quickpay.dialog.QuickPayCalendarDialogFragment;
import com.braletec.sig.android.activity.task.RetrieveTransferAccountOptionsTask;
import com.braletec.sig.android.activity.task.TransfersAccountVerificationTask;
import com.braletec.sig.android.activity.task.TransfersSubmitAccountTransferTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.domain.TransferPayment;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.transfer.TransferEditReferenceResponse;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.braletec.sig.android.uicore.event.CustomizeViewEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.task.AsyncTaskCallback;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JPDateUtils;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Subclasses can change the flow through the protected fields and the overridable verifyTransfer,
 * submitTransfer and prepareAccountSelection; the rest of the steps are final.
 */
@ScreenDetail(values = {"transfer/payment/add/enter"})
public class TransfersScheduleFragment extends JPFragment {

    protected ArrayList<Account> accounts;
    // Read only in buildTransaction: when it is set and reports repeating, the recurring pay-on,
    // duration and frequency fields are copied into the verified transaction.
    protected TransferEditReferenceResponse editReference;
    // Parsed by toCalendar as yyyyMMdd and used as the calendar minimum; while it is null the
    // minimum falls back to the next business day after the cut-off hour.
    protected String earliestDueDate;
    protected View fromAccountView;
    protected EditText memoField;
    // Source of the account ids, masks, names and nicknames copied into every verify request;
    // onPause writes the typed amount back into it so the amount survives a view rebuild.
    protected TransferTransaction transaction;
    // Built from the latest verify response, and the only object submitTransfer sends; a fatal
    // verify error leaves the previous value in place.
    protected TransferTransaction verifiedTransaction;
    protected View rootView;
    private View toAccountView;

    // cutOffMessage followed by a blank line and the fixed non-cut-off note; it is shown both in
    // cutOffView and in the cut-off dialog.
    private String cutOffDisplayText;
    private String cutOffMessage;
    private String disclaimerText;
    // Error text captured in onPause and put back in onCreateView, because opening account
    // selection destroys the view while this instance stays alive.
    private String savedErrorMessage;
    // Due date in the string form produced by StringUtil.toDateString; it is parsed back with
    // StringUtil.parseDate for the request and the label.
    public String dueDate;
    protected TextView cutOffView;
    protected TextView disclaimerView;
    private EventListener busListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new listener is registered for every created view and unregistered in onDestroyView,
        // so returning from the back stack does not leave two registrations on the bus.
        busListener = new EventListener();
        BusProvider.getBus().register(busListener);

        rootView = inflater.inflate(R.layout.transfers_schedule_fragment, container, false);
        // Cleared on each view creation; onCreateView then fills it again only if a cut-off
        // message has already arrived.
        cutOffDisplayText = null;

        rootView.findViewById(R.id.transfers_schedule_icon).setOnClickListener(dateClickListener);
        rootView.findViewById(R.id.date_selection_text).setOnClickListener(dateClickListener);
        rootView.findViewById(R.id.btn_transfers_schedule_submit).setOnClickListener(verifyClickListener);
        rootView.findViewById(R.id.btn_transfers_schedule_cancel).setOnClickListener(cancelClickListener);
        disclaimerView = (TextView) rootView.findViewById(R.id.schedule_disclaimer);

        // Restores only the visibility saved by onSaveInstanceState; the error text itself comes
        // from savedErrorMessage below.
        if (savedInstanceState != null && savedInstanceState.getBoolean("amount_error_visibility")) {
            rootView.findViewById(R.id.error_amount).setVisibility(View.VISIBLE);
        }
        memoField = (EditText) rootView.findViewById(R.id.memo_text);
        cutOffView = (TextView) rootView.findViewById(R.id.transfer_cutoff_message);

        AmountView amountView = (AmountView) rootView.findViewById(R.id.amount_text);
        // The watcher enables or disables the submit button on every edit of the amount.
        amountView.externalWatcher = amountWatcher;
        amountView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent keyEvent) {
                // On Next, a blank amount or one that is not above zero shows the empty-amount
                // error, and a positive amount clears it. Returning false leaves the action
                // unconsumed, so the default focus move still happens.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (StringUtil.isBlank(amountView.getText().toString())) {
                        showAmountError(getString(R.string.amount_error_empty));
                    } else if (new Dollar(amountView.getText().toString()).getAmount().floatValue() > 0.0) {
                        ((TextView) rootView.findViewById(R.id.error_amount)).setText(null);
                        rootView.findViewById(R.id.error_amount).setVisibility(View.GONE);
                    } else {
                        showAmountError(getString(R.string.amount_error_empty));
                    }
                }
                return false;
            }
        });

        // Both account rows replace this screen with an account selection fragment.
        rootView.findViewById(R.id.from_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                showFromAccountSelection();
            }
        });
        rootView.findViewById(R.id.to_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                showToAccountSelection();
            }
        });

        // Binding the account rows and the disclaimer requires the transaction, so these steps run
        // only when the arguments carry one.
        if (getArguments() != null && getArguments().getSerializable("TransferTransaction") != null) {
            transaction = (TransferTransaction) getArguments().getSerializable("TransferTransaction");
            bindAccounts();
            loadDisclaimerText();
            // cutOffDisplayText was cleared above, so this rebuilds the display text from the
            // stored cutOffMessage rather than from a previous view, once one has been received.
            if (cutOffMessage != null) {
                showCutOffMessage(cutOffDisplayText);
            }
        }

        // A non-blank error kept from onPause is shown again after returning from account
        // selection.
        if (StringUtil.isNotBlank(savedErrorMessage)) {
            ((TextView) rootView.findViewById(R.id.error_amount)).setText(savedErrorMessage);
            rootView.findViewById(R.id.error_amount).setVisibility(View.VISIBLE);
        }

        disclaimerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(TransfersDialogUtil.disclaimerMessageDialog(disclaimerText), getActivity());
            }
        });

        cutOffView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseDialogFragment.show(TransfersDialogUtil.cutOffTimeDialog(cutOffDisplayText), getActivity());
            }
        });
        // With null, a due date already chosen is kept; on first creation a default is computed
        // from the cut-off calendar.
        setDueDate(null);

        // Prefills the amount that onPause stored, formatted with two decimals, when it parses as
        // valid.
        if (transaction != null && transaction.getAmount() != null && transaction.getAmount().isValid()) {
            ((AmountView) rootView.findViewById(R.id.amount_text)).setText(transaction.getAmount().toPlainStringWithTwoDecimals());
        }
        View returnView = rootView;
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewTree(returnView);
        return returnView;
    }

    // An external from-account uses the disclaimer text carried on the transaction; any other
    // account uses the default string resource.
    public final void loadDisclaimerText() {
        if (transaction.getFromAccount().isExternal()) {
            disclaimerText = transaction.getDisclaimerText();
        } else {
            disclaimerText = this.getResources().getString(R.string.schedule_disclaimer_default);
        }
    }

    // A non-null message replaces the stored one; null rebuilds the display from the stored
    // message. For a message M, the label reads M, a blank line, then the non-cut-off note.
    public final void showCutOffMessage(String message) {
        if (message != null) {
            this.cutOffMessage = message;
            cutOffDisplayText = cutOffMessage + "\n\n" + getString(R.string.schedule_disclaimer_non_cutOff);
        } else {
            // Falls back to the last stored cut-off message
            cutOffDisplayText = cutOffMessage + "\n\n" + getString(R.string.schedule_disclaimer_non_cutOff);
        }
        cutOffView.setText(cutOffDisplayText);
    }


    // Runs before onCreateView and starts the options lookup once per fragment instance, passing
    // the from and to account ids; the result arrives in optionsCallback.
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null && getArguments().getSerializable("TransferTransaction") != null) {
            transaction = (TransferTransaction) getArguments().getSerializable("TransferTransaction");
            executeTask(RetrieveTransferAccountOptionsTask.class, optionsCallback, new String[]{transaction.getFromAccountId(), transaction.getToAccountId()});
        }
    }

    // Both rows use the same inner layout ids, so only the label of the to row is changed to tell
    // them apart.
    protected final void bindAccounts() {
        fromAccountView = rootView.findViewById(R.id.from_account_layout);
        bindAccountView(fromAccountView, transaction.getFromAccount());
        toAccountView = rootView.findViewById(R.id.to_account_layout);
        ((TextView) toAccountView.findViewById(R.id.label)).setText(getString(R.string.to_account_label));
        bindAccountView(toAccountView, transaction.getToAccount());
    }

    // The content description prefixes the error string so accessibility services announce it as
    // an error.
    protected final void showAmountError(String message) {
        TextView errorText = (TextView) rootView.findViewById(R.id.error_amount);
        errorText.setText(message);
        errorText.setContentDescription(getString(R.string.error) + message);
        errorText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saves only whether the amount error is visible; onCreateView reads this same key back.
        savedInstanceState.putBoolean("amount_error_visibility", rootView.findViewById(R.id.error_amount).getVisibility() == View.VISIBLE);
    }

    // Shows the account name and its mask in parentheses; a mask of 1234 renders as " (1234)".
    private static void bindAccountView(View view, Account account) {
        ((TextView) view.findViewById(R.id.from_account_name_text)).setText(account.getName());
        ((TextView) view.findViewById(R.id.from_account_number_text)).setText(String.format(" (%s)", account.getMask()));
    }

    // Turns a verify response into the transaction that will be submitted. It keeps the response
    // form id and both accounts with their ids, and adds recurring details only when editReference
    // is repeating. The frequency label fills both the frequency and its label.
    protected final TransferTransaction buildTransaction(TransferVerifyResponse response) {
        TransferPayment payment = response.getPayment();
        TransferTransaction transfer = new TransferTransaction();
        transfer.setFormId(response.getFormId());
        transfer.setStatus(payment.getStatus());
        transfer.setAmount(new Dollar(payment.getAmount()));
        transfer.setDeliverByDate(payment.getDueDate());
        transfer.setMemo(payment.getMemo());
        transfer.setFromAccountId(payment.getFundingAccount().getId());
        transfer.setFromAccount(payment.getFundingAccount());
        transfer.setToAccountId(payment.getToAccount().getId());
        transfer.setToAccount(payment.getToAccount());
        transfer.setCutOffMessage(response.getCutOffMessage());
        if (editReference != null && editReference.isRepeating()) {
            transfer.setPayOn(payment.getPayOnDescription());
            transfer.setDuration(payment.getDuration());
            transfer.setFrequency(payment.getFrequencyLabel());
            transfer.setFrequencyLabel(payment.getFrequencyLabel());
        }
        return transfer;
    }

    protected final AmountView getAmountView() {
        return (AmountView) rootView.findViewById(R.id.amount_text);
    }

    // An explicit date always wins. A null date computes a default only when none exists yet.
    // Either way the label is refreshed from the resulting dueDate.
    protected final void setDueDate(String nextDate) {
        if (nextDate == null && dueDate == null) {
            dueDate = StringUtil.toDateString(new Date(getCutOffCalendar().getTimeInMillis()));
        } else if (nextDate != null) {
            dueDate = nextDate;
        }
        updateDateLabel(dueDate);
    }

    protected final void updateDateLabel(String ciDate) {
        TextView dateLabel = (TextView) rootView.findViewById(R.id.date_selection_text);
        // A date on the current day shows the "today" string; any other date shows the slash
        // prefix string followed by the formatted date.
        if (JPDateUtils.isSameDayAsDate(StringUtil.parseDate(ciDate), Calendar.getInstance())) {
            dateLabel.setText(getString(R.string.today));
        } else {
            dateLabel.setText(String.format("%s %s", getString(R.string.with_slash), StringUtil.formatDisplayDate(ciDate)));
        }
    }

    // The cut-off hour comes from the environment key transfer_cutoff_hour; Integer.valueOf throws
    // NumberFormatException if the value is not an integer. The Time object only carries the hour
    // into getNextBusinessDay.
    static Calendar getCutOffCalendar() {
        Time time = new Time();
        time.hour = Integer.valueOf(ChaseApplication.getInstance().getEnvironmentValue("transfer_cutoff_hour"));
        return JPDateUtils.getNextBusinessDay(time.hour);
    }

    // Builds the result handed to the activity after submit. Unlike buildTransaction, it sets the
    // payment id and the frequency for every transfer, but sets no account ids; pay-on and
    // duration are added only when the transfer is not one-time.
    protected static TransferTransaction buildScheduledTransaction(TransferVerifyResponse response) {
        TransferPayment payment = response.getPayment();
        TransferTransaction transfer = new TransferTransaction();
        transfer.setTransactionId(payment.getPaymentId());
        transfer.setFormId(response.getFormId());
        transfer.setStatus(payment.getStatus());
        transfer.setAmount(new Dollar(payment.getAmount()));
        transfer.setDeliverByDate(payment.getDueDate());
        transfer.setMemo(payment.getMemo());
        transfer.setFromAccount(payment.getFundingAccount());
        transfer.setToAccount(payment.getToAccount());
        transfer.setFrequency(payment.getFrequencyLabel());
        if (!transfer.isOneTime()) {
            transfer.setPayOn(payment.getPayOnDescription());
            transfer.setDuration(payment.getDuration());
        }
        return transfer;
    }

    // The hook may supply its own arguments; the default bundle (from list, current from-account
    // id, editing) is added only when the hook left none.
    protected final void showFromAccountSelection() {
        TransfersAccountSelectionFragment fragment = new TransfersAccountSelectionFragment();
        prepareAccountSelection(fragment);
        if (fragment.getArguments() == null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isFromList", true);
            bundle.putString("selectedFromAccountId", transaction.getFromAccountId());
            bundle.putBoolean("isEditing", true);
            fragment.setArguments(bundle);
        }

        // From here on, transaction names this local FragmentTransaction, which shadows the field
        // of the same name.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Replacing the pane and adding to the back stack destroys this view; pressing back
        // rebuilds it through createView. Both hosts keep this fragment in fragment_container.
        transaction.replace(R.id.fragment_container, fragment, "TransfersAccountSelectionFragmentFrom");
        transaction.addToBackStack("TransfersAccountSelectionFragmentFrom");
        transaction.commit();
    }

    // Invoked from the confirmation dialog's positive button and sends the transaction built from
    // the last verify response.
    protected void submitTransfer() {
        executeTask(TransfersSubmitAccountTransferTask.class, submitCallback, new TransferTransaction[]{verifiedTransaction});
    }

    // Default does nothing, so showFromAccountSelection uses its own arguments.
    protected void prepareAccountSelection(TransfersAccountSelectionFragment fragment) {
    }

    // Builds the verify request from the current form: the amount text, the parsed dueDate, and
    // the memo, where a blank memo becomes an empty string. Account identifiers, masks and
    // nicknames come from the bound transaction. The response goes to verifyCallback.
    protected void verifyTransfer() {
        TransferTransaction transfer = new TransferTransaction();
        transfer.setAmount(new Dollar(((AmountView) rootView.findViewById(R.id.amount_text)).getText().toString()));
        transfer.setDeliverByDate(StringUtil.parseDate(dueDate));
        transfer.setMemo(StringUtil.isNotBlank(memoField.getText().toString()) ? memoField.getText().toString() : "");
        transfer.setFromAccountId(transaction.getFromAccountId());
        transfer.setFromAccountMask(transaction.getFromAccountMask());
        transfer.setToAccountId(transaction.getToAccountId());
        transfer.setToAccountMask(transaction.getToAccountMask());
        transfer.setToAccountNumber(transaction.getToAccountNumber());
        transfer.setToAccountNickname(transaction.getToAccountNickname());
        transfer.setFromAccountNickname(transaction.getFromAccountNickname());
        executeTask(TransfersAccountVerificationTask.class, verifyCallback, new TransferTransaction[]{transfer});
    }

    // Parses yyyyMMdd in the Eastern time zone. A null date gives the next business day after the
    // cut-off hour. A parse failure leaves the current time.
    static Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(JPDateUtils.getEasternTimeZone());
            if (date != null) {
                calendar.setTime(format.parse(date));
            } else {
                calendar = getCutOffCalendar();
            }
        } catch (ParseException e) {
        }
        return calendar;
    }

    // Limits the picker to dates from the earliest due date up to 365 days from now, labeled with
    // the current due date; the chosen date comes back as a CalendarSelectEvent.
    protected final void showCalendarDialog() {
        Calendar max = Calendar.getInstance();
        max.add(Calendar.DAY_OF_MONTH, 365);
        CalendarDialogBuilder builder = new CalendarDialogBuilder();
        builder.minDate = toCalendar(earliestDueDate);
        builder.maxDate = max;
        builder.minDateEnabled = true;
        builder.maxDateEnabled = true;
        builder.futureOnly = true;
        builder.label = StringUtil.formatDate(dueDate);
        QuickPayCalendarDialogFragment.showDialog(builder, getActivity());
    }

    protected final void showToAccountSelection() {
        Fragment fragment = new TransfersAccountSelectionFragment();
        // The from account is read from the field before the local FragmentTransaction below
        // shadows the name.
        Account account = transaction.getFromAccount();
        // Passes both the current to and from account ids with isFromList false, so the selection
        // screen knows it is choosing the destination.
        Bundle arguments = new Bundle();
        arguments.putString("selectedToAccountId", transaction.getToAccountId());
        arguments.putBoolean("isFromList", false);
        arguments.putString("selectedFromAccountId", account.getId());
        arguments.putBoolean("isEditing", true);
        fragment.setArguments(arguments);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment, "TransfersAccountSelectionFragmentTo");
        transaction.addToBackStack("TransfersAccountSelectionFragmentTo");
        transaction.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView; after this, dialog clicks no longer reach
        // this screen.
        BusProvider.getBus().unregister(busListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The view is about to be torn down when account selection replaces it, so the amount and
        // error text are copied into state that outlives it.
        AmountView amount = (AmountView) rootView.findViewById(R.id.amount_text);
        transaction.setAmount(new Dollar(amount.getText().toString()));
        savedErrorMessage = ((TextView) rootView.findViewById(R.id.error_amount)).getText().toString();
    }

    // Kept as a separate object so the bus registration can follow the view lifecycle rather than
    // the fragment's.
    private class EventListener {
        private TransfersScheduleFragment fragment = TransfersScheduleFragment.this;

        @Subscribe
        public void onDateSelect(CalendarSelectEvent event) {
            // Sets dueDate directly instead of through setDueDate, then refreshes the label.
            dueDate = StringUtil.toDateString(event.date);
            updateDateLabel(dueDate);
        }

        @Subscribe
        public void onCustomizeViewEvent(CustomizeViewEvent event) {
            if (event.tag.contentEquals("TransfersVerificationDialog")) {
                View dialogBody = event.view;
                String message = String.format(getString(R.string.verify_new_transfer_amount_label), new Dollar(((AmountView) rootView.findViewById(R.id.amount_text))
                        .getText().toString()).toString(), String.format("%s (%s)", transaction.getFromAccount().getName(), transaction.getFromAccount().getMask()), String.format("%s (%s)", transaction.getToAccount
                        ().getName(), transaction.getToAccount().getMask()), StringUtil.formatDisplayDate(dueDate));
                ((TextView) dialogBody.findViewById(R.id.dialog_body)).setText(message);
            }
        }

        @Subscribe
        public void onPositiveButtonClick(AlertDialogPositiveEvent positiveEvent) {
            // Dispatches on the dialog tag. The duplicate and warning dialogs lead to the
            // confirmation dialog, confirming submits, cancel hands off to the activity, and the
            // cut-off and disclaimer dialogs just close.
            String tag = positiveEvent.tag;
            if (tag.contentEquals("TransfersVerificationDialog")) {
                submitTransfer();
            } else if (tag.contentEquals("DuplicateDialogId")) {
                ChaseDialogFragment.show(TransfersDialogUtil.verificationDialog(), getActivity());
            } else if (tag.contentEquals("TransfersCancelDialog")) {
                ((ScheduleTransferListener) getActivity()).onCancel();
            } else if (tag.contentEquals("DialogCutOffTIme") || tag.contentEquals("DialogDisclaimerTextMessage")) {
                positiveEvent.dialog.dismiss();
            } else if (tag.contentEquals("dialogTransfersWarning")) {
                ChaseDialogFragment.show(TransfersDialogUtil.verificationDialog(), getActivity());
            }
        }

    }

    // Must be implemented by the hosting activity: the callbacks cast getActivity() to this type
    // to report a submit result with its warnings or a cancel.
    public interface ScheduleTransferListener {

        void onTransferResult(TransferTransaction transferTransaction, List<IServiceError> warnings);

        void onCancel();
    }

    // On errors, shows their messages in a list dialog. Otherwise the earliest due date becomes
    // both the selected date and the calendar minimum, and the cut-off message is stored and
    // displayed.
    private AsyncTaskCallback optionsCallback = new AsyncTaskCallback() {
        @Override
        public final void handleResult(JPResponse response) {
            TransferOptionsResponse optionsResponse = ((TransferOptionsResponse) response);
            if (optionsResponse.hasErrors()) {
                UiHelper.showErrorListDialog(getActivity(), optionsResponse.getErrorMessages());
            } else {
                setDueDate(optionsResponse.getEarliestDueDate());
                earliestDueDate = optionsResponse.getEarliestDueDate();
                cutOffMessage = optionsResponse.getCutOffMessage();
                showCutOffMessage(cutOffMessage);
            }
        }
    };

    private View.OnClickListener dateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            showCalendarDialog();
        }
    };

    private View.OnClickListener verifyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            TransfersScheduleFragment fragment = TransfersScheduleFragment.this;
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            hideKeyboard();
            getView().clearFocus();
            AmountView amountField = (AmountView) rootView.findViewById(R.id.amount_text);
            // An amount that parses to zero shows the error and skips verification; any other
            // value hides it and sends the verify request.
            if (new Dollar(amountField.getText().toString()).getAmount().floatValue() == 0.0F) {
                fragment.rootView.findViewById(R.id.error_amount).setVisibility(View.VISIBLE);
            } else {
                fragment.rootView.findViewById(R.id.error_amount).setVisibility(View.GONE);
                verifyTransfer();
            }
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(v);
            hideKeyboard();
            // Screens opened with isFromList true report the cancel to the activity; others close
            // the whole activity.
            if (getArguments() != null && getArguments().getBoolean("isFromList", false)) {
                ((ScheduleTransferListener) getActivity()).onCancel();
            } else {
                getActivity().finish();
            }
        }
    };

    private AsyncTaskCallback verifyCallback = new AsyncTaskCallback() {
        @Override
        public final void handleResult(JPResponse response) {
            TransferVerifyResponse res = ((TransferVerifyResponse) response);
            // Both info lines switch to the alert icon on every verify result, whatever its
            // outcome.
            disclaimerView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transfer_alert_icon, 0, 0, 0);
            cutOffView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.transfer_alert_icon, 0, 0, 0);
            if (res.hasErrors()) {
                //This section handles warnings and/or nonspecific errors.
                if (res.hasNonFatalErrors()) {
                    //This section handles duplicate transaction warnings.
                    if (res.hasErrorCode("50500")) {
                        // Duplicate warning 50500: the transaction is still built so it can be
                        // submitted, the warning's message is shown, and then that code is removed
                        // from the response.
                        verifiedTransaction = buildTransaction(res);
                        ChaseDialogFragment.show(TransfersDialogUtil.duplicateIdDialog(res.getErrorWithCode("50500").getMessage()), getActivity());
                        res.popErrorWithCode("50500");
                    } else {
                        //This section handles non-duplicate transaction warnings.
                        verifiedTransaction = buildTransaction(res);
                        // Any other non-fatal warning shows only the first error's message;
                        // positive leads on to the confirmation dialog.
                        ChaseDialogFragment.show(TransfersDialogUtil.transfersWarningDialog(res.getErrors().get(0).getMessage()), getActivity());
                    }
                } else {
                    // This section handles fatal errors
                    if (res.getErrors() != null & res.getErrors().size() > 0) {
                        // Fatal errors show the first message and leave verifiedTransaction as it
                        // was, so nothing new can be submitted.
                        ChaseDialogFragment.show(TransfersDialogUtil.transferErrorDialog(res.getErrors().get(0).getMessage()), getActivity());
                    }
                }
            } else {
                //This section is the default which matches up with no warnings or errors in the verify call.
                verifiedTransaction = buildTransaction(res);
                // A clean verify goes straight to the confirmation dialog, whose body
                // onCustomizeViewEvent fills.
                ChaseDialogFragment.show(TransfersDialogUtil.verificationDialog(), getActivity());
            }
        }
    };

    private AsyncTaskCallback submitCallback = new AsyncTaskCallback() {
        @Override
        public final void handleResult(JPResponse response) {
            TransferVerifyResponse res = (TransferVerifyResponse) response;
            // Only fatal errors stop the flow; otherwise the remaining errors reach the activity
            // as warnings alongside the scheduled transaction.
            if (res.hasFatalErrors()) {
                UiHelper.showErrorListDialog(getActivity(), res.getErrors());
            } else {
                ((ScheduleTransferListener) getActivity()).onTransferResult(buildScheduledTransaction(res), res.getErrors());
            }
        }
    };

    private AmountView.AmountViewTextWatcher amountWatcher = new AmountView.AmountViewTextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Strips the dollar sign before parsing: "$12.50" becomes 12.50, which enables submit
            // and clears the error. A blank or zero amount disables submit and shows the
            // empty-amount error.
            String amount = getAmountView().getText().toString().replace("$","");
            if (StringUtil.isNotBlank(amount) && new Dollar(amount).getAmount() != null &&
                    new Dollar(amount).getAmount().floatValue() > 0.0) {
                rootView.findViewById(R.id.btn_transfers_schedule_submit).setEnabled(true);
                ((TextView) rootView.findViewById(R.id.error_amount)).setText(null);
                rootView.findViewById(R.id.error_amount).setVisibility(View.GONE);
            } else {
                rootView.findViewById(R.id.btn_transfers_schedule_submit).setEnabled(false);
                showAmountError(getString(R.string.amount_error_empty));
            }
        }
    };

}
