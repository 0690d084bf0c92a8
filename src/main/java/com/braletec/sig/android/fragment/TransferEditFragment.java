/*
 * Edits an existing transfer, either one occurrence or, for a repeating transfer opened as a
 * series, its whole schedule. onCreateView reads edit_single, paymentId and modelId from the host
 * activity's intent and, unless an edit reference is already held, runs
 * TransferEditReferenceDataTask, whose result fills the form through populateFromReference.
 * Submitting goes in two steps: verifyTransfer checks the form and runs
 * SubmitTransferVerificationTask, which stores verifiedTransaction from the service reply, and
 * submitTransfer then sends that transaction through SubmitAccountTransferEditTask. The nested
 * static tasks reach this fragment by casting their fragment field and share state with it through
 * fields such as editReference, scheduleRowGroup, availableDates and deliveryByDate, while
 * calendar taps and picks arrive as Otto events.
 */
package com.braletec.sig.android.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.TransferCompleteActivity;
import com.braletec.sig.android.activity.quickpay.dialog.QuickPayCalendarDialogFragment;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.fragment.dialogs.TransfersDialogUtil;
import com.braletec.sig.android.service.AvailableDatesResponse;
import com.braletec.sig.android.service.AvailableDatesService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferEditReferenceResponse;
import com.braletec.sig.android.service.transfer.TransferModifyRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.dialog.CalendarDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.CalendarEvent;
import com.braletec.sig.android.uicore.event.CalendarSelectEvent;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.fragment.WaitSpinnerFragmentTask;
import com.braletec.sig.android.uicore.model.TransactionScheduleDetailRowGroupDetail;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.EditTransactionScheduleDetailRowGroup;
import com.braletec.sig.android.view.detail.FrequencyDetailRow;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

/**
 * Implementing CanRetrieveAvailableDatesActivity exposes retrieveAvailableDates, which refetches
 * the selectable dates for the current schedule.
 */
public class TransferEditFragment extends TransfersScheduleFragment implements CanRetrieveAvailableDatesActivity {
    /**
     * Schedule container; assigned only when populateFromReference builds the schedule rows, so it
     * stays null for single edits.
     */
    private DetailView detailView = null;
    /**
     * Non-null only after a repeating transfer was loaded for series editing; verifyTransfer and
     * several task callbacks test it for null before touching the schedule.
     */
    private EditTransactionScheduleDetailRowGroup scheduleRowGroup;
    /**
     * editSingle comes from the edit_single intent extra; true edits one occurrence, false edits
     * the series.
     */
    private boolean initialized = false, editSingle;
    /**
     * Recurrence values taken from the service reply; populateFromReference refreshes them only
     * when called with remote data, so a reused reference keeps the values already held.
     */
    private String frequency = null, subFrequency1 = null, subFrequency2 = null;
    /**
     * Funding account for the edit; set from the service default or from a SELECTED_ACCOUNT
     * argument, and when it is null initTransaction shows a selection hint instead.
     */
    private Account fromAccount;
    private String paymentId;
    private String modelId;
    private String pendingAmount;
    /**
     * Service-format delivery date of the loaded transfer; the options and dates tasks copy it
     * back into editReference after they change the date row.
     */
    private String deliveryByDate = null;
    private String editCutOffMessage;
    /**
     * Service-format date strings; the first entry is the earliest selectable date and the last
     * sets the upper end of the calendar range.
     */
    private List<String> availableDates = null;
    private View editView;
    private TextView toAccountLabel;
    private TextView fromAccountLabel;

