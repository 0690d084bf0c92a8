/*
 * Shows the edited transfer for confirmation and submits the change. The transaction arrives as
 * the "transaction_object" extra and is rendered by displayTransaction. That method also uses the
 * transaction and the "request_flags" extra to decide whether the recurring-schedule rows appear.
 * The submit button runs SubmitAccountTransferEditTask, which sends a modify request carrying the
 * form id. On success the task builds a fresh TransferTransaction from the server's payment and
 * opens TransferCompleteActivity, either directly or behind an error dialog for code "50508".
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.RequestTransactionCancelListener;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.TransferPayment;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.RequestFlags;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferModifyRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.dialog.CoreDialogUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.io.Serializable;

@MoveMoneyFlow
@ScreenDetail(values = "transfer/payment/edit/verify")
public class TransferEditVerifyActivity extends AbstractEditVerifyActivity<TransferTransaction> {

    /**
     * Starts true, so the schedule rows stay hidden until displayTransaction decides. It is
     * also forwarded as "hideFrequency" to the completion screen.
     */
    private boolean hideEditRows = true;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

        inflateContentWithToolbar(R.layout.activity_transfer_edit_verify);
        setTitle(R.string.title_transfer_edit_verify);

        // getExtras is used without a null check, so this screen must be started with the
        // "transaction_object" extra holding a TransferTransaction.
        Intent i = getIntent();
        Bundle extras = i.getExtras();

        Transaction transaction = (Transaction) extras.getSerializable("transaction_object");
        showTransaction((TransferTransaction) transaction, true);
        onDetailsLoaded();

        ((Button) findViewById(R.id.cancel)).setText(R.string.transfer_edit_verify_text);
        ((Button) findViewById(R.id.previous)).setText(R.string.transfer_edit_verify_text_3);
    }

    @Override
    protected final void displayTransaction(boolean isSubmitted) {

        DetailView detailView = (DetailView) findViewById(R.id.detail_view_4);
        Intent i = getIntent();

        // The "request_flags" extra must be present, since isUpdateModel is called on it without a
        // check.
        RequestFlags requestFlags = (RequestFlags) i.getSerializableExtra("request_flags");

        // Example: a recurring transfer whose flags allow updating the model gives false. The
        // frequency, pay-on and duration rows then show, and the date row takes the
        // transfer_edit_verify_text_2 label. A one-time transfer, or flags without update-model,
        // gives true, which hides those three rows and labels the date row transfer_date.
        this.hideEditRows = transaction.isOneTime() || !requestFlags.isUpdateModel();

        // Rows appear in this order with a separator after each. The three hideIf rows are still
        // built but are hidden when hideEditRows is true.
        detailView.setRows(
                new AccountNameMaskDetailRow(getString(R.string.label_pay_from), transaction
                        .getFromAccount()).withSeparator(),
                new AccountNameMaskDetailRow(getString(R.string.account_selection_text), transaction
                        .getToAccount()).withSeparator(),
                new DetailRow(getString(R.string.label_amount), transaction.getAmount()
                        .formatted()).withSeparator(),
                new DetailRow(getString(R.string.frequency_label_id), transaction
                        .getFrequency()).hideIf(hideEditRows).withSeparator(),
                new DetailRow(getString(R.string.label_pay_on), transaction.getPayOn())
                        .hideIf(hideEditRows).withSeparator(),
                new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.duration), transaction.getDuration())
                        .hideIf(hideEditRows).withSeparator(),
                new DetailRow(hideEditRows ? getString(com.braletec.sig.android.quickpay.R.string.transfer_date)
                        : getString(R.string.transfer_edit_verify_text_2), StringUtil.formatDate(transaction
                        .getDeliverByDate())).withSeparator(),
                new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo), transaction.getMemo())
                        .withSeparator());

        String cutOffMessage = transaction.getCutOffMessage();
        // The cut-off note is made visible only when the message is not blank; otherwise the text
        // view keeps the visibility the layout gives it.
        if (StringUtil.isNotBlank(cutOffMessage)) {
            TextView textView = (TextView) findViewById(R.id.transfer_edit_verify_text_view);
            textView.setText(cutOffMessage);
            textView.setVisibility(View.VISIBLE);
        }

        // Cancelling goes through RequestTransactionCancelListener wrapping the money-movement
        // cancel listener. The null checks let a layout without these buttons skip the wiring.
        View.OnClickListener cancelListener = new RequestTransactionCancelListener(this,
                new JPActivity.MoneyMovementCancelListener(this));
        View cancelPayment = findViewById(R.id.cancel);
        if (cancelPayment != null) {
            cancelPayment.setOnClickListener(cancelListener);
        }

        View.OnClickListener submitListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to the analytics aspect before the submit task is started
                // through executeTask.
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                executeTask(SubmitAccountTransferEditTask.class);
            }
        };
        View submitTransfer = findViewById(R.id.previous);
        if (submitTransfer != null) {
            submitTransfer.setOnClickListener(submitListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The transaction is stored under the same key that the intent extra uses.
        outState.putSerializable("transaction_object", transaction);
    }

    @Override
    protected final Class<TransferCompleteActivity> getActivityClass() {
        return TransferCompleteActivity.class;
    }

    @Override
    protected final MoveMoneyService<TransferTransaction> getMoveMoneyService() {
        return null;
    }

    public static class SubmitAccountTransferEditTask extends PleaseWaitTask {

        /**
         * Creates the shared TransferAccountOptionsService in the service registry only when none
         * exists, so later submissions reuse it. It then reads the transaction from the activity's
         * intent rather than from the displayed field.
         */
        @Override
        protected final Object runInBackground(Object... objects) {
        	((TransferEditVerifyActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication chaseApplication = ChaseApplication.getInstance();
            if (registry.transferAccountOptionsService == null) {
                registry.transferAccountOptionsService = new TransferAccountOptionsService(context, chaseApplication);
            }
            TransferAccountOptionsService transferAccountOptionsService = registry.transferAccountOptionsService;
            Intent i = ((TransferEditVerifyActivity) activity).getIntent();
            Bundle extras = i.getExtras();
            TransferTransaction transaction = (TransferTransaction) extras.getSerializable("transaction_object");

            TransferModifyRequest transferModifyRequest = new TransferModifyRequest();
            transferModifyRequest.formId = transaction.getFormId();
            // Only the form id and an update-model flag are sent; the flag is set only for a
            // recurring transaction whose request flags allow updating the model.
            transferModifyRequest.updateModel = !((TransferEditVerifyActivity) activity).shouldHideFrequency();
            TransferVerifyResponse transferVerifyResponse = transferAccountOptionsService.submitModifyRequest(transferModifyRequest, false);
            return transferVerifyResponse;
        }

        @Override
        protected final void onTaskComplete(Object response) {
            TransferVerifyResponse transferVerifyResponse = (TransferVerifyResponse) response;

            if (transferVerifyResponse.hasFatalErrors()) {
                UiHelper.showErrorListDialog((TransferEditVerifyActivity) activity, transferVerifyResponse
                        .getErrors());
            } else {
            	// Before the completion screen opens, an accounts intent with
            	// FLAG_ACTIVITY_CLEAR_TOP is handed to
            	// CustomerTransactionManager.startTransaction.
            	Intent startIntent = new Intent (((TransferEditVerifyActivity) activity).getApplicationContext(), AccountsActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CustomerTransactionManager.startTransaction(startIntent);
                Intent intent = new Intent(((TransferEditVerifyActivity) activity).getBaseContext(), TransferCompleteActivity.class);
                TransferPayment transferPayment = transferVerifyResponse.getPayment();
                // The completion screen gets a new transaction built from the server's payment,
                // not the one that was shown. Both frequency and frequency label come from
                // getFrequencyLabel.
                TransferTransaction transferTransaction = new TransferTransaction();
                transferTransaction.setTransactionId(transferPayment.getPaymentId());
                transferTransaction.setFormId(transferVerifyResponse.getFormId());
                transferTransaction.setStatus(transferPayment.getStatus());
                transferTransaction.setAmount(new Dollar(transferPayment.getAmount()));
                transferTransaction.setDeliverByDate(transferPayment.getDueDate());
                transferTransaction.setMemo(transferPayment.getMemo());
                transferTransaction.setFromAccount(transferPayment.getFundingAccount());
                transferTransaction.setToAccount(transferPayment.getToAccount());
                transferTransaction.setFrequency(transferPayment.getFrequencyLabel());
                transferTransaction.setFrequencyLabel(transferPayment.getFrequencyLabel());
                // isOneTime is checked after setFrequency, so it reflects the server's frequency.
                // Pay-on and duration are copied only for recurring transfers.
                if(!transferTransaction.isOneTime()) {
                    transferTransaction.setPayOn(transferPayment.getPayOnDescription());
                    transferTransaction.setDuration(transferPayment.getDuration());                    
                }
                intent.putExtra("transaction_object", transferTransaction);
                // hideEditRows, as decided by displayTransaction, tells the completion screen
                // whether to hide frequency details. is_editing marks the intent as coming from
                // the edit flow.
                intent.putExtra("hideFrequency",((TransferEditVerifyActivity) activity).hideEditRows);
                intent.putExtra("is_editing", true);
                intent.putExtra("paymentId", transferVerifyResponse.getPayment().getPaymentId());
                // For error code "50508" the completion intent is carried by a dialog built from
                // the first error message's title and text, so the error list must not be empty in
                // that case. Any other response passes all error messages along as queued_errors
                // and opens the screen directly.
                if (transferVerifyResponse.hasErrorCode("50508")) {
                    TransferEditVerifyActivity verifyActivity = (TransferEditVerifyActivity) activity;
                    IServiceError error = (IServiceError) transferVerifyResponse.getErrorMessages().get(0);
                    ChaseDialogFragment.show(CoreDialogUtil.createWithIntent(verifyActivity, "dialogErrorFinishStartActivity", error.getTitle(), error.getMessage(), intent), verifyActivity);
                }
                else {
                    intent.putExtra("queued_errors", (Serializable) transferVerifyResponse.getErrorMessages());
                    ((TransferEditVerifyActivity) activity).startActivity(intent);
                }
            }
        }
    }

}
