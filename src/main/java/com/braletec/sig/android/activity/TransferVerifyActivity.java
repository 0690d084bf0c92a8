/*
 * Confirms a new transfer before it is submitted. The transaction from the "transaction_object"
 * extra is shown as detail rows and kept in a field. The primary button either forwards to
 * TransferAuthorizeActivity when an optional product fee is flagged, or runs
 * SubmitAccountTransferTask, which sends an add request with the transaction's form id. On a
 * non-fatal response the task builds a fresh transaction from the returned payment and opens
 * TransferCompleteActivity with any errors queued.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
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
import com.braletec.sig.android.domain.TransferPayment;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferAddRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AccountNameMaskDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.io.Serializable;
import java.util.List;

@MoveMoneyFlow
@ScreenDetail(values = "transfer/payment/add/verify")
public class TransferVerifyActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Set once in onAuthenticatedCreate from the intent extra, then read again by
     * SubmitAccountTransferTask to get the form id.
     */
    private TransferTransaction transaction;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_transfer_verify);
        setTitle(R.string.title_transfer_edit_verify);
        // The extra must be present, because getExtras and the transaction are used without
        // checks.
        transaction = (TransferTransaction) getIntent().getExtras().get(
                "transaction_object");

        ((DetailView) findViewById(R.id.confirm_detail_view))
                .setRows(
                        new AccountNameMaskDetailRow(getString(R.string.label_pay_from),
                                transaction.getFromAccount()).withSeparator(),
                        new AccountNameMaskDetailRow(
                                getString(R.string.account_selection_text),
                                transaction.getToAccount()).withSeparator(),
                        new DetailRow(
                                getString(R.string.label_amount),
                                transaction.getAmount().formatted()).withSeparator(),
                        new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.transfer_date), StringUtil.formatDate(transaction
                                .getDeliverByDate())).withSeparator(),
                        new DetailRow(getString(com.braletec.sig.android.quickpay.R.string.memo),
                                transaction.getMemo()).withSeparator());

        // No frequency, pay-on or duration rows are shown on this screen. The cut-off note appears
        // only when its message is not blank.
        String cutOffMessage = transaction.getCutOffMessage();
        if (StringUtil.isNotBlank(cutOffMessage)) {
            TextView textView = (TextView) findViewById(com.braletec.sig.android.quickpay.R.id.verify_footnote);
            textView.setText(cutOffMessage);
            textView.setVisibility(View.VISIBLE);
        }

        ((Button) findViewById(R.id.primary_button))
                .setText(R.string.transfer_edit_verify_text_3);
        ((Button) findViewById(R.id.cancel_button_2))
                .setText(R.string.transfer_edit_verify_text);

        View.OnClickListener submitListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);

                // With an optional product fee the transfer is not submitted here; the transaction
                // is passed on to TransferAuthorizeActivity instead.
                if (getIntent().getBooleanExtra("INCLUDES_OPTIONAL_PRODUCT_FEE", false)) {
                    Intent intent = new Intent(TransferVerifyActivity.this, TransferAuthorizeActivity.class);
                    intent.putExtra("transaction_object", transaction);
                    startActivity(intent);
                }
                else {
                    // The task comes from taskContext and is executed only when it is not already
                    // running, so a second tap during a submission does not start another.
                    SubmitAccountTransferTask task = taskContext
                            .getTask(SubmitAccountTransferTask.class);
                    if (task.getStatus() != AsyncTask.Status.RUNNING) {
                        task.execute();
                    }
                }
            }
        };
        View submitTransfer = findViewById(R.id.primary_button);
        if (submitTransfer != null) {
            submitTransfer.setOnClickListener(submitListener);
        }

        // Cancel goes through RequestTransactionCancelListener around the money-movement cancel
        // listener, and is wired only when the layout has the button.
        View.OnClickListener cancelListener = new RequestTransactionCancelListener(
                this, new JPActivity.MoneyMovementCancelListener(this));
        View cancelTransfer = findViewById(R.id.cancel_button_2);
        if (cancelTransfer != null) {
            cancelTransfer.setOnClickListener(cancelListener);
        }
    }

    public static class SubmitAccountTransferTask extends PleaseWaitTask {

        /**
         * Puts a TransferAccountOptionsService into the shared registry only when none exists,
         * then submits only the form id of the activity's transaction.
         */
        @Override
        protected final Object runInBackground(Object... objects) {
            // get the service
            ((TransferVerifyActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context context = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication chaseApplication = ChaseApplication.getInstance();
            if (registry.transferAccountOptionsService == null) {
                registry.transferAccountOptionsService = new TransferAccountOptionsService(context, chaseApplication);
            }
            TransferAccountOptionsService transferService = registry.transferAccountOptionsService;

            TransferTransaction transaction = ((TransferVerifyActivity) activity).transaction;
            TransferAddRequest request = new TransferAddRequest();
            request.formId = transaction.getFormId();
            TransferVerifyResponse response = transferService.addTransfer(request, false);

            ((TransferVerifyActivity) activity).onAcceptMoneyVerified();
            return response;
        }

        @Override
        protected final void onTaskComplete(Object response) {
            TransferVerifyResponse transferVerifyResponse = (TransferVerifyResponse) response;

            // Fatal errors keep the user here with an error list. Otherwise an accounts intent
            // with FLAG_ACTIVITY_CLEAR_TOP is handed to CustomerTransactionManager before the
            // completion screen starts.
            if (transferVerifyResponse.hasFatalErrors()) {
                UiHelper.showErrorListDialog((TransferVerifyActivity) activity, transferVerifyResponse.getErrors());
            } else {
            	Intent startIntent = new Intent (((TransferVerifyActivity) activity).getApplicationContext(), AccountsActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				CustomerTransactionManager.startTransaction(startIntent);
            	Intent intent = new Intent (((TransferVerifyActivity) activity).getBaseContext(), TransferCompleteActivity.class);
                // buildTransaction is called twice on the same response, so the payment id taken
                // from the first result matches the transaction placed in the extra.
                TransferTransaction transaction = buildTransaction(transferVerifyResponse);
                intent.putExtra("transaction_object", buildTransaction(transferVerifyResponse));
                intent.putExtra("paymentId", transaction.getTransactionId());
                JPActivity verifyActivity = (TransferVerifyActivity) activity;
                // Only a non-null list from getErrors is attached as queued_errors; with a null
                // list the completion screen gets no such extra.
                List<IServiceError> errors = transferVerifyResponse.getErrors();
                if (errors != null) {
                    intent.putExtra("queued_errors", (Serializable) errors);
                }
                verifyActivity.startActivity(intent);
            }
        }

        /**
         * Copies the payment's id, status, amount, due date, memo and accounts, plus the
         * response's form id. Frequency comes from the frequency label, and because isOneTime is
         * checked after it is set, pay-on and duration are copied only for recurring transfers.
         */
        private static TransferTransaction buildTransaction(TransferVerifyResponse response) {
            TransferPayment transferPayment = response.getPayment();
            TransferTransaction transferTransaction = new TransferTransaction();
            transferTransaction.setTransactionId(transferPayment.getPaymentId());
            transferTransaction.setFormId(response.getFormId());
            transferTransaction.setStatus(transferPayment.getStatus());
            transferTransaction.setAmount(new Dollar(transferPayment.getAmount()));
            transferTransaction.setDeliverByDate(transferPayment.getDueDate());
            transferTransaction.setMemo(transferPayment.getMemo());
            transferTransaction.setFromAccount(transferPayment.getFundingAccount());
            transferTransaction.setToAccount(transferPayment.getToAccount());
            transferTransaction.setFrequency(transferPayment.getFrequencyLabel());
            if(!transferTransaction.isOneTime()) {
                transferTransaction.setPayOn(transferPayment.getPayOnDescription());
                transferTransaction.setDuration(transferPayment.getDuration());                    
            }
            return transferTransaction;
        }
    }

}