    /**
     * Builds the view from the superclass layout, then restores or loads the edit reference and
     * applies any account passed in the SELECTED_ACCOUNT argument. With a held reference the form
     * is refilled without remote data, so frequencies and due date are left as they were; with
     * none, the reference task is started.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every later view lookup goes through editView, so it is assigned first.
        editView = super.onCreateView(inflater, container, savedInstanceState);
        // The recurring-edit from-account row is always shown read only.
        styleReadOnlyFields(editView.findViewById(R.id.c_transfers_edit_rec_read_only_from_account));
        ((Button) editView.findViewById(R.id.btn_cancel)).setText(R.string.cancel_button_text);
        ((Button) editView.findViewById(R.id.submit_transfer_btn)).setText(R.string.submitTransfer_buttonLabel);
        toAccountLabel = (TextView) editView.findViewById(R.id.transfers_to_account_label);
        fromAccountLabel = (TextView) editView.findViewById(R.id.transfers_from_account_label);
        // Intent extras are read on every creation, so the host activity must supply them.
        editSingle = getActivity().getIntent().getExtras().getBoolean("edit_single");
        paymentId = getActivity().getIntent().getExtras().getString("paymentId");
        modelId = getActivity().getIntent().getExtras().getString("modelId");

        // A series edit restores the funding-account list saved under EXTRA_FROM_ACCOUNTS and also
        // makes the single-edit from-account row read only.
        if (!editSingle) {
            accounts = (ArrayList<Account>) BundleUtil.getValue(savedInstanceState, "EXTRA_FROM_ACCOUNTS");
            getActivity().setTitle(R.string.edit_recurring_transfers_dialog_title);
            styleReadOnlyFields(editView.findViewById(R.id.c_transfers_edit_read_only_from_account));
        } else {
            getActivity().setTitle(R.string.edit_single_transfer_title);
        }

        if (StringUtil.isNotNull(pendingAmount)) {
            pendingAmount = this.pendingAmount;
        }

        // A held reference that came back with errors is only reported again; it is not refetched
        // because the null test below then fails.
        if (editReference != null) {
            if (editReference.hasErrors()) {
                UiHelper.showServiceErrorsDialog(getActivity(), editReference.getErrors());
            } else {
                populateFromReference(editReference, false);
            }
        }
        if (editReference == null) {
            executeTask(TransferEditReferenceDataTask.class, new String[]{paymentId, modelId});
        }

        if (getArguments() != null) {
            // A selected account replaces the funding account on transaction, then disclaimer and
            // account rows are rebound and the options task refetches the earliest due date and
            // cut-off message for that account. The options task reads editReference, so this path
            // needs a reference already present.
            if (getArguments().getSerializable("SELECTED_ACCOUNT") != null) {
                Account selectedAccount = (Account) getArguments().getSerializable("SELECTED_ACCOUNT");
                fromAccount = selectedAccount;
                transaction.setFromAccount(selectedAccount);
                transaction.setFromAccountId(selectedAccount.getId());
                transaction.setFromAccountMask(selectedAccount.getMask());
                transaction.setFromAccountNickname(selectedAccount.getNickname());

                loadDisclaimerText();
                bindAccounts();
                executeTask(TransferEditOptionsTask.class);
            }
        }

        // Registers the view tree for behaviour analytics.
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewTree(editView);
        return editView;
    }

    /**
     * Greys out an account row: disables it, applies the read-only text style to name and mask,
     * and hides the disclosure indicator with INVISIBLE so the row keeps its layout width.
     */
    private void styleReadOnlyFields(View container) {
        container.setEnabled(false);
        ((TextView) container.findViewById(R.id.account_name)).setTextAppearance(this.getActivity(), R.style.transfers_read_only_field);
        ((TextView) container.findViewById(R.id.account_mask)).setTextAppearance(this.getActivity(), R.style.transfers_read_only_field);
        container.findViewById(R.id.account_disclosure_indicator).setVisibility(View.INVISIBLE);
    }

    /**
     * The task reads scheduleRowGroup, so this only makes sense once the schedule rows exist.
     */
    @Override
    public final void retrieveAvailableDates() {
        executeTask(TransferAvailableDatesTask.class);
    }

    /**
     * Linear search by id using equals; when nothing matches it falls back to the first account,
     * and it returns null only for an empty list. For example, with accounts A and B and id C, A
     * is returned; a null id also falls back to A.
     */
    protected static Account findAccountById(String id, List<Account> accounts) {
        for (Account a : accounts)
            if (a.getId()
                 .equals(id))
                return a;

        if (accounts.size() > 0)
            return accounts.get(0);

        return null;
    }

