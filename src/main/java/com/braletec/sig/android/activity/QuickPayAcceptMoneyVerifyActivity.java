/*
 * Lets the user review a payment to be accepted, then submits it. The screen shows the transaction
 * details and the first details item's funds-availability footnote. Continue runs
 * SubmitAcceptMoneyVerifyTask, which calls the accept-money service and notifies the activity on
 * success. The task's completion handler then shows service errors or opens
 * QuickPayAcceptMoneyConfirmationActivity with the updated transaction. Cancel uses the finish
 * listener.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.QuickPayTodoReferenceUpdatingTask;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.view.QuickPayLegacyDetailView;

import java.util.ArrayList;

public class QuickPayAcceptMoneyVerifyActivity extends AuthenticatedNavDrawerActivity {
    @SuppressWarnings("unchecked")
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setContentLayout(R.layout.qp_accept_money_verify_screen);
        setTitle(R.string.qp_verify_title);
        QuickPayAcceptMoneyTransaction transaction = (QuickPayAcceptMoneyTransaction) getIntent().getExtras().getSerializable("quick_pay_transaction");
        QuickPayLegacyDetailView detailView = new QuickPayLegacyDetailView(this, transaction,
                (ChaseApplication) getApplication());
        ((LinearLayout) findViewById(R.id.complete_static_text_area)).addView(detailView);

        // The details extra here is a list and only its first element is used, so an empty list
        // throws. A null first element just skips the footnote.
        QuickPayTransactionActivityItem details = ((ArrayList<QuickPayTransactionActivityItem>) getIntent().getExtras().getSerializable("quick_pay_details")).get(0);
        if (details != null) {
            LabeledValue footnote = details.getFundsAvailabilityMessage();
            if (footnote != null) {
                showLabeledFootnote(footnote.getLabel(), footnote.getValue());
            }
        }

        setClickListener(R.id.button_continue, new View.OnClickListener() {
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);

                // The isRunning check stops repeated taps from submitting the same acceptance
                // twice.
                SubmitAcceptMoneyVerifyTask task = taskManager.getTask(SubmitAcceptMoneyVerifyTask.class);
                if (!task.isRunning()) {
                    task.execute();
                }
            }
        });

        setClickListener(R.id.button_cancel, getFinishClickListener());
    }

    /**
     * Reaches the screen only through the inherited activity field, casting it to this activity to
     * read the intent and the service factory.
     */
    public static class SubmitAcceptMoneyVerifyTask extends QuickPayTodoReferenceUpdatingTask {
        @Override
        public final Object performTask(Object... args) {
            // The transaction comes from the activity's intent; the args are ignored.
            QuickPayAcceptMoneyTransaction transaction = (QuickPayAcceptMoneyTransaction) ((QuickPayAcceptMoneyVerifyActivity) activity).getIntent().getExtras().getSerializable("quick_pay_transaction");
            QuickPayAcceptMoneyResponse response = ((QuickPayAcceptMoneyVerifyActivity) activity).getServiceFactory().getAcceptMoneyService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance()).acceptMoney(transaction);

            // onTransactionSubmitted runs only for a non-null response without errors.
            if (response != null && !response.hasErrors()) {
                ((QuickPayAcceptMoneyVerifyActivity) activity).onTransactionSubmitted();
            }

            return response;
        }

        @Override
        protected final void onTaskComplete(Object o) {
            QuickPayAcceptMoneyResponse response = (QuickPayAcceptMoneyResponse) o;
            // A null response ends handling here: nothing is shown and no screen is opened.
            if (response == null) {
                return;
            }
            if (response.hasErrors()) {
                ((QuickPayAcceptMoneyVerifyActivity) activity).showServiceErrors(response.getErrorMessages());
            } else {
                Intent intent = new Intent(activity, QuickPayAcceptMoneyConfirmationActivity.class);
                // The transaction is read from the intent again and updated with the status and
                // accepted-on values from the response before being forwarded.
                QuickPayTransaction transaction = (QuickPayTransaction) ((QuickPayAcceptMoneyVerifyActivity) activity).getIntent().getExtras().getSerializable("quick_pay_transaction");
                transaction.setIsSubmitted(true);
                transaction.setStatus(response.getTransactionDetails().getStatus().getValue());
                transaction.setAcceptedOn(response.getTransactionDetails().getAcceptedOn().getValue());

                // The details object goes on as a single item, matching the confirmation screen's
                // read of quick_pay_details.
                intent.putExtra("quick_pay_details", response.getTransactionDetails());
                intent.putExtra("quick_pay_transaction", transaction);

                ((QuickPayAcceptMoneyVerifyActivity) activity).startActivity(intent);
            }
        }
    }
}
