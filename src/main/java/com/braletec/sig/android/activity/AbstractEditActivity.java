/*
 * Edit form for a transaction passed in the intent's transaction_object extra, with edit_single
 * telling whether one occurrence or the whole series is edited. The submit button calls
 * submitForVerification, which runs the subclass's SubmitTransactionVerificationTask with the
 * form's transaction when verification is required. That task sends the transaction to the
 * WireService as a validation request; on an accepted response it starts a customer transaction
 * and opens the confirmation activity with the matching update flag. A calendar dialog edits the
 * detail view's DATE row: it is preloaded from that row, and a picked date is written back into
 * it. Restart and resume end any open customer transaction.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.ClearFieldsListener;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.WireTransaction;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.service.wire.WireService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.view.CanRetrieveAvailableDatesActivity;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.CalendarDialog;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

@MoveMoneyFlow
public abstract class AbstractEditActivity<T extends Transaction>
    extends AuthenticatedNavDrawerActivity
    implements ResettableForm, CanRetrieveAvailableDatesActivity {
    /**
     * For repeating transactions, any response message with one of these codes stops
     * handleResponse with a generic verification dialog instead of opening the confirmation
     * screen.
     */
    protected static final String[] ignorableErrorCodes = {"70011", "70033"};

    @Override
    public void onAuthenticatedCreate(Bundle bundle) {
        inflateContentWithToolbar(R.layout.activity_base_detail);
        final AbstractEditActivity activity = this;
        final View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(final View clickedView) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(clickedView);
                // A ChaseException from submitting ends the click handler without being rethrown.
                try {
                    activity.submitForVerification();
                } catch (final ChaseException e) {
                    return;
                }
            }
        };
        final View submitView = findViewById(R.id.next_button);
        // next_button is optional in the layout. clear_button below is looked up without a check,
        // so the layout must contain it.
        if (submitView != null) {
            submitView.setOnClickListener(submitListener);
        }
        final View.OnClickListener clearListener = new ClearFieldsListener(this);
        findViewById(R.id.clear_button).setOnClickListener(clearListener);
    }

    /**
     * Returns true if a single occurrence is being edited, which is always the case
     * for a one-time transaction.
     */
    public final boolean isEditSingle() {
        T transaction = ((T) getIntent().getSerializableExtra("transaction_object"));
        // Example: a repeating transaction opened with edit_single false yields false. The same
        // transaction with edit_single true, or any one-time transaction, yields true. A missing
        // extra counts as false.
        return ((transaction != null && transaction.isOneTime()) || getIntent().getBooleanExtra("edit_single", false));
    }

    /**
     * Submits the transaction for verification when verification is required.
     */
    protected final void submitForVerification() throws ChaseException {
        T transaction = ((T) getIntent().getSerializableExtra("transaction_object"));
        boolean noTransactionIntent = transaction == null;

        // Traced through both checks, the task runs only when verification is required and the
        // intent carries a transaction. The transaction sent is the one built by getTransaction,
        // not the intent's copy.
        if (!noTransactionIntent || !isVerificationRequired()) {
            if (isVerificationRequired()) {
                this.executeTask(getVerificationTaskClass(), new Transaction[]{getTransaction()});
            }
        }
    }

    protected abstract boolean isVerificationRequired();

    protected abstract T getTransaction();

    protected abstract Class<? extends SubmitTransactionVerificationTask<T>> getVerificationTaskClass();

    protected abstract Class<? extends JPActivity> getConfirmationActivityClass();

    /**
     * All implementations should return the minimum date that can be picked in the calendar dialog.
     */
    protected abstract Date getMinDate();

    /**
     * Writes the date picked in the calendar dialog into the DATE row.
     */
    private CalendarDialog.OnDateSelectListener dateSelectListener =
        new CalendarDialog.OnDateSelectListener() {
            @Override
            public final void onDateSelected(CalendarDialog cd, Date selectedDate) {
                DetailView view = ((DetailView) AbstractEditActivity.this.findViewById(R.id.detail_view));
                int dateIndex = view.indexOfRow("DATE");
                // The DATE row must be a ButtonDetailRow, because the picked date is shown as its
                // button text, formatted by StringUtil.formatDate.
                ButtonDetailRow row = (ButtonDetailRow) (view.rows != null && dateIndex >= 0
                    ? view.getFlatRows()[dateIndex] : null);
                row.setButtonText(StringUtil.formatDate(selectedDate));
            }
        };

    /**
     * Builds the calendar dialog. Single edits and wire transactions get a range from the minimum date
     * up to one year from now.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        if (id == -2000) {
            T transaction = ((T) getIntent().getSerializableExtra("transaction_object"));
            // A series edit of a wire transaction also takes this branch, so only series edits of
            // other transaction types go to the else branch.
            boolean singleOrWire = isEditSingle() || (transaction != null && transaction instanceof WireTransaction);
            if (singleOrWire) {
                Calendar minCal = Calendar.getInstance();
                minCal.setTime(getMinDate());

                Calendar maxCal = Calendar.getInstance();
                // The upper bound is the current time plus 365 days, counted from when the dialog
                // is built rather than from the minimum date. A later getMinDate therefore narrows
                // the range.
                int maxDaysToAdd = 365;
                maxCal.add(Calendar.DATE, maxDaysToAdd);
                CalendarDialog changeDialog = new CalendarDialog(this, dateSelectListener, true, true, minCal, maxCal, true, null);

                //set current displayed date
                final DetailView detailView = (DetailView) findViewById(R.id.detail_view);
                int dateIndex = detailView.indexOfRow("DATE");
                String displayDate = (detailView.rows != null && dateIndex >= 0
                    ? detailView.getFlatRows()[dateIndex] : null).getStringValue();

                Date selectedDate = StringUtil.parseDate(displayDate);
                // If the DATE text does not parse to a date, the dialog opens on its
                // defaultCalendar time.
                changeDialog.selectedDate = selectedDate == null ? changeDialog.defaultCalendar.getTime() : selectedDate;
                changeDialog.setSelectedDate(changeDialog.selectedDate);

                return changeDialog;
            } else {
                // no list of available dates is kept here
                List<String> dialogDates = null;

                int size = dialogDates.size();
                String[] validDates = new String[size];
                for (int i = 0; i < size; i++) {
                    validDates[i] = dialogDates.get(i);
                }
                CalendarDialog changeDialog = createCalendarDialog(validDates, dateSelectListener, false);

                //set current displayed date
                final DetailView detailView = (DetailView) findViewById(R.id.detail_view);
                int dateIndex = detailView.indexOfRow("DATE");
                String displayDate = (detailView.rows != null && dateIndex >= 0
                    ? detailView.getFlatRows()[dateIndex] : null).getStringValue();

                Date selectedDate = StringUtil.parseDate(displayDate);
                changeDialog.selectedDate = selectedDate == null ? changeDialog.defaultCalendar.getTime() : selectedDate;
                changeDialog.setSelectedDate(changeDialog.selectedDate);
                return changeDialog;
            }
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * If there are saved dialogs but the activity has no DetailView, the saved dialogs are dropped and the user
     * is sent to the home page.
     */
    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        final Bundle bundle = savedInstanceState.getBundle("android:savedDialogs");
        // This check must run before super.onRestoreInstanceState, which is where the framework
        // would recreate the saved dialogs.
        if (findViewById(R.id.detail_view) == null && bundle != null) {
            savedInstanceState.remove("android:savedDialogs");
            savedInstanceState.putBoolean("navigate_home", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Selects the date of the DATE row in the calendar dialog, or the dialog's default date if it can't be parsed.
     */
    @Override
    protected void onPrepareDialog(final int id, final Dialog dialog) {
        if (id == -2000) {
            // onPrepareDialog runs each time the dialog is shown, unlike onCreateDialog, so the
            // selection is refreshed from the current DATE row on every showing.
            CalendarDialog changeDialog = (CalendarDialog) dialog;

            final DetailView detailView = (DetailView) findViewById(R.id.detail_view);
            int dateIndex = detailView.indexOfRow("DATE");
            String displayDate = (detailView.rows != null && dateIndex >= 0
                ? detailView.getFlatRows()[dateIndex] : null).getStringValue();

            Date selectedDate = StringUtil.parseDate(displayDate);
            changeDialog.selectedDate = selectedDate == null ? changeDialog.defaultCalendar.getTime() : selectedDate;
            changeDialog.setSelectedDate(changeDialog.selectedDate);
        }
    }


    /**
     * Resets the form by clearing the errors, removing the images of the detail view labels and resetting
     * every detail row.
     */
    @Override
    public void resetForm() {
        super.clearErrors((ViewGroup) findViewById(R.id.full_error_detail_view));
        DetailView detailView = (DetailView) findViewById(R.id.detail_view);
        // Row i is paired with child view i of the detail view. When there is no child at that
        // index, a throwaway TextView takes the drawable reset so that the row itself is still
        // reset.
        for (int i = 0; i < detailView.rows.length; i++) {
            View detailRow = detailView.getChildAt(i);
            TextView v = detailRow != null ?
                (TextView) detailRow.findViewById(com.braletec.sig.android.quickpay.R.id.label) : new TextView(detailView.getContext());
            // Clears the label's compound drawables on all four sides.
            v.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            detailView.rows[i].reset();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        CustomerTransactionManager.endTransaction();
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        CustomerTransactionManager.endTransaction();
    }

    @Override
    public final void retrieveAvailableDates() {
        // Any call throws UnsupportedOperationException, so callers using the
        // CanRetrieveAvailableDatesActivity interface must not invoke it on this activity.
        throw new UnsupportedOperationException();
    }

    /**
     * Runs with a one-element Transaction array. runInBackground stores that element in the
     * transaction field, and handleResponse relies on it having been set.
     */
    public static abstract class SubmitTransactionVerificationTask<T extends Transaction> extends PleaseWaitTask {
        T transaction;

        protected abstract WireService getWireService();

        @Override
        protected final Object runInBackground(Object... params) {
            transaction = (T) ((Transaction[]) params)[0];

            // The transaction is cast to WireTransaction. edit_single true sends VALIDATE_SINGLE
            // and otherwise VALIDATE_MODEL, matching the UPDATE_SINGLE or UPDATE_MODEL flag later
            // passed to the confirmation screen.
            return getWireService().submitTransaction((WireTransaction) transaction, ((AbstractEditActivity) activity).getIntent()
                .getBooleanExtra("edit_single", false) ? RequestFlags.VALIDATE_SINGLE : RequestFlags.VALIDATE_MODEL);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            handleResponse((ServiceResponse) result);
        }

        protected void handleResponse(final ServiceResponse response) {
            // Fatal errors end handling with the error list; non-fatal messages go on and may
            // still reach the confirmation screen.
            if (response.hasFatalErrors()) {
                UiHelper.showErrorListDialog((AbstractEditActivity) activity, response.getErrorMessages());
                return;
            }

            boolean errorEncountered = false;

            // One-time transactions skip this scan. Example: a repeating transaction whose
            // response contains code 70033 shows the generic fault and stays here. A one-time
            // transaction with the same code goes on to confirmation with that message in
            // queued_errors.
            if (!transaction.isOneTime()) {
                for (IServiceError msg : response.getErrorMessages()) {
                    if (Arrays.asList(ignorableErrorCodes).contains(msg.getCode())) {
                        errorEncountered = true;
                        break;
                    }
                }
            }

            if (errorEncountered) {
                UiHelper.showErrorDialog((AbstractEditActivity) activity, R.string.verification_generic_fault);
                return;
            }

            // The subclass hook runs before the form id is copied and before navigation starts.
            onResponseReady(response);

            // The form id from the validation response is stored on the transaction that the
            // confirmation screen receives.
            transaction.setFormId(response.getFormId());
            Intent tempIntent = new Intent(((AbstractEditActivity) activity).getApplicationContext(),
                AccountsActivity.class);
            tempIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The customer transaction is opened with a clear-top intent to AccountsActivity; this
            // form ends it again when it restarts or resumes.
            CustomerTransactionManager.startTransaction(tempIntent);
            Intent i = new Intent(activity, ((AbstractEditActivity) activity).getConfirmationActivityClass());
            BundleUtil.putSerializable(((AbstractEditActivity) activity).getIntent().getExtras(), transaction);
            i.putExtra("transaction_object", transaction);
            i.putExtra("request_flags", ((AbstractEditActivity) activity).getIntent()
                .getBooleanExtra("edit_single", false) ? RequestFlags.UPDATE_SINGLE : RequestFlags.UPDATE_MODEL);
            // The non-fatal messages are forwarded, and the cast requires the list from
            // getErrorMessages to be serializable.
            i.putExtra("queued_errors", (Serializable) response.getErrorMessages());
            ((AbstractEditActivity) activity).startActivity(i);
        }

        /**
         * This is to override without changing the handling of the response.
         */
        protected void onResponseReady(final ServiceResponse response) {
            // no-op
        }
    }
}