    /**
     * Fills the form from a reference reply; useRemoteData is true after a fresh fetch and false
     * when a held reference is reused. Transaction is rebuilt first, then disclaimer, accounts,
     * amount, memo and dates are bound, and the schedule rows are built only for a repeating
     * transfer edited as a series.
     */
    private void populateFromReference(TransferEditReferenceResponse response, boolean useRemoteData) {
        editReference = response;
        initTransaction();
        loadDisclaimerText();
        bindAccounts();
        // The amount is shown with two decimals via Dollar.
        getAmountView().setText((new Dollar(editReference.getAmount()
                                                         .getValue())).toPlainStringWithTwoDecimals());

        if (useRemoteData && editReference.getRecurrence() != null) {
            frequency = editReference.getRecurrence()
                                     .getFrequency();
            subFrequency1 = editReference.getRecurrence()
                                         .getSubFrequency1();
            subFrequency2 = editReference.getRecurrence()
                                         .getSubFrequency2();
        }

        // earliestDueDate, an inherited field, is seeded from the reference here and later
        // replaced by the options reply.
        deliveryByDate = editReference.getDeliveryByDate();
        earliestDueDate = editReference.getEarliestDeliveryDate();
        editCutOffMessage = editReference.getCutOffMessage();
        // A null or empty memo clears the field rather than leaving earlier text.
        memoField.setText(StringUtil.isNotNull(editReference.getMemo()) ? editReference.getMemo() : "");

        String dateLabel = StringUtil.toDisplayDate(deliveryByDate);
        // Both calendars start at the delivery date: earliestDate becomes the group's first
        // selectable date and endDate its selected date.
        Calendar earliestDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        earliestDate.setTime(StringUtil.parseDate(deliveryByDate));
        endDate.setTime(StringUtil.parseDate(deliveryByDate));

        // Series edits of a repeating transfer replace the plain date row with a schedule row
        // group; one-time transfers and single edits keep the plain row.
        if (editReference.isRepeating() && !editSingle) {
            TransactionScheduleDetailRowGroupDetail detail = new TransactionScheduleDetailRowGroupDetail();
            detail.callback = this;
            detail.recurrence = editReference.getRecurrence();
            detail.subFrequency1 = subFrequency1;
            detail.subFrequency2 = subFrequency2;
            detail.frequencyOptions = editReference.getFrequencyOptions();
            detail.subFrequencyOptions = editReference.getSubFrequencyOptions();
            detail.frequency = frequency;
            detail.displayDate = dateLabel;
            detail.startDate = deliveryByDate;
            detail.viewContainerResource = R.color.color_options_array_res_id;
            detail.payeeResId = R.layout.transfer_edit_item_5;
            detail.howManyResId = R.layout.transfer_edit_item_4;
            detail.endsResId = R.layout.transfer_edit_item_6;
            detail.quantityLabelResId = R.layout.transfer_edit_item;
            detail.endsLabelResId = R.layout.transfer_edit_item_2;
            detail.endDateLabelResId = R.layout.transfer_edit_item_3;
            detail.endDateValueResId = R.layout.transfer_edit_item_6;
            // Null when no dates are known yet; a later available-dates or options reply sets the
            // date value.
            String firstAvailableDate = availableDates != null && availableDates.size() > 0 ? StringUtil.toDisplayDate(availableDates.get(0)) : null;
            EditTransactionScheduleDetailRowGroup group = new EditTransactionScheduleDetailRowGroup(detail).setScheduleRowsVisible(true);
            group.calendarEnabled = true;
            group.firstDate = earliestDate;
            group.lastDate = null;
            group.selectedDate = endDate;
            group.dateList = availableDates;
            group.scheduleDateValue = firstAvailableDate;
            group.singleDateLabelId = R.string.date;
            group.getDateRow().setLabel(R.string.date);
            group.scheduleDateLabelId = R.string.first_payment;
            // The SCHEDULE_ROW id names the group inside detailView.
            scheduleRowGroup = (EditTransactionScheduleDetailRowGroup) group.withId("SCHEDULE_ROW");
            detailView = (DetailView) editView.findViewById(R.id.scheduleDetailView);
            detailView.setVisibility(View.VISIBLE);
            detailView.setRows(scheduleRowGroup);
            // The plain date layout is hidden because the group's own date row takes its place.
            editView.findViewById(R.id.transfer_date_layout)
                     .setVisibility(View.GONE);
        } else {
            // The due date is set only from fresh data, so a reused reference keeps whatever date
            // the user had picked.
            if (useRemoteData) {
                setDueDate(deliveryByDate);
            }
        }
        // The cut-off message is shown in both cases.
        showCutOffMessage(editCutOffMessage);
    }

