package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Time;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.listeners.ShowDialogListener;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.TransferAccountOption;
import com.braletec.sig.android.domain.TransferOption;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.domain.TransferPayment;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferAddRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.AdapterGenerator;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JPDateUtils;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.TransferAccountOptionAdapter;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.AmountDetailRow;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.CalendarButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTextDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.braletec.sig.android.view.detail.SingleValueDetailRow;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * The nested static tasks and listeners hold a reference to this activity and read and write its
 * fields directly, such as payToAccountId, transferOptions, pendingExtras and fromSelectionId.
 * They therefore rely on onAuthenticatedCreate and the fetch task having set that state first.
 */
public class TransferStartActivity extends AbstractAddActivity {
    /**
     * Adapter over fromAccountOptions. On restore it is used to tell whether the saved from
     * position is the hint entry.
     */
    private TransferAccountOptionAdapter fromAdapter;
    /**
     * Replaced as a whole on each from selection with that option's to accounts. The to selection
     * listener and the continue handler both index it by to-spinner position.
     */
    List<TransferAccountOption> toAccountOptions;
    private TransferAccountOptionAdapter toAdapter;
    /**
     * Latest transaction, built either by the continue handler or from pendingExtras in
     * onPositiveButtonClick.
     */
    TransferTransaction transaction;
    /**
     * Server date string in the yyyyMMdd pattern read by parseEarliestDueDate. When it is
     * non-empty it replaces the cutoff-based next business day as the calendar minimum.
     */
    private String earliestDueDate;
    /**
     * Bundle filled by the duplicate-code branch of SubmitAccountVerificationTask and read in
     * onPositiveButtonClick. It is saved across recreation so the dialog answer still finds it.
     */
    private Bundle pendingExtras;
    /**
     * Text shown ahead of the standard message when the chosen from account is external.
     */
    private String externalMessage;
    /**
     * One entry per from account, in the same order as fromAccountOptions because
     * buildFromAccounts appends them in order. onFromAccountSelected uses the same position to
     * index both lists.
     */
    List<TransferOption> transferOptions;
    List<TransferAccountOption> fromAccountOptions;
    /**
     * Bundle keys shared by onSaveInstanceState and the restore path of onAuthenticatedCreate, so
     * each pair of lines must use the same constant.
     */
    private final String fromListKey = "fromList";
    private final String toListKey = "toList";
    private final String transferOptionsListKey = "transferOptionsList";
    private final String earliestDueDateKey = "earliestDueDate";
    private final String extraPayFromKey = "EXTRA_PAY_FROM";
    private final String extraPayToKey = "EXTRA_PAY_TO";
    private final String extraFromSelectionKey = "EXTRA_FROM_SELECTION_ID";
    private final String extraToSelectionKey = "EXTRA_TO_SELECTION_ID";
    private final String extraExternalMessageKey = "EXTRA_EXTERNAL_MESSAGE";
    /**
     * Sent as debitAccountId and creditAccountId when the options task runs with true.
     */
    private String payFromAccountId = null;
    private String payToAccountId = null;
    /**
     * -1 means nothing is chosen, which equals Spinner.INVALID_POSITION, so onFromAccountSelected
     * ignores it.
     */
    private int fromSelectionId = -1;
    private int toSelectionId = -1;
    private boolean useDefaultSelection = true;

    /**
     * Writes the chosen day into the DATE row as text. validateForm and the continue handler later
     * read that text back.
     */
    private final CalendarDialog.OnDateSelectListener dateSelectListener = new CalendarDialog.OnDateSelectListener() {
        @Override
        public final void onDateSelected(CalendarDialog calendarDialog, Date date) {
            ((ButtonDetailRow) getDetailRow("DATE")).setButtonText(StringUtil.formatDate(date));
        }
    };

