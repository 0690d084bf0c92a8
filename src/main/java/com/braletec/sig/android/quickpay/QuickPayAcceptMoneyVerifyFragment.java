/*
 * Shows the accept-money verification screen and submits the acceptance. onCreateView reads the
 * transaction and a list of activity items from the arguments, adds a legacy detail view and
 * forwards the first item's funds message to the host. It also wires the verify button to
 * SubmitAcceptMoneyVerifyTask and the cancel button to finishing the activity. The task sends the
 * transaction taken from the activity's launch intent to QuickPayTransactionService.acceptMoney
 * and notifies the host on success. deliverResult then either shows the service errors, or updates
 * the fragment's own transaction and hands it back with the response details through returnResult.
 */
package com.braletec.sig.android.quickpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.quickpay.view.QuickPayLegacyDetailView;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.ArrayList;

public class QuickPayAcceptMoneyVerifyFragment extends JPFragment {

    private View rootView;
    /**
     * Read from the fragment arguments; deliverResult later marks this same object submitted and
     * sets its status and accepted date before returning it.
     */
    private QuickPayAcceptMoneyTransaction transaction;
    /**
     * Only the first element is used.
     */
    private ArrayList<QuickPayTransactionActivityItem> activityItems;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootView = layoutInflater.inflate(R.layout.qp_accept_money_verify, container, false);
        getActivity().setTitle(R.string.qp_accept_money_title);

        // Both values are fetched with get and cast, so the stored types must match; unlike the
        // confirmation fragment, this one expects a list under quick_pay_details.
        transaction = (QuickPayAcceptMoneyTransaction) getArguments().get("quick_pay_transaction");
        activityItems = (ArrayList<QuickPayTransactionActivityItem>) getArguments().get("quick_pay_details");

        QuickPayLegacyDetailView detailView = new QuickPayLegacyDetailView(getActivity(), transaction, BaseApplication.getInstance());
        ((LinearLayout) this.rootView.findViewById(R.id.qp_detail_main)).addView(detailView);

        // The list must be present and non-empty, since get(0) throws otherwise; the check below
        // only guards against a null first element.
        QuickPayTransactionActivityItem transactionActivityItem = activityItems.get(0);
        if (transactionActivityItem != null) {
            LabeledValue labeledValue = transactionActivityItem.getFundsAvailabilityMessage();
            // Both label and value are forwarded, and only to a host that implements the verify
            // contract.
            if (labeledValue != null && getActivity() instanceof IQuickPayAcceptMoneyVerifyContract) {
                IQuickPayAcceptMoneyVerifyContract callback = (IQuickPayAcceptMoneyVerifyContract)getActivity();
                callback.showFundsMessage(labeledValue.getLabel(), labeledValue.getValue());
            }
        }

        // Captured so the click listeners can start the task and reach the activity when clicked.
        final QuickPayAcceptMoneyVerifyFragment fragment = this;
        this.rootView.findViewById(R.id.todo_accept_money_verify_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // executeTask receives the task class, not an instance.
                fragment.executeTask(SubmitAcceptMoneyVerifyTask.class);
            }
        });

        this.rootView.findViewById(R.id.todo_accept_money_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel finishes the activity directly and sets no result here.
                fragment.getActivity().finish();
            }
        });

        return this.rootView;
    }

    /**
     * Submits the acceptance: performRequest sends it and returns the response, and deliverResult
     * receives that response and updates the UI. The fragment field is inherited, not declared in
     * this class.
     */
    public static class SubmitAcceptMoneyVerifyTask extends QuickPayTodoReferenceUpdatingFragmentTask {

        @Override
        protected final JPResponse performRequest(Object[] params) {
            Activity activity = fragment.getActivity();
            // The transaction sent comes from the activity's launch intent extras, not from the
            // fragment's field that deliverResult later updates.
            Intent activityIntent = activity.getIntent();
            QuickPayAcceptMoneyTransaction transaction = (QuickPayAcceptMoneyTransaction) activityIntent.getExtras().getSerializable("quick_pay_transaction");
            JPServiceRegistry registry = CoreUtil.getServiceRegistry();
            Context applicationContext = BaseApplication.getInstance().getApplicationContext();
            BaseApplication application = BaseApplication.getInstance();
            // create the transaction service on first use
            if (registry.quickPayTransactionService == null) {
                // The service is stored on the shared registry, so later callers reuse this
                // instance.
                registry.quickPayTransactionService = new QuickPayTransactionService(applicationContext, application);
            }
            QuickPayAcceptMoneyResponse response = registry.quickPayTransactionService.acceptMoney(transaction);
            // The host is notified here, inside performRequest, only when a response exists and
            // has no errors; a null response skips the callback and is still returned.
            if (response != null && !response.hasErrors() &&
                    fragment.getActivity() instanceof IQuickPayAcceptMoneyVerifyContract) {
                IQuickPayAcceptMoneyVerifyContract callback = (IQuickPayAcceptMoneyVerifyContract)fragment.getActivity();
                callback.onAcceptMoneyVerified();
            }
            return response;
        }

        @Override
        protected final void deliverResult(Object result) {
            QuickPayAcceptMoneyResponse qpTransactionResult = (QuickPayAcceptMoneyResponse)result;
            // On errors the messages are shown in a dialog and nothing is returned to the host.
            if (qpTransactionResult.hasErrors()) {
                UiHelper.showServiceErrorsDialog(fragment.getActivity(), qpTransactionResult.getErrorMessages());
            } else {
                // The fragment is cast to this outer class to reach its private transaction, which
                // is marked submitted and given the status and accepted date from the response
                // details; those details and both values must be present.
                Intent resultIntent = new Intent();
                ((QuickPayAcceptMoneyVerifyFragment) fragment).transaction.setIsSubmitted(true);
                ((QuickPayAcceptMoneyVerifyFragment) fragment).transaction.setStatus(qpTransactionResult.getTransactionDetails().getStatus().getValue());
                ((QuickPayAcceptMoneyVerifyFragment) fragment).transaction.setAcceptedOn(qpTransactionResult.getTransactionDetails().getAcceptedOn().getValue());

                // The details and the updated transaction go back under the same key names the
                // fragments use for their arguments.
                resultIntent.putExtra("quick_pay_details", qpTransactionResult.getTransactionDetails());
                resultIntent.putExtra("quick_pay_transaction", ((QuickPayAcceptMoneyVerifyFragment) fragment).transaction);

                // Without the verify contract on the host, the result intent is built but never
                // delivered.
                if (fragment.getActivity() instanceof IQuickPayAcceptMoneyVerifyContract) {
                    IQuickPayAcceptMoneyVerifyContract callback = (IQuickPayAcceptMoneyVerifyContract)fragment.getActivity();
                    callback.returnResult(resultIntent);
                }
            }
        }
    }
}