    /**
     * Enabled, focusable and clickable change together so the disabled button neither takes focus
     * nor reacts to taps; the available-dates task calls this around its request.
     */
    public final void setSubmitDisabled(boolean disabled) {
        View submitButton = editView.findViewById(R.id.btn_transfers_schedule_submit);
        if (disabled) {
            submitButton.setEnabled(false);
            submitButton.setFocusable(false);
            submitButton.setClickable(false);
        } else {
            submitButton.setEnabled(true);
            submitButton.setFocusable(true);
            submitButton.setClickable(true);
        }
    }

    /**
     * Replaces transaction with a fresh object built from editReference, which must already be
     * set. Without a known funding account the from fields show the select-an-account hint with
     * empty id and mask; the to account always comes from the reference.
     */
    private void initTransaction() {
        transaction = new TransferTransaction();
        transaction.setDeliverByDate(editReference.getDeliveryByDate());
        transaction.setDisclaimerText(editReference.getExternalTransferMessage());
        if (fromAccount != null) {
            transaction.setFromAccount(fromAccount);
            transaction.setFromAccountId(fromAccount.getId());
            transaction.setFromAccountMask(fromAccount.getMask());
            transaction.setFromAccountNickname(fromAccount.getNickname());
        } else {
            transaction.setFromAccountNickname(getString(R.string.select_an_account_hint));
            transaction.setFromAccountMask("");
            transaction.setFromAccountId("");
        }

        Account toAccount = editReference.getToAccount();
        transaction.setToAccount(toAccount);
        transaction.setToAccountId(toAccount.getId());
        transaction.setToAccountMask(toAccount.getMask());
        transaction.setToAccountNickname(toAccount.getNickname());
    }

    /**
     * Checks all fields before deciding, so every invalid one is marked in a single pass, and only
     * a fully valid form starts SubmitTransferVerificationTask.
     */
    @Override
    protected final void verifyTransfer() {
        boolean isValid = true;
        super.clearErrors();

        // Required field validation
        if (!getAmountView().isValidAmount()) {
            isValid = false;
            ((TextView) editView.findViewById(R.id.pending_amount)).setText("Invalid Amount");
        }

        // A funding account is required only for a non-repeating transfer; repeating ones use the
        // default funding account.
        if (!editReference.isRepeating() && transaction.getFromAccount() == null) {
            isValid = false;
            ((TextView) fromAccountView.findViewById(R.id.account_name)).setError(null, getResources().getDrawable(R.drawable.icon_error));
        }

        if (scheduleRowGroup != null) {
            // validate runs in its own statement so the schedule rows are always checked and
            // marked, even when an earlier field already failed; placing it after isValid && would
            // skip it.
            boolean scheduleIsValid = scheduleRowGroup.validate(detailView);
            isValid = isValid && scheduleIsValid;

            // An empty schedule date fails even if the rows validated.
            if (StringUtil.isNull(scheduleRowGroup.getDate())) {
                detailView.clearRowDrawables(detailView.indexOfRow("DATE"));
                isValid = false;
            }
        }

        if (isValid) {
            executeTask(SubmitTransferVerificationTask.class);
        }
    }

    /**
     * Otto subscriber for calendar taps; only the calendarDialog tag is handled. For a reference
     * with a recurrence the dialog is limited to availableDates, which must be non-empty, with the
     * range running from the first date to one day past the last; otherwise only a minimum is set,
     * the due date when known or else the cut-off calendar.
     */
    @Subscribe
    public void onCalendarClick(CalendarEvent event) {
        if ("calendarDialog".contentEquals(event.tag)) {
            CalendarDialogBuilder builder;
            if (editReference.getRecurrence() != null) {
                String startDate = availableDates.get(0);

                Calendar min = Calendar.getInstance();
                min.setTime(StringUtil.parseDate(startDate));

                Calendar max = Calendar.getInstance();
                max.setTime(StringUtil.parseDate(availableDates.get(availableDates.size() - 1)));
                max.add(Calendar.DATE, 1);

                builder = new CalendarDialogBuilder();
                builder.minDate = StringUtil.isNotNull(dueDate) ? toCalendar(dueDate) : getCutOffCalendar();
                builder.options = availableDates;
                builder.minDate = min;
                builder.maxDate = max;
                // The dialog label shows the currently chosen schedule date.
                builder.label = scheduleRowGroup.getDate();
            } else {
                builder = new CalendarDialogBuilder();
                builder.minDate = StringUtil.isNotNull(dueDate) ? toCalendar(dueDate) : getCutOffCalendar();
            }
            QuickPayCalendarDialogFragment.showDialog(builder, getActivity());
        }
    }

