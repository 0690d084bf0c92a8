/*
 * Shows one transfer's details and offers cancel and edit actions on it. On a fresh start the
 * nested task fetches the transfer by the "payment_id" extra, converts the response with
 * toTransaction and passes it to showTransaction. showTransaction stores it in the inherited
 * transaction field and calls displayTransaction; after recreation the saved transaction is shown
 * without a service call. populateDetailView fills a header, an amount and a set of rows that
 * differs for repeating and one-time transfers. Dialog button events arrive through Otto
 * @Subscribe methods and, depending on the dialog tag, either run the cancel task or open
 * TransferEditActivity.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.transfer.TransferActivityDetailsResponse;
import com.braletec.sig.android.service.transfer.TransferActivityService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailColoredValueRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.squareup.otto.Subscribe;

import java.util.Hashtable;

/**
 * Transfer Detail screen. Shows the details of a transfer. Can populate from
 * a previous {@link com.braletec.sig.android.domain.TransferTransaction} or load
 * it through the transfer activity service.
 */
@ScreenDetail(values = {"transfer/payment/detail", "transfer/pendingapproval/detail"})
public class TransferDetailActivity
        extends AbstractDetailActivity {

    // Header and amount views bound in onAuthenticatedCreate; populateDetailView writes to them,
    // so they must be bound before any transaction is displayed.
    private TextView toAccountText;
    private TextView amountText;

    // Only fetches in the background; converting and displaying the result both happen in
    // onTaskComplete.
    public static class TransferDetailsTask extends PleaseWaitTask {

        @Override
        protected final Object runInBackground(final Object... params) {
            ((TransferDetailActivity) this.activity).getApplication();
            JPServiceRegistry services = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance()
                    .getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Create the transfer activity service on first use
            if (services.transferActivityService == null) {
                services.transferActivityService = new TransferActivityService(
                        applicationContext, application);
            }
            final TransferActivityService transferActivityService = services.transferActivityService;
            Hashtable<String, String> ht = new Hashtable<String, String>();
            // Reads the "payment_id" key, not the "paymentId" key read by
            // TransferCompleteActivity. A missing extra makes Hashtable.put throw
            // NullPointerException.
            ht.put("paymentId",
                    ((TransferDetailActivity) this.activity).getIntent()
                            .getStringExtra("payment_id"));
            final TransferActivityDetailsResponse response = transferActivityService
                    .getActivityDetails(ht);

            // Returned unconverted; onTaskComplete builds the TransferTransaction only on the
            // success and 10085 paths.
            return response;

        }

        @Override
        protected final void onTaskComplete(final Object result) {
            TransferActivityDetailsResponse response = (TransferActivityDetailsResponse) result;

            // Error 10085 shows a note and still converts, shows and finishes loading the
            // response. Other errors show the service error dialog only.
            if (response.hasErrors()) {
                IServiceError error = response.getErrorWithCode("10085");
                if (error != null) {
                    TransferDetailActivity transferDetailActivity = ((TransferDetailActivity) this.activity);
                    transferDetailActivity.showDetailAlert((transferDetailActivity).getString(R.string.transfer_note),
                            error.getMessage());
                    ((TransferDetailActivity) this.activity)
                            .showTransaction(toTransaction(response));
                    transferDetailActivity.onDetailsLoaded();
                    return;
                }
                UiHelper.showServiceErrorsDialog(
                        ((TransferDetailActivity) this.activity),
                        response.getErrorMessages());
                return;
            } else {
                ((TransferDetailActivity) this.activity)
                        .showTransaction(toTransaction(response));
                ((TransferDetailActivity) this.activity).onDetailsLoaded();
            }
        }

        /**
         * Copies the response into a new TransferTransaction. Recurrence fields are set only when
         * a recurrence exists, and the frequency label otherwise stays empty. Frequency is always
         * an empty string.
         */
        private static TransferTransaction toTransaction(
                TransferActivityDetailsResponse response) {
            TransferTransaction result = new TransferTransaction();
            result.setTransactionId(response.getId());
            result.setPaymentToken(response.getToken());
            result.setFromAccount(response.getFundingAccount());
            result.setToAccount(response.getToAccount());
            // Value and label both come from the response's single amount object.
            result.setTransferAmount(response.getAmount().getValue());
            result.setTransferAmountLabel(response.getAmount().getLabel());
            result.setSendOnDate(response.getSendOnDate());
            result.setDeliverByDate(response.getDeliveryByDate());
            result.setMemo(response.getMemo());
            result.setStatus(response.getStatus());
            result.setCancellable(response.isCancellable());
            result.setEditable(response.isUpdatable());
            result.setFrequencyLabel("");
            Recurrence recurrence = response.getRecurrence();
            if (recurrence != null) {
                result.setPaymentModelId(recurrence.getId());
                result.setPaymentModelToken(recurrence.getToken());
                result.setFrequencyLabel(recurrence.getFrequencyLabel());
                result.setPayOn(recurrence.getPayOnDescription());
                result.setDuration(recurrence.getDuration());
                result.setRepeatingSeriesCancelable(recurrence
                        .isSeriesCancellable());
                result.setRepeatingSeriesUpdatable(recurrence
                        .isSeriesUpdatable());
            }
            result.setFrequency("");
            return result;
        }
    }

    // The base-class entry point: it casts to TransferTransaction, so any other Transaction type
    // throws ClassCastException here, then redraws with fromServer passed through.
    @Override
    public final void showTransaction(final Transaction transaction, final boolean fromServer) {
        this.transaction = (TransferTransaction) transaction;
        displayTransaction(fromServer);
    }

    /**
     * Populate activity details.
     *
     * @param dv  DetailView to update.
     * @param txn Transaction to pull data from.
     */
    @Override
    protected final void populateDetailView(final DetailView dv,
                                            final Transaction txn) {
        TransferTransaction transfer = (TransferTransaction) txn;
        new Dollar(transfer.getTransferAmount());

        // The header and amount read transaction, not txn, so they agree with the rows only
        // when both refer to the same transaction.
        toAccountText.setText(getString(R.string.transfer_to) + " "
                + ((TransferTransaction) this.transaction)
                .getToAccount().getNicknameOrNameMask());

        amountText.setText(new Dollar(((TransferTransaction) transaction)
                .getTransferAmount()).formatted());

        // Repeating transfers show frequency, pay-on, duration and the deliver-by date under the
        // pending sent-on title. One-time transfers show separate send-on and deliver-by dates.
        // Neither set has a to-account row; the header carries it.
        if (transfer.isRepeating()) {
            dv.setRows(
                    new DetailColoredValueRow(this.getString(R.string.confirmation_number), transfer.getTransactionId())
                            .withSeparator(),
                    new AccountNameMaskDetailRow(this.getString(R.string.transfer_from),
                            transfer.getFromAccount()).withSeparator(),

                    new DetailColoredValueRow(this.getString(R.string.frequency), transfer
                            .getFrequencyLabel()).withSeparator(),


                    new DetailColoredValueRow(this.getString(R.string.payon), transfer
                            .getPayOn()).withSeparator(),


                    new DetailColoredValueRow(this.getString(com.braletec.sig.android.quickpay.R.string.duration),
                            transfer.getDuration()).withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(R.string.transactiondetail_pending_senton_title),
                            StringUtil.formatDate(transfer.getDeliverByDate()))
                            .withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(com.braletec.sig.android.quickpay.R.string.memo), transfer.getMemo())
                            .withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(R.string.status), transfer.getStatus())
                            .withSeparator()
            );
        } else {
            dv.setRows(
                    new DetailColoredValueRow(this.getString(R.string.confirmation_number), transfer.getTransactionId())
                            .withSeparator(),
                    new AccountNameMaskDetailRow(this.getString(R.string.transfer_from),
                            transfer.getFromAccount()).withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(R.string.sendon),
                            StringUtil.formatDate(transfer.getSendOnDate()))
                            .withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(com.braletec.sig.android.quickpay.R.string.deliver_by),
                            StringUtil.formatDate(transfer.getDeliverByDate()))
                            .withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(com.braletec.sig.android.quickpay.R.string.memo), transfer.getMemo())
                            .withSeparator(),

                    new DetailColoredValueRow(this
                            .getString(R.string.status), transfer.getStatus())
                            .withSeparator());

        }

    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Sets up the detail screen from the saved transaction or by loading it.
     *
     * @param bundle Saved state information.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle bundle) {
        super.onAuthenticatedCreate(bundle);
        // The layout must be inflated before the header and amount views can be found below.
        this.inflateContentWithToolbar(R.layout.transfer_transaction_detail);

        toAccountText = (TextView) findViewById(R.id.headerTo);

        amountText = (TextView) findViewById(R.id.transferAmount);

        setTitle(R.string.transactiondetail_transfer);

        // The saved alert type takes priority over the intent extra, which defaults to 0.
        if (BundleUtil.hasKey(bundle, "alert_type")) {
            this.setAlertType(bundle.getInt("alert_type"));
        } else {

            this.setAlertType(getIntent().getIntExtra("alert_type", 0));
        }

        // Restores only when the bundle holds a transaction object that restoreTransaction turns
        // into a non-null value; it is called a second time to fetch it. Otherwise the task loads
        // the details.
        if (BundleUtil.hasKey(bundle, "transaction_object")
                && (this.restoreTransaction(bundle) != null)) {
            this.transaction = (TransferTransaction) this
                    .restoreTransaction(bundle);
            // false marks the display as not coming from the server; onDetailsLoaded is called
            // here because no task will call it.
            displayTransaction(false);
            onDetailsLoaded();
        } else {

            this.executeTask(TransferDetailsTask.class, new Void[0]);
        }
        // Set after both paths, so it is set whether the transaction was restored or is still
        // loading.
        setDrawerKey("transfers");
    }

    /**
     * Sets the current transaction and shows its details.
     *
     * @param transaction model for transaction to be shown
     */
    public final void showTransaction(final TransferTransaction transaction) {
        // Used by the task after a load, so this path always passes true to displayTransaction.
        this.transaction = transaction;
        displayTransaction(true);
    }

    // Maps each dialog or button resource to a string resource id. Values not listed return 0,
    // which Android never assigns as a resource id.
    @Override
    public final int getButtonText(DetailResource resource) {

        switch (resource) {
            case CANCEL_BUTTON_TEXT:
                return R.string.cancel;

            case DO_NOT_CANCEL_BUTTON_TEXT:
                return R.string.no;

            case CANCEL_SINGLE_WARNING:
                return R.string.transaction_detail_single_cancel_text;

            case CANCEL_REOCURRING_WARNING:
                return R.string.recurring_payment_cancel_text;

            case SKIP_BUTTON_TEXT:
                return R.string.transsaction_detail_cancel_skip_transaction_text;

            case CANCEL_ALL_BUTTON_TEXT:
                return R.string.transsaction_detail_all_payee;

            case MAKE_NO_CHANGES_BUTTON_TEXT:
                return R.string.make_no_changes;

            case EDIT_BUTTON_TEXT:
                return R.string.transaction_detail_cancel;

            case EDIT_ONE:
                return R.string.transsaction_detail_edit_one_transaction;

            case EDIT_ALL:
                return R.string.transsaction_detail_edit_all_transactions;

            case CANCEL_DIALOG_POSITIVE_BUTTON_TEXT:
                return R.string.cancel_yes;

            case EDIT_REPEATING_MESSAGE:
                return R.string.transsaction_detail_edit_message;

            default:
                return 0;
        }
    }

    // Builds a new transfer service from the application context on every call through the static
    // factory; the result is not stored in the registry.
    @Override
    protected final MoveMoneyService<TransferTransaction> getMoveMoneyService() {
        getApplication();
        ChaseApplication.getServiceRegistry();
        return JPServiceRegistry
                .createTransferService(ChaseApplication.getInstance()
                        .getApplicationContext(), ChaseApplication.getInstance());
    }

    // After a cancel, the flow moves to TransferCompleteActivity.
    @Override
    protected final Class<? extends JPActivity> getCancelActivityClass() {
        return TransferCompleteActivity.class;
    }

    @Override
    protected final Class<? extends JPActivity> getNextActivityClass() {
        return TransferEditActivity.class;
    }

    // hideRepeat is sent as both "edit_single" and "hideFrequency". "modelId" is added only when
    // hideRepeat is false; the transaction id goes out as "paymentId" either way.
    @Override
    public final void startEditActivity(final boolean hideRepeat) {
        Intent intent = new Intent(getBaseContext(), TransferEditActivity.class);
        intent.putExtra("edit_single", hideRepeat);

        intent.putExtra("paymentId",
                ((TransferTransaction) this.transaction)
                        .getTransactionId());

        if (!hideRepeat) {
            intent.putExtra("modelId",
                    ((TransferTransaction) this.transaction)
                            .getPaymentModelId());
        }

        intent.putExtra("hideFrequency", hideRepeat);

        // On screens other than phones, a drawer state built from the current drawer key and child
        // key is sent as an extra.
        String drawerKey = this.drawerKey;
        String drawerSubKey = getNavChildKey(false);
        if (!CoreUtil.isPhoneScreen()) {
            TabletDrawerState drawerState = createDrawerState(drawerKey, drawerSubKey);
            intent.putExtra(drawerStateIntentKey, drawerState);
        }

        this.startActivity(intent);
    }

    // On either cancel-options dialog the positive button runs the cancel task with true. On the
    // repeating-edit dialog it opens the editor with hideRepeat true, which leaves out the model
    // id. Other tags are ignored.
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent alertDialogPositiveEvent) {
        String tag = alertDialogPositiveEvent.dialogTag;

        if (tag.contentEquals("dialogCancelOptionsOneTime")
                || tag.contentEquals("dialogCancelOptionsRepeating")) {
            executeTask(CancelPendingTransferTask.class, new Boolean[]{true});
        } else if (tag.contentEquals("dialogEditRepeating")) {
            startEditActivity(true);
        }
    }

    // The neutral button acts only on the repeating dialogs: it runs the cancel task with false,
    // or opens the editor with hideRepeat false so the model id is included.
    @Subscribe
    public void onNeutralButtonClick(final AlertDialogNeutralEvent alertDialogNeutralEvent) {
        String tag = alertDialogNeutralEvent.dialogTag;

        if (tag.contentEquals("dialogCancelOptionsRepeating")) {
            executeTask(CancelPendingTransferTask.class, new Boolean[]{false});
        } else if (tag.contentEquals("dialogEditRepeating")) {
            startEditActivity(false);
        }
    }

    // A concrete subclass that fixes the generic cancel task to TransferTransaction, giving
    // executeTask a class it can be passed.
    public static class CancelPendingTransferTask
            extends CancelPendingTransactionTask<TransferTransaction> {
    }
}