    /**
     * Eligibility checks run first and return before any row exists, each leaving an error dialog
     * that finishes the screen. Rows are then built, and the method either starts the fetch on a
     * fresh start or rebuilds the spinners from the saved bundle with no network call.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);

        setTitle(R.string.title_transfer_start);

        // Run the transfer eligibility checks.
        ChaseApplication application = (ChaseApplication) getApplication();

        // A missing session is created here so the splash response and profile reads below have an
        // object to read from.
        if (application.session == null) {
            application.session = new Session();
        }

        SplashResponse splashResponse = application.session.splashResponse;

        // A missing splash response is replaced by a default one before the block check.
        if (splashResponse == null) {
            splashResponse = new SplashResponse();
        }

        if (splashResponse != null) {
            // When transfers are blocked, the server's message is tracked, shown in a dialog that
            // ends the activity, and the method stops before any row is built.
            if (splashResponse.isTransferBlocked()) {
                String errorMessage = splashResponse.getTransferMessage();
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackTextEvent(errorMessage);
                UiHelper.showErrorFinishActivityDialog(this, errorMessage);
                return;
            }
        }

        // A profile without this transfer feature enabled gets the generic start error, and the
        // screen ends.
        if (!application.session.profile.isZelleEnabled()) {
            UiHelper.showErrorFinishActivityResDialog(this, R.string.error_transfer_start);
            return;
        }

        final DetailView detailView = (DetailView) findViewById(R.id.detail_view_transfers_start);
        // Sized for exactly five rows: pay from, pay to, amount, date and memo. index is bumped
        // after each of the first four, and the memo takes the last slot without a bump.
        AbstractDetailRow[] allTransferDetailRows = new AbstractDetailRow[5];
        int index = 0;

        // add an empty spinner for input
        JPSpinnerDetailRow payFromRow = new JPSpinnerDetailRow(getString(R.string.label_pay_from));
        allTransferDetailRows[index++] = payFromRow.withId("PAY_FROM");

        JPSpinnerDetailRow payToRow = new JPSpinnerDetailRow(getString(R.string.account_selection_text));
        allTransferDetailRows[index++] = payToRow.withId("PAY_TO");

        // The amount starts as an empty Dollar, and the user fills it in.
        AmountDetailRow amountRow = new AmountDetailRow(getString(R.string.label_amount_2), new Dollar(""));
        amountRow = (AmountDetailRow) amountRow.withId("AMOUNT");
        amountRow = (AmountDetailRow) amountRow.withHint(getString(R.string.hint_amount_2));
        amountRow.textChangeMode = 12;
        allTransferDetailRows[index++] = amountRow;

        // The date text comes from a non-empty saved "deliverBy" value when there is one.
        // earliestDueDate has not been restored yet at this point, so otherwise the date comes
        // from getCutoffCalendar, formatted in the getEasternTimeZone zone.
        String deliverBy = savedInstanceState != null
                && StringUtil.isNotEmpty(savedInstanceState.getString("deliverBy"))
                ? savedInstanceState.getString("deliverBy")
                : StringUtil.formatDateInTimeZone(
                        (StringUtil.isNotEmpty(earliestDueDate) ? parseEarliestDueDate() : getCutoffCalendar())
                                .getTime(), JPDateUtils.getEasternTimeZone());
        ButtonDetailRow calendarButtonRow = (ButtonDetailRow) new CalendarButtonDetailRow(
                getString(R.string.transfer_date), deliverBy).withId("DATE");
        // Dialog id -2000 matches the case handled by onCreateDialog and onPrepareDialog.
        calendarButtonRow.clickListener = new ShowDialogListener(this, -2000);
        allTransferDetailRows[index++] = calendarButtonRow;

        EditTextDetailRow memoRow = new EditTextDetailRow(getString(R.string.memo));
        memoRow = (EditTextDetailRow) memoRow.withId("MEMO");
        memoRow = (EditTextDetailRow) memoRow.withHint(getString(R.string.hint_optional));
        // The memo is capped at 32 characters on one line, and the keyboard shows a Done action.
        memoRow.maxLength = 32;
        memoRow = memoRow.withImeOptions(EditorInfo.IME_ACTION_DONE);
        memoRow.singleLine = true;
        allTransferDetailRows[index] = memoRow;

        detailView.setRows(allTransferDetailRows);

        // The message row is added after the five input rows with empty text; updateMessage fills
        // it once a from position is known.
        SingleValueDetailRow messageRow = (SingleValueDetailRow) new SingleValueDetailRow("", customFontFactory, (byte) 0)
                .withId("MSG_1");
        messageRow.allowMultiLineText(true);

        detailView.addRows(new AbstractDetailRow[]{messageRow});

        // Fresh start: fetch all options with false, so no account ids go in the payload, and
        // return. The task's completion attaches the continue listener on this path.
        if (savedInstanceState == null) {
            executeTask(RetrieveTransferAccountOptionsTask.class, new Boolean[]{Boolean.valueOf(false)});
            return;
        }

        // Restore the to id and external message only when they were saved as non-empty.
        if (savedInstanceState.containsKey(extraPayToKey)) {
            payToAccountId = savedInstanceState.getString(extraPayToKey);
        }
        if (savedInstanceState.containsKey(extraExternalMessageKey)) {
            externalMessage = savedInstanceState.getString(extraExternalMessageKey);
        }
        pendingExtras = savedInstanceState.getBundle("pendingExtras");
        fromAccountOptions = (List<TransferAccountOption>) savedInstanceState.getSerializable(fromListKey);
        toAccountOptions = (List<TransferAccountOption>) savedInstanceState.getSerializable(toListKey);
        transferOptions = (ArrayList<TransferOption>) savedInstanceState.getSerializable(transferOptionsListKey);

        // The spinners are rebuilt only when both lists were saved. If either is missing, the
        // spinner rows are left without adapters here.
        if (fromAccountOptions != null && toAccountOptions != null) {

            JPSpinnerDetailRow fromRow = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");
            JPSpinnerDetailRow toRow = (JPSpinnerDetailRow) getDetailRow("PAY_TO");

            fromAdapter = AdapterGenerator
                    .createTransferAccountAdapter(getString(R.string.from_adapter), this, fromAccountOptions);
            fromRow.setAdapter(fromAdapter);

            fromSelectionId = savedInstanceState.getInt(extraFromSelectionKey);

            // A saved hint position means no from account was chosen. The from row is reset, and
            // the to row gets only a hint adapter since no to list applies.
            if (fromAdapter.isHintPosition(fromSelectionId)) {
                fromRow.resetSelection();
                toRow.setAdapter(AdapterGenerator.createHintAdapter(getString(R.string.to_adapter), toRow.context));

            } else {
                // A negative saved position selects getCount() instead of a real index.
                if (fromSelectionId < 0) {
                    fromRow.spinner.setSelection(fromRow.spinner.getCount());
                } else {
                    // Passing false selects the saved position without animating.
                    fromRow.spinner.setSelection(fromSelectionId, false);
                }

                toAdapter = AdapterGenerator.createTransferAccountAdapter(
                        getString(R.string.to_adapter), this, toAccountOptions);
                toRow.setAdapter(toAdapter);

                // The to position is restored only when a real from account was restored, since
                // only then does a to adapter over toAccountOptions exist.
                toSelectionId = savedInstanceState.getInt(extraToSelectionKey);

                if (toSelectionId < 0) {
                    toRow.spinner.setSelection(toRow.spinner.getCount());
                } else {
                    toRow.spinner.setSelection(toSelectionId, false);
                }
            }

            // The from listener is attached after the restored selection is applied.
            fromRow.setItemSelectedListener(new FromAccountSelectedListener(this));

            attachSpinnerListeners();
            // Refills the message row for the restored from position; out-of-range positions leave
            // it as is.
            updateMessage(fromSelectionId);

            earliestDueDate = savedInstanceState.getString(earliestDueDateKey);
        }

        // A saved from id means the user had picked a from account, so default selection is turned
        // off.
        if (savedInstanceState.containsKey(extraPayFromKey)) {
            payFromAccountId = savedInstanceState.getString(extraPayFromKey);
            useDefaultSelection = false;
        } else {
            useDefaultSelection = true;
        }

        // Restore path only; the fresh path attaches this when RetrieveTransferAccountOptionsTask
        // completes.
        attachContinueListener();
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
    }

    /**
     * Runs after populateFromAccounts, so fromAccountOptions exists. It finds the first option
     * whose id matches the selectedAccountId intent extra, selects it, records it in
     * fromSelectionId, and fills the amount from that account's nextPaymentAmount detail. For ids
     * A, B and C with B requested, position becomes 1. The fetch task then passes fromSelectionId
     * to onFromAccountSelected so the to list follows. With no match, position stays -1.
     */
    private void preselectAccountFromExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("selectedAccountId")) {
            String selectedAccountId = extras.getString("selectedAccountId");
            int position = -1;
            for (int i = 0; i < fromAccountOptions.size(); i++) {
                if (fromAccountOptions.get(i).getId().equals(selectedAccountId)) {
                    position = i;
                    break;
                }
            }
            JPSpinnerDetailRow fromRow = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");
            JPSpinnerDetailRow.getSpinner(fromRow).setSelection(position);
            fromSelectionId = position;
            ChaseApplication application = (ChaseApplication) getApplication();
            if (application.session == null) {
                application.session = new Session();
            }
            String nextPaymentAmount = (String) application.session.profile.getAccount(selectedAccountId).getDetailValues()
                    .get("nextPaymentAmount");
            ((AmountDetailRow) getDetailRow("AMOUNT")).setAmount(new Dollar(nextPaymentAmount));
        }
    }

    /**
     * Option lists are cast to Serializable for the bundle. Ids and the external message are
     * stored only when non-empty, and spinner positions only when the rows exist. The restore path
     * in onAuthenticatedCreate reads these same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable(fromListKey, (Serializable) fromAccountOptions);
        outState.putSerializable(toListKey, (Serializable) toAccountOptions);
        outState.putSerializable(transferOptionsListKey, (Serializable) transferOptions);
        outState.putString(earliestDueDateKey, earliestDueDate);

        if (StringUtil.isNotEmpty(payToAccountId)) {
            outState.putString(extraPayToKey, payToAccountId);
        }

        if (StringUtil.isNotEmpty(payFromAccountId)) {
            outState.putString(extraPayFromKey, payFromAccountId);
        }

        if (((JPSpinnerDetailRow) getDetailRow("PAY_FROM")) != null) {
            outState.putInt(extraFromSelectionKey,
                    ((JPSpinnerDetailRow) getDetailRow("PAY_FROM")).getSelectedPosition());
        }

        if (((JPSpinnerDetailRow) getDetailRow("PAY_TO")) != null) {
            outState.putInt(extraToSelectionKey,
                    ((JPSpinnerDetailRow) getDetailRow("PAY_TO")).getSelectedPosition());
        }

        if (StringUtil.isNotEmpty(externalMessage)) {
            outState.putString(extraExternalMessageKey, externalMessage);
        }

        if (pendingExtras != null) {
            outState.putBundle("pendingExtras", pendingExtras);
        }
    }

    /**
     * Both lists present but with a combined size of zero gives the start error and finishes; a
     * null list gives the second error. It is called right after populateFromAccounts, when
     * toAccountOptions is still a new empty list, so the sum is just the number of from options:
     * zero options means an error.
     */
    private void checkAccountsAvailable() {
        if (toAccountOptions != null && fromAccountOptions != null) {
            if (toAccountOptions.size() + fromAccountOptions.size() == 0) {
                UiHelper.showErrorFinishActivityResDialog(this, R.string.error_transfer_start);
                return;
            }
        } else {
            UiHelper.showErrorFinishActivityResDialog(this, R.string.error_transfer_start_2);
        }
    }

    /**
     * Called on the restore path and after every fetch completion, each time setting a new
     * listener on the button. A layout without the button is skipped.
     */
    private void attachContinueListener() {
        ContinueClickListener onClick = new ContinueClickListener(this);
        View continueButton = findViewById(R.id.btn_continue);
        if (continueButton != null) {
            continueButton.setOnClickListener(onClick);
        }
    }

    JPSpinnerDetailRow getPayFromRow() {
        return (JPSpinnerDetailRow) getDetailRow("PAY_FROM");
    }

    /**
     * Parses earliestDueDate as year, month and day in the getEasternTimeZone zone. If parsing
     * throws, the calendar keeps the current time from Calendar.getInstance.
     */
    private Calendar parseEarliestDueDate() {
        Calendar cal = Calendar.getInstance();

        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            dateFormat.setTimeZone(JPDateUtils.getEasternTimeZone());
            cal.setTime(dateFormat.parse(earliestDueDate));
        } catch (ParseException e) {
        }

        return cal;
    }

    /**
     * Reads transfer_cutoff_hour from the environment as an integer, which throws
     * NumberFormatException if it is not numeric, and asks JPDateUtils for the next business day
     * relative to that hour. The Time object only carries the hour.
     */
    private Calendar getCutoffCalendar() {
        Time now = new Time();
        ChaseApplication app = (ChaseApplication) getApplication();
        now.hour = Integer.valueOf(app.getEnvironmentValue("transfer_cutoff_hour"));
        return JPDateUtils.getNextBusinessDay(now.hour);
    }

    /**
     * Builds a Dollar straight from the amount view's raw text.
     */
    Dollar getEnteredAmount() {
        AmountView amountView = ((AmountDetailRow) getDetailRow("AMOUNT")).amountView;
        return new Dollar(amountView.getText().toString());
    }

    /**
     * Runs each time the calendar is shown. It refreshes the minimum date, because earliestDueDate
     * may have arrived after the dialog was first created, and preselects whatever date the DATE
     * row currently shows.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case -2000:
                CalendarDialog calendarDialog = (CalendarDialog) dialog;
                calendarDialog.minDate = StringUtil.isNotEmpty(earliestDueDate) ? parseEarliestDueDate()
                        : getCutoffCalendar();

                DetailView detailView = (DetailView) findViewById(R.id.detail_view_transfers_start);
                int dateIndex = detailView.indexOfRow("DATE");
                AbstractDetailRow dateRow = detailView.rows != null && dateIndex >= 0
                        ? detailView.getFlatRows()[dateIndex] : null;
                calendarDialog.setSelectedDate(StringUtil.parseDate(dateRow.getStringValue()));
        }
    }

    /**
     * Creates the calendar with the same minimum rule as onPrepareDialog and a maximum of today
     * plus 365 days. Any other id falls back to the superclass dialog.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        final Dialog dialog = super.onCreateDialog(id);
        Calendar cal;
        switch (id) {
        case -2000:
            cal = (StringUtil.isNotEmpty(earliestDueDate) ? parseEarliestDueDate() : getCutoffCalendar());
            Calendar maxCal = Calendar.getInstance();
            maxCal.add(Calendar.DAY_OF_MONTH, 365);

            final CalendarDialog calendarDialog = new CalendarDialog(this, dateSelectListener, true, true, cal, maxCal, true, null);

            DetailView detailView = (DetailView) findViewById(R.id.detail_view_transfers_start);
            int dateIndex = detailView.indexOfRow("DATE");
            AbstractDetailRow dateRow = detailView.rows != null && dateIndex >= 0
                    ? detailView.getFlatRows()[dateIndex] : null;
            Date convertedDate = StringUtil.parseDate(dateRow.getStringValue());

            return calendarDialog.setSelectedDate(convertedDate);
        }
        return dialog;
    }

    /**
     * Each of these four helpers indexes the option list by the spinner's selected position. The
     * list order must therefore match the spinner's item order, which holds because the adapters
     * are built from these same lists.
     */
    static String getSelectedOptionId(List<TransferAccountOption> options, JPSpinnerDetailRow.RowSpinnerAdapter adapter) {
        return options.get(adapter.getSelectedItemPosition()).getId();
    }

    static String getSelectedOptionMask(List<TransferAccountOption> options, JPSpinnerDetailRow.RowSpinnerAdapter adapter) {
        TransferAccountOption option = options.get(adapter.getSelectedItemPosition());
        ChaseApplication.getInstance();
        return option.getAccountNameNumberMask("PBD".equals("MOD"));
    }

    static String getSelectedOptionNumber(List<TransferAccountOption> options, JPSpinnerDetailRow.RowSpinnerAdapter adapter) {
        return options.get(adapter.getSelectedItemPosition()).getMaskInParenthesis().toString();
    }

    static String getSelectedOptionName(List<TransferAccountOption> options, JPSpinnerDetailRow.RowSpinnerAdapter adapter) {
        return options.get(adapter.getSelectedItemPosition()).getName();
    }

    /**
     * Every check runs, even after an earlier one fails, so each bad row gets resetRowStyle in one
     * pass. The to row also fails when toAccountOptions is empty. The result is false if any check
     * failed.
     */
    boolean validateForm() {
        boolean isValid = true;
        super.clearErrors((ViewGroup) findViewById(R.id.rootLayout));
        JPSpinnerDetailRow toRow = (JPSpinnerDetailRow) getDetailRow("PAY_TO");

        if (!((JPSpinnerDetailRow) getDetailRow("PAY_FROM")).hasValidSelection()) {
            DetailView dv = (DetailView) findViewById(R.id.detail_view_transfers_start);
            dv.resetRowStyle(dv.indexOfRow("PAY_FROM"));
            isValid = false;
        }

        if (!toRow.hasValidSelection() || toAccountOptions.size() <= 0) {
            DetailView dv = (DetailView) findViewById(R.id.detail_view_transfers_start);
            dv.resetRowStyle(dv.indexOfRow("PAY_TO"));
            isValid = false;
        }

        // The date is only checked for being non-empty; its range is limited by the calendar's
        // minimum and maximum.
        if (StringUtil.isEmpty(((ButtonDetailRow) getDetailRow("DATE")).getButtonText())) {
            DetailView dv = (DetailView) findViewById(R.id.detail_view_transfers_start);
            dv.resetRowStyle(dv.indexOfRow("DATE"));
            isValid = false;
        }

        if (!((AmountDetailRow) getDetailRow("AMOUNT")).isValid()) {
            DetailView dv = (DetailView) findViewById(R.id.detail_view_transfers_start);
            dv.resetRowStyle(dv.indexOfRow("AMOUNT"));
            isValid = false;
        }
        return isValid;
    }

    /**
     * Walks detailView.rows by index and matches it to the child view at the same index. A missing
     * child gets a throwaway TextView so clearing its label drawables needs no null check. Each
     * row is then reset, and the to row goes back to a hint adapter until a from account is picked
     * again.
     */
    @Override
    public final void resetForm() {
        super.clearErrors((ViewGroup) findViewById(R.id.rootLayout));
        DetailView detailView = (DetailView) findViewById(R.id.detail_view_transfers_start);
        for (int i = 0; i < detailView.rows.length; i++) {
            View child = detailView.getChildAt(i);
            TextView label = child != null ? (TextView) child.findViewById(R.id.label)
                    : new TextView(detailView.getContext());
            label.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            detailView.rows[i].reset();
        }
        JPSpinnerDetailRow toRow = (JPSpinnerDetailRow) getDetailRow("PAY_TO");
        toRow.setAdapter(AdapterGenerator.createHintAdapter(getString(R.string.to_adapter), toRow.context));
        useDefaultSelection = true;
    }

    /**
     * Stores the server's due date, which later sets the calendar minimum, and shows it on the
     * DATE button as display text.
     */
    private void updateEarliestDueDate(String dueDate) {
        DetailView detailView = (DetailView) findViewById(R.id.detail_view_transfers_start);
        int dateIndex = detailView.indexOfRow("DATE");
        ButtonDetailRow dateRow = (ButtonDetailRow) (detailView.rows != null && dateIndex >= 0
                ? detailView.getFlatRows()[dateIndex] : null);
        earliestDueDate = dueDate;
        dateRow.setButtonText(StringUtil.formatDisplayDate(earliestDueDate));
    }

    /**
     * Appends each option's from account in order, so index i of fromAccountOptions matches index
     * i of transferOptions. fromAccountOptions must already exist, which populateFromAccounts
     * ensures.
     */
    private void buildFromAccounts() {
        int optionLength = transferOptions.size();

        for (int index = 0; index < optionLength; index++) {
            fromAccountOptions.add(transferOptions.get(index).getFromAccount());
        }
    }

    /**
     * Both lists start empty here, and the to row shows only a hint until onFromAccountSelected
     * fills toAccountOptions.
     */
    private void populateFromAccounts() {
        fromAccountOptions = new ArrayList<>();
        toAccountOptions = new ArrayList<>();
        buildFromAccounts();
        JPSpinnerDetailRow fromRow = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");
        fromAdapter = AdapterGenerator.createTransferAccountAdapter(getString(R.string.from_adapter), this, fromAccountOptions);
        fromRow.setAdapter(fromAdapter);
        fromRow.setItemSelectedListener(new FromAccountSelectedListener(this));
        JPSpinnerDetailRow toRow = (JPSpinnerDetailRow) getDetailRow("PAY_TO");
        attachSpinnerListeners();
        toRow.setAdapter(AdapterGenerator.createHintAdapter(getString(R.string.to_adapter), toRow.context));
    }

    /**
     * The touch guard stops the to spinner until a from account is chosen. Selecting a to account
     * fetches options with true only when its id differs from payToAccountId. For to options X and
     * Y with X recorded, picking Y at position 1 stores Y and fetches the earliest due date for
     * that pair, while picking X again does nothing. Hint positions and a null toAdapter are
     * ignored.
     */
    private void attachSpinnerListeners() {
        JPSpinnerDetailRow toSpinner = (JPSpinnerDetailRow) getDetailRow("PAY_TO");

        final JPSpinnerDetailRow fromSpinner = (JPSpinnerDetailRow) getDetailRow("PAY_FROM");

        toSpinner.externalTouchListener = new ToSpinnerTouchGuard(this, fromSpinner);

        toSpinner.setItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                if (toAdapter != null) {
                    if (!toAdapter.isHintPosition(position)) {

                        // Skip the re-fetch when the selection has not changed
                        if (StringUtil.isEmpty(payToAccountId)
                                || !payToAccountId.equals(toAccountOptions.get(position).getId())) {
                            payToAccountId = toAccountOptions.get(position).getId();
                            executeTask(RetrieveTransferAccountOptionsTask.class, new Boolean[]{Boolean.valueOf(true)});
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });
    }

    /**
     * Positions at or beyond the list size and INVALID_POSITION are ignored, including the -1
     * passed after a fetch with nothing preselected. Otherwise the from id is recorded, the to id
     * is cleared so the next to pick always counts as a change and triggers a fetch, and the to
     * spinner gets the option's own to accounts, taken from transferOptions at the same index.
     */
    void onFromAccountSelected(int position) {
        if (position < fromAccountOptions.size() && position != Spinner.INVALID_POSITION) {
            payFromAccountId = fromAccountOptions.get(position).getId();
            payToAccountId = null;
            useDefaultSelection = false;

            toAccountOptions = transferOptions.get(position).getToAccounts();

            JPSpinnerDetailRow toSpinner = (JPSpinnerDetailRow) getDetailRow("PAY_TO");
            toAdapter = AdapterGenerator.createTransferAccountAdapter(getString(R.string.to_adapter),
                    this, toAccountOptions);
            toSpinner.setAdapter(toAdapter);
            updateMessage(position);

        }
    }

    JPSpinnerDetailRow getPayToRow() {
        return (JPSpinnerDetailRow) getDetailRow("PAY_TO");
    }

    /**
     * External accounts show externalMessage, a blank line, then the standard start text; other
     * accounts show only the standard text. A null list or an out-of-range position leaves the row
     * unchanged.
     */
    private void updateMessage(int position) {
        if (fromAccountOptions != null && position >= 0 && position < fromAccountOptions.size()) {
            if (fromAccountOptions.get(position).isExternal()) {
                ((SingleValueDetailRow) getDetailRow("MSG_1")).getValueTextView().setText(
                        externalMessage + "\n\n" + getString(R.string.transfer_start_text));
            } else {
                ((SingleValueDetailRow) getDetailRow("MSG_1")).getValueTextView().setText(
                        getString(R.string.transfer_start_text));
            }
        }
    }

    /**
     * Receives bus events. It acts only on the positive answer to the dialog with id
     * "DuplicateDialogId" and opens the verify screen with the extras stored in pendingExtras by
     * SubmitAccountVerificationTask. The accounts intent, with CLEAR_TOP, is passed to
     * startTransaction first, as on the normal success path.
     */
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
        if (event.dialogId.contentEquals("DuplicateDialogId")) {
            transaction = (TransferTransaction) pendingExtras.getSerializable("transaction_object");
            Intent accountsActivityIntent = new Intent(TransferStartActivity.this, AccountsActivity.class);
            accountsActivityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CustomerTransactionManager.startTransaction(accountsActivityIntent);
            Intent verifyIntent = new Intent(TransferStartActivity.this, TransferVerifyActivity.class);

            verifyIntent.putExtra("transaction_object",
                    pendingExtras.getSerializable("transaction_object"));
            verifyIntent.putExtra("queued_errors", pendingExtras.getSerializable("queued_errors"));
            verifyIntent.putExtra("INCLUDES_OPTIONAL_PRODUCT_FEE",
                    pendingExtras.getBoolean("INCLUDES_OPTIONAL_PRODUCT_FEE", false));

            startActivity(verifyIntent);

        }
    }

    /**
     * Its single Boolean parameter picks the mode. false loads every option and builds the from
     * list, while true sends the chosen account pair and only refreshes the earliest due date.
     */
    public static class RetrieveTransferAccountOptionsTask extends PleaseWaitTask {

        private boolean includeSelectedAccounts;

        @Override
        protected final Object runInBackground(Object... params) {
            // Kept in a field because onTaskComplete needs the same mode.
            includeSelectedAccounts = ((Boolean[]) params)[0];

            Hashtable<String, String> payLoad = new Hashtable<String, String>();

            if (includeSelectedAccounts) {
                payLoad.put("creditAccountId", ((TransferStartActivity) activity).payToAccountId);
                payLoad.put("debitAccountId", ((TransferStartActivity) activity).payFromAccountId);
            }

            ((TransferStartActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The service in the shared registry is created on first use and reused after that,
            // including by SubmitAccountVerificationTask.
            if (registry.transferAccountOptionsService == null) {
                registry.transferAccountOptionsService = new TransferAccountOptionsService(applicationContext, application);
            }

            return registry.transferAccountOptionsService.fetchOptions(payLoad);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            TransferOptionsResponse response = (TransferOptionsResponse) result;
            TransferStartActivity callingActivity = (TransferStartActivity) activity;

            // On service errors their messages are shown, neither mode's state is updated, and the
            // continue listener is still attached below.
            if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog(callingActivity, response.getErrorMessages());

            } else {

                if (!includeSelectedAccounts) {
                    List<TransferOption> options = response.getTransferAccountOptions();
                    // An empty or null list means no accounts. More than one option always counts
                    // as having accounts. With exactly one option, it counts only if that option
                    // has to accounts, so a single from account with nothing to send to ends the
                    // screen.
                    boolean hasAccountsForTransfer = options == null || options.size() == 0 ? false : options
                            .size() != 1 || options.get(0).hasToAccounts();
                    if (!hasAccountsForTransfer) {

                        String error = callingActivity.getString(R.string.error_transfer_start_2);
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackTextEvent(error);
                        UiHelper.showErrorFinishActivityDialog(callingActivity, error);
                        // Attached before returning, since this return skips the call at the end.
                        callingActivity.attachContinueListener();

                        return;
                    }
                }

                // The order matters. The options must be stored before populateFromAccounts builds
                // the from list. The availability check sees the new lists. Preselection sets
                // fromSelectionId, which onFromAccountSelected then uses to build the matching to
                // list.
                if (!includeSelectedAccounts) {
                    callingActivity.externalMessage = response.getExternalTransferMessage();
                    callingActivity.transferOptions = response.getTransferAccountOptions();
                    callingActivity.populateFromAccounts();
                    callingActivity.checkAccountsAvailable();
                    callingActivity.preselectAccountFromExtras();
                    callingActivity.onFromAccountSelected(callingActivity.fromSelectionId);
                } else { // update the date button with the earliest due date
                    // true mode: the reply only moves the DATE row to the server's earliest due
                    // date.
                    callingActivity.updateEarliestDueDate(response.getEarliestDueDate());
                }
            }
            // Runs after both modes, including when errors were shown.
            callingActivity.attachContinueListener();
        }
    }

    /**
     * Sends the form's transaction for verification, then routes the reply either to the duplicate
     * dialog, an error list, or the verify screen.
     */
    public static class SubmitAccountVerificationTask extends PleaseWaitTask {

        private TransferTransaction transaction;

        @Override
        protected final Object runInBackground(Object... params) {
            this.transaction = ((TransferTransaction[]) params)[0];
            TransferAddRequest transferAddRequest = new TransferAddRequest();
            transferAddRequest.formId = null;
            // The amount goes as a plain two-decimal string. Both account ids must parse as longs,
            // or Long.parseLong throws NumberFormatException.
            transferAddRequest.amount = transaction.getAmount().toPlainStringWithTwoDecimals();
            transferAddRequest.memo = transaction.getMemo();
            transferAddRequest.dueDate = transaction.getDeliverByDate();
            transferAddRequest.accountId = Long.parseLong(transaction.getFromAccountId());
            transferAddRequest.creditAccountId = Long.parseLong(transaction.getToAccountId());

            ((TransferStartActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.transferAccountOptionsService == null) {
                registry.transferAccountOptionsService = new TransferAccountOptionsService(applicationContext, application);
            }

            // The second argument, true, is passed as-is to addTransfer.
            return registry.transferAccountOptionsService.addTransfer(transferAddRequest, true);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            TransferVerifyResponse verifyResponse = (TransferVerifyResponse) result;

            // Error code 50500 takes the dialog path. Everything the verify screen will need is
            // saved in pendingExtras so onPositiveButtonClick can open it once the user accepts.
            // The code's message goes to duplicateIdDialog, and the code is then popped from the
            // response.
            if (verifyResponse.hasErrorCode("50500")) {
                Bundle args = new Bundle();
                args.putSerializable("transaction_object", buildTransaction(verifyResponse));
                args.putSerializable("queued_errors", (Serializable) verifyResponse.getErrorMessages());
                args.putString("message", verifyResponse.getErrorWithCode("50500").getMessage());
                args.putBoolean("INCLUDES_OPTIONAL_PRODUCT_FEE",
                        verifyResponse.getPayment().isIncludesOptionalProductFee());

                ((TransferStartActivity) activity).pendingExtras = args;
                ChaseDialogFragment.show(
                        TransfersDialogUtil.duplicateIdDialog(verifyResponse.getErrorWithCode("50500").getMessage()),
                        activity);

                verifyResponse.popErrorWithCode("50500");
            } else {
                // Fatal errors show a list dialog and stop without leaving this screen.
                if (verifyResponse.hasFatalErrors()) {
                    UiHelper.showErrorListDialog((TransferStartActivity) activity, verifyResponse.getErrors());
                    return;
                } else {

                    // The transaction sent on is rebuilt from the server's payment, not from the
                    // form, so the verify screen shows the values the server returned.
                    this.transaction = buildTransaction(verifyResponse);
                    Intent accountsActivityIntent = new Intent(((TransferStartActivity) activity).getApplicationContext(),
                            AccountsActivity.class);
                    accountsActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CustomerTransactionManager.startTransaction(accountsActivityIntent);
                    Intent verifyIntent = new Intent(((TransferStartActivity) activity).getBaseContext(),
                            TransferVerifyActivity.class);
                    verifyIntent.putExtra("transaction_object", this.transaction);
                    verifyIntent.putExtra("INCLUDES_OPTIONAL_PRODUCT_FEE",
                            verifyResponse.getPayment().isIncludesOptionalProductFee());

                    List<IServiceError> errors = verifyResponse.getErrors();

                    // Non-fatal errors travel to the verify screen as queued_errors only when the
                    // list exists.
                    if (errors != null) {
                        verifyIntent.putExtra("queued_errors", (Serializable) errors);
                    }
                    activity.startActivity(verifyIntent);
                }
            }
        }

        /**
         * Copies form id and cut-off message from the response, and status, amount, due date, memo
         * and both accounts from its payment. The duplicate branch and the success branch both use
         * it.
         */
        private static TransferTransaction buildTransaction(TransferVerifyResponse transferResponse) {
            TransferPayment payment = transferResponse.getPayment();
            TransferTransaction transaction = new TransferTransaction();
            transaction.setFormId(transferResponse.getFormId());
            transaction.setStatus(payment.getStatus());
            transaction.setAmount(new Dollar(payment.getAmount()));
            transaction.setDeliverByDate(payment.getDueDate());
            transaction.setMemo(payment.getMemo());
            transaction.setFromAccount(payment.getFundingAccount());
            transaction.setToAccount(payment.getToAccount());
            transaction.setCutOffMessage(transferResponse.getCutOffMessage());

            return transaction;
        }
    }

    /**
     * Runs validation first and submits nothing unless every row passes.
     */
    static class ContinueClickListener implements View.OnClickListener {
        private TransferStartActivity activity;
        ContinueClickListener(TransferStartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackViewClick(view);
            // do validations
            if (activity.validateForm()) {
                JPSpinnerDetailRow toRow = activity.getPayToRow();
                // Inner-class adapters are made from each row so the static helpers can read that
                // row's selected position.
                JPSpinnerDetailRow.RowSpinnerAdapter rowToadapter = toRow.new RowSpinnerAdapter();
                JPSpinnerDetailRow fromRow = activity.getPayFromRow();
                JPSpinnerDetailRow.RowSpinnerAdapter rowFromadapter = fromRow.new RowSpinnerAdapter();

                TransferTransaction transaction = new TransferTransaction();
                transaction.setAmount(activity.getEnteredAmount());

                transaction.setDeliverByDate(StringUtil.parseDate(((ButtonDetailRow) activity.getDetailRow("DATE"))
                        .getButtonText()));

                DetailView dv = (DetailView) activity.findViewById(R.id.detail_view_transfers_start);
                // An empty memo becomes the empty string.
                String memo = StringUtil.isNotEmpty(dv.getFlatRows()[dv.indexOfRow("MEMO")].getStringValue())
                        ? dv.getFlatRows()[dv.indexOfRow("MEMO")].getStringValue() : "";
                transaction.setMemo(memo);
                transaction.setFromAccountId(
                        TransferStartActivity.getSelectedOptionId(activity.fromAccountOptions, rowFromadapter));
                transaction.setFromAccountMask(
                        TransferStartActivity.getSelectedOptionMask(activity.fromAccountOptions, rowFromadapter));

                transaction.setToAccountId(
                        TransferStartActivity.getSelectedOptionId(activity.toAccountOptions, rowToadapter));

                transaction.setToAccountMask(
                        TransferStartActivity.getSelectedOptionMask(activity.toAccountOptions, rowToadapter));

                transaction.setToAccountNumber(
                        TransferStartActivity.getSelectedOptionNumber(activity.toAccountOptions, rowToadapter));

                transaction.setToAccountNickname(
                        TransferStartActivity.getSelectedOptionName(activity.toAccountOptions, rowToadapter));

                transaction.setFromAccountNickname(
                        TransferStartActivity.getSelectedOptionName(activity.fromAccountOptions, rowFromadapter));

                activity.transaction = transaction;
                TransferStartActivity.SubmitAccountVerificationTask submitAccountVerificationTask = activity.taskContext
                        .getTask(TransferStartActivity.SubmitAccountVerificationTask.class);
                // Skips execution while a submission from this task is still running, so repeated
                // taps do not send the transfer twice.
                if (submitAccountVerificationTask.getStatus() != AsyncTask.Status.RUNNING) {
                    submitAccountVerificationTask.execute(new TransferTransaction[]{activity.transaction});
                }
            }

        }
    }

    /**
     * Rebuilds the to list for the new from account. Below API 14, it re-enables the to spinner that
     * ToSpinnerTouchGuard disables.
     */
    static class FromAccountSelectedListener implements AdapterView.OnItemSelectedListener {
        private TransferStartActivity activity;
        FromAccountSelectedListener(TransferStartActivity activity) {
            this.activity = activity;
        }
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            // The to list is rebuilt before the older-API branch re-enables the to spinner.
            activity.onFromAccountSelected(position);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                JPSpinnerDetailRow toRow = activity.getPayToRow();
                JPSpinnerDetailRow.getSpinner(toRow).setEnabled(true);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Every touch is tracked. While the from row has no valid selection, the touch is consumed by
     * returning true, and a dialog asks for a from account first. Below API 14 the to spinner is
     * also disabled, and FromAccountSelectedListener turns it back on. Returning false lets the
     * spinner handle the touch normally.
     */
    public static class ToSpinnerTouchGuard implements View.OnTouchListener {
        private TransferStartActivity activity;
        private final JPSpinnerDetailRow fromRow;
        ToSpinnerTouchGuard(TransferStartActivity activity, JPSpinnerDetailRow row) {
            this.activity = activity;
            fromRow = row;
        }

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            BehaviorAnalyticsAspect.getInstance();
            BehaviorAnalyticsAspect.trackTouchEvent(view, motionEvent);
            if (!fromRow.hasValidSelection()) {
                ChaseDialogFragment.show(TransfersDialogUtil.beforeToAccountDialog(), activity);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    JPSpinnerDetailRow toRow = activity.getPayToRow();
                    JPSpinnerDetailRow.getSpinner(toRow).setEnabled(false);
                }
                return true;
            }
            return false;
        }
    }
}