    /**
     * Otto subscriber for a picked date. A single edit passes the service-format date to
     * updateDateLabel; a series edit puts the display form into the schedule's date row.
     */
    @Subscribe
    public void onDateSelect(CalendarSelectEvent event) {
        Date selectedDate = event.date;
        if (editSingle) {
            updateDateLabel(StringUtil.formatDate(selectedDate));
        } else {
            scheduleRowGroup.setDateValue(StringUtil.toDisplayDate(StringUtil.formatDate(selectedDate)));
        }
    }

    /**
     * verifiedTransaction is set by SubmitTransferVerificationTask when verification passes or
     * returns only non-fatal errors.
     */
    @Override
    protected final void submitTransfer() {
        executeTask(SubmitAccountTransferEditTask.class, new TransferTransaction[]{verifiedTransaction});
    }

    /**
     * Does nothing until the funding-account list is known. Otherwise passes the edit reference
     * and the current from and to ids, flagged as editing from a list, to the selection fragment.
     */
    @Override
    protected final void prepareAccountSelection(TransfersAccountSelectionFragment fragment) {
        if (accounts == null) {
            return;
        }
        Bundle sendBundle = new Bundle();
        sendBundle.putSerializable("editResponse", editReference);
        sendBundle.putString("selectedFromAccountId", transaction.getFromAccountId());
        sendBundle.putString("selectedToAccountId", transaction.getToAccountId());
        sendBundle.putBoolean("isFromList", true);
        sendBundle.putBoolean("isEditing", true);
        fragment.setArguments(sendBundle);
    }

    /**
     * Fetches the transfer dates allowed for the recurrence currently set in the schedule rows and
     * the destination account. Like the other tasks, it creates the service on the shared registry
     * only when absent, so later tasks reuse the same instance.
     */
    public static class TransferAvailableDatesTask extends WaitSpinnerFragmentTask {
        @Override
        protected final Serializable runInBackground(Object... params) {
            Recurrence recurrence = ((TransferEditFragment) fragment).scheduleRowGroup.getRecurrence();
            String accountId = ((TransferEditFragment) fragment).editReference.getToAccount()
                                                                              .getId();
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.availableDatesService == null) {
                serviceRegistry.availableDatesService = new AvailableDatesService(context, application);
            }
            return serviceRegistry.availableDatesService.fetchTransferAvailableDates(recurrence, accountId);
        }

        @Override
        protected final void deliverResult(Object result) {
            // On errors the dialog is shown and the old dates are kept. Otherwise the list is
            // stored, the schedule date row shows its first entry, which requires a non-empty
            // list, and editReference's delivery date is reset to deliveryByDate.
            AvailableDatesResponse availableDatesResponse = (AvailableDatesResponse) result;
            if (availableDatesResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), availableDatesResponse.getErrors());
                return;
            }
            ((TransferEditFragment) fragment).availableDates = availableDatesResponse.getAvailableDates();
            if (((TransferEditFragment) fragment).scheduleRowGroup != null) {
                ((TransferEditFragment) fragment).scheduleRowGroup.setDateValue(
                        StringUtil.toDisplayDate(availableDatesResponse.getAvailableDates()
                                                                                .get(0)));
            }
            ((TransferEditFragment) fragment).editReference.setDeliveryByDate(((TransferEditFragment) fragment).deliveryByDate);
        }

        /**
         * The date row shows progress and submit is disabled while the request runs; both are
         * restored once it finishes.
         */
        @Override
        public final void onTaskStarted() {
            ((TransferEditFragment) fragment).scheduleRowGroup.getDateRow()
                                                              .showProgress(true);
            ((TransferEditFragment) fragment).setSubmitDisabled(true);
        }

        @Override
        public final void onTaskFinished() {
            ((TransferEditFragment) fragment).scheduleRowGroup.getDateRow()
                                                              .showProgress(false);
            ((TransferEditFragment) fragment).setSubmitDisabled(false);
        }
    }

    /**
     * Loads the edit reference for paymentId and modelId, read from the fragment fields; an absent
     * modelId is sent as "0".
     */
    public static class TransferEditReferenceDataTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object... params) {
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.transferAccountOptionsService == null) {
                serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(context, application);
            }
            TransferAccountOptionsService optionsService = serviceRegistry.transferAccountOptionsService;
            String paymentId = ((TransferEditFragment) fragment).paymentId;
            String modelId = StringUtil.isNotNull(((TransferEditFragment) fragment).modelId)
                    ? ((TransferEditFragment) fragment).modelId : "0";
            Hashtable<String, String> httpRequest = new Hashtable<>();
            httpRequest.put("paymentId", paymentId);
            httpRequest.put("modelId", modelId);
            return optionsService.fetchEditReference(httpRequest);
        }

        @Override
        protected final void deliverResult(Object result) {
            // The reply is stored even when it has errors, so a recreated view reports those
            // errors instead of fetching again.
            TransferEditReferenceResponse editResponse = (TransferEditReferenceResponse) result;
            ((TransferEditFragment) fragment).editReference = editResponse;
            // On success the funding account defaults to the reply's default id, or the first
            // funding account when that id is absent from the list; availableDates is set before
            // populateFromReference because that method reads it for the schedule's first date.
            if (editResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), editResponse.getErrors());
            } else {
                ((TransferEditFragment) fragment).fromAccount = findAccountById(editResponse.getDefaultFundingAccountId(), editResponse.getFundingAccounts());
                ((TransferEditFragment) fragment).accounts = (ArrayList<Account>) editResponse.getFundingAccounts();
                ((TransferEditFragment) fragment).availableDates = editResponse.getDefaultAvailableDates();
                ((TransferEditFragment) fragment).populateFromReference(editResponse, true);
            }
        }
    }

    /**
     * Final submission: the request carries only the form id from the verified transaction and
     * updateModel, set when the transfer is not one-time, and passes false to submitModifyRequest
     * where the verification task passes true.
     */
    public static class SubmitAccountTransferEditTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object... params) {
            TransferTransaction[] transactions = (TransferTransaction[]) params;
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.transferAccountOptionsService == null) {
                serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(context, application);
            }
            TransferAccountOptionsService optionsService = serviceRegistry.transferAccountOptionsService;
            TransferTransaction transaction = transactions[0];
            TransferModifyRequest request = new TransferModifyRequest();
            request.formId = transaction.getFormId();
            request.updateModel = !transaction.isOneTime();
            TransferVerifyResponse response = optionsService.submitModifyRequest(request, false);
            // After the call, user activity is recorded and the profile is refreshed, creating an
            // empty session first when none exists.
            JPActivity.markUserActivity();
            ProfileService profileService = AppFlavor.getProfileService();
            ChaseApplication chaseApplication = ChaseApplication.getInstance();
            chaseApplication.getApplicationContext();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            chaseApplication.session.refreshProfile(true, profileService);
            return response;
        }

        @Override
        protected final void deliverResult(Object result) {
            // Fatal errors stop here with an error dialog. Otherwise the accounts screen is handed
            // to CustomerTransactionManager with CLEAR_TOP, and the completion screen is prepared
            // with the scheduled transaction, the hideFrequency flag from the host intent (default
            // true) and the payment id.
            TransferVerifyResponse response = (TransferVerifyResponse) result;
            if (response.hasFatalErrors()) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), response.getErrors());
                return;
            }

            Intent intent = new Intent(fragment.getActivity().getApplicationContext(), AccountsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            CustomerTransactionManager.startTransaction(intent);
            Intent responseIntent = new Intent(fragment.getActivity(), TransferCompleteActivity.class);
            responseIntent.putExtra("transaction_object", TransferEditFragment.buildScheduledTransaction(response));
            responseIntent.putExtra("hideFrequency",
                    fragment.getActivity()
                            .getIntent()
                            .getBooleanExtra("hideFrequency", true));
            responseIntent.putExtra("is_editing", true);
            responseIntent.putExtra("paymentId", response.getPayment()
                    .getPaymentId());
            // Error code 50508 shows its first message in a dialog given the completion intent;
            // any other outcome starts the completion screen directly, carrying the error messages
            // as queued_errors.
            if (response.hasErrorCode("50508")) {
                UiHelper.showServiceErrorStartActivityDialog(fragment.getActivity(),
                        response.getErrorMessages()
                                .get(0), responseIntent);
            } else {
                responseIntent.putExtra("queued_errors", (Serializable) response.getErrorMessages());
                fragment.getActivity()
                        .startActivity(responseIntent);
            }

        }
    }

    /**
     * Refetches transfer options, such as earliest due date and cut-off message, for the edited
     * payment and a debit account. A repeating transfer always uses the reference's default
     * funding account; otherwise the currently selected from account is used.
     */
    public static class TransferEditOptionsTask extends PleaseWaitFragmentTask {
        @Override
        protected final Serializable runInBackground(Object... params) {
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.transferAccountOptionsService == null) {
                serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(context, application);
            }
            TransferAccountOptionsService optionsService = serviceRegistry.transferAccountOptionsService;
            String paymentId = ((TransferEditFragment) fragment).editReference.getId();
            String defaultFundingAccountId = "" + ((TransferEditFragment) fragment).editReference.getDefaultFundingAccountId();
            String debitAccountId = ((TransferEditFragment) fragment).editReference.isRepeating()
                    ? defaultFundingAccountId : ((TransferEditFragment) fragment).transaction.getFromAccountId();
            Hashtable<String, String> httpRequest = new Hashtable<String, String>();
            httpRequest.put("paymentId", paymentId);
            httpRequest.put("debitAccountId", debitAccountId);
            return optionsService.fetchOptions(httpRequest);
        }

        @Override
        protected final void deliverResult(Object result) {
            // On success the schedule date row, if present, shows the earliest due date,
            // editReference's delivery date is reset, and the cut-off message, earliestDueDate and
            // due date are all updated from the reply.
            TransferOptionsResponse objectResult = (TransferOptionsResponse) result;
            if (objectResult.hasErrors()) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), objectResult.getErrors());
            } else {
                if (((TransferEditFragment) fragment).scheduleRowGroup != null) {
                    ((TransferEditFragment) fragment).scheduleRowGroup.setDateValue(StringUtil.toDisplayDate(objectResult.getEarliestDueDate()));
                }
                ((TransferEditFragment) fragment).editReference.setDeliveryByDate(((TransferEditFragment) fragment).deliveryByDate);

                ((TransferEditFragment) fragment).showCutOffMessage(objectResult.getCutOffMessage());
                ((TransferEditFragment) fragment).earliestDueDate = objectResult.getEarliestDueDate();
                ((TransferEditFragment) fragment).setDueDate(objectResult.getEarliestDueDate());
            }
        }
    }

    /**
     * Builds a modify request from the form and sends it for verification, passing true to
     * submitModifyRequest. formId is left null here; the final submission later sends the form id
     * taken from verifiedTransaction.
     */
    public static class SubmitTransferVerificationTask extends PleaseWaitFragmentTask {

        @Override
        protected final Serializable runInBackground(Object... params) {
            JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.transferAccountOptionsService == null) {
                serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(context, application);
            }
            TransferAccountOptionsService optionsService = serviceRegistry.transferAccountOptionsService;

            TransferEditReferenceResponse editReference = ((TransferEditFragment) fragment).editReference;
            TransferModifyRequest request = new TransferModifyRequest();

            request.formId = null;
            request.amount = (new Dollar(((TransferEditFragment) fragment).getAmountView()
                                                                          .getText()
                                                                          .toString())).toPlainStringWithTwoDecimals();
            request.memo = ((TransferEditFragment) fragment).memoField.getText()
                                                                      .toString();
            // usesPaymentModel follows editSingle and updateModel follows whether the reference
            // repeats.
            request.usesPaymentModel = ((TransferEditFragment) fragment).editSingle;
            request.updateModel = editReference.isRepeating();

            // Series edits send the default funding account, the recurrence id and token, and the
            // schedule rows' count, open-ended flag, frequency, sub-frequencies and date, the date
            // converted from display to service format.
            if (editReference.isRepeating() && !((TransferEditFragment) fragment).editSingle) {
                request.accountId = editReference.getDefaultFundingAccountId();
                request.paymentModelId = editReference.getRecurrence()
                                                    .getId();
                request.paymentModelToken = editReference.getRecurrence()
                                                       .getToken();
                EditTransactionScheduleDetailRowGroup group = ((TransferEditFragment) fragment).scheduleRowGroup;
                // numberOfPayments is null when there is no remaining-payments row.
                request.numberOfPayments = group.remainingPaymentsRow != null
                        ? group.remainingPaymentsRow.getValueEditText().getText().toString() : null;
                request.openEnded = ((TransferEditFragment) fragment).scheduleRowGroup.remainingPaymentsRow.getCheckBox()
                                                                                                               .isChecked();
                FrequencyDetailRow row = ((TransferEditFragment) fragment).scheduleRowGroup.frequencyRow;
                // The frequency id is the option at the spinner's selected position, so the
                // spinner order must match frequencyOptions.
                request.frequency = row.frequencyOptions.get(JPSpinnerDetailRow.getSpinner(row)
                                                                        .getSelectedItemPosition())
                                                 .getId();
                request.subFrequency1 = ((TransferEditFragment) fragment).scheduleRowGroup.subFrequencyRow.getSelectedFirstId();
                request.subFrequency2 = ((TransferEditFragment) fragment).scheduleRowGroup.subFrequencyRow.getSelectedSecondId();
                EditTransactionScheduleDetailRowGroup dateGroup = ((TransferEditFragment) fragment).scheduleRowGroup;
                request.dueDate = StringUtil.toServiceDate(dateGroup.getDate());
            } else {
                request.accountId = ((TransferEditFragment) fragment).transaction.getFromAccount()
                                                                                     .getId();
                request.accountId = ((TransferEditFragment) fragment).transaction.getFromAccountId();
                request.accountId = ((TransferEditFragment) fragment).fromAccount.getId();
                // Single-payment edits identify the payment by id and token and send the stored
                // due date as is.
                request.paymentId = editReference.getId();
                request.paymentToken = editReference.getToken();
                request.dueDate = ((TransferEditFragment) fragment).dueDate;
            }
            return optionsService.submitModifyRequest(request, true);
        }

        @Override
        protected final void deliverResult(Object result) {
            // Both account labels get the chevron icon back whatever the result.
            TransferVerifyResponse objectResult = (TransferVerifyResponse) result;
            int chevronDrawable = R.drawable.icon_chevron;
            ((TransferEditFragment) fragment).toAccountLabel.setCompoundDrawablesWithIntrinsicBounds(chevronDrawable, 0, 0, 0);
            ((TransferEditFragment) fragment).fromAccountLabel.setCompoundDrawablesWithIntrinsicBounds(chevronDrawable, 0, 0, 0);

            // A null reply means the service could not be reached.
            if (objectResult == null) {
                UiHelper.showUnableToConnectDialog(fragment.getActivity());
            } else if (objectResult.hasErrors()) {
                // Non-fatal errors still build verifiedTransaction, so the user can go on to
                // submit after the dialog.
                if (objectResult.hasNonFatalErrors()) {
                    // Code 50500 shows the duplicate dialog with that error's message and then
                    // removes that error from the reply; other non-fatal errors show a warning
                    // with the first message.
                    if (objectResult.hasErrorCode("50500")) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("transaction_object", ((TransferEditFragment) fragment).verifiedTransaction);
                        bundle.putSerializable("queued_errors", (Serializable) objectResult.getErrorMessages());
                        ((TransferEditFragment) fragment).verifiedTransaction = ((TransferEditFragment) fragment).buildTransaction(objectResult);

                        ChaseDialogFragment
                                .show(TransfersDialogUtil.duplicateIdDialog(objectResult.getErrorWithCode("50500")
                                        .getMessage()), fragment.getActivity());
                        objectResult.popErrorWithCode("50500");
                    } else {
                        ((TransferEditFragment) fragment).verifiedTransaction = ((TransferEditFragment) fragment).buildTransaction(objectResult);
                        ChaseDialogFragment.show(TransfersDialogUtil.transfersWarningDialog(objectResult.getErrors()
                                .get(0)
                                .getMessage()), fragment.getActivity());
                    }
                } else {
                    // Fatal errors show the first error message when the list is non-empty and
                    // leave verifiedTransaction as it was.
                    boolean errorsExist = objectResult.getErrors() != null;
                    if (errorsExist & (objectResult.getErrors()
                                                  .size() > 0)) {
                        ChaseDialogFragment.show(TransfersDialogUtil.transferErrorDialog(objectResult.getErrors()
                                .get(0)
                                .getMessage()), fragment.getActivity());
                    }
                }
            } else {
                ((TransferEditFragment) fragment).verifiedTransaction = ((TransferEditFragment) fragment).buildTransaction(objectResult);

                // A reply without errors builds verifiedTransaction and shows the verification
                // dialog.
                ChaseDialogFragment.show(TransfersDialogUtil.verificationDialog(), fragment.getActivity());
            }

        }
    }

}
