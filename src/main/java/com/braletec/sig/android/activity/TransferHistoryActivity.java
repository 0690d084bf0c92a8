/*
 * Lists transfers and opens TransferDetailActivity for a tapped entry, leaving list loading and
 * restore to AbstractHistoryActivity. History is fetched through RetrieveTransferHistoryTask,
 * which supplies the transfer service for the base retrieve task.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.StringUtil;

@ScreenDetail(values = {"transfer/list", "transfer/pendingapproval/list"})
public class TransferHistoryActivity extends AbstractHistoryActivity {

    @Override
    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(name, context, attributeSet);
    }

    @Override
    protected final void openDetail(Transaction transaction) {
        // The cast assumes the base class passes only transfer transactions here, as loaded by
        // RetrieveTransferHistoryTask. The detail screen receives the transaction id under
        // "payment_id".
        TransferTransaction transferTransaction = (TransferTransaction) transaction;
        Intent intent = new Intent(getBaseContext(), TransferDetailActivity.class);
        intent.putExtra("payment_id", transferTransaction.getTransactionId());

        // The status key is added only when StringUtil.D accepts listedStatus; otherwise
        // the detail screen gets no such extra.
        if (StringUtil.isNotBlank(listedStatus)) {
          intent.putExtra("STATUS_OF_LISTED_ACTIVITY", listedStatus);
        }
        startActivity(intent);
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        // super runs first so the base class is set up before history is restored from the saved
        // state or fetched anew.
        restoreOrFetchHistory(savedInstanceState);
    }

    @Override
    protected final int getTitleResId() {
        return R.string.title_res_id;
    }

    @Override
    protected final Class<? extends AbstractRetrieveHistoryTask<TransferTransaction>> getRetrieveTaskClass() {
        return RetrieveTransferHistoryTask.class;
    }

    @Override
    protected final Class<? extends JPActivity> getDetailActivityClass() {
        return TransferDetailActivity.class;
    }

    @Override
    protected final Class<? extends AbstractHistoryActivity.AbstractRetrieveHistoryTask<Payment>> getPaymentRetrieveTaskClass() {
        return null;
    }

    public static class RetrieveTransferHistoryTask extends AbstractRetrieveHistoryTask<TransferTransaction> {

        /**
         * Asks JPServiceRegistry.createTransferService for a service built from the application
         * context and the application instance each time it is called.
         */
        @Override
        protected final MoveMoneyService<TransferTransaction> getMoveMoneyService() {
        	activity.getApplication();
            ChaseApplication.getServiceRegistry();
            return JPServiceRegistry.createTransferService (
            		ChaseApplication.getInstance().getApplicationContext(),
            		ChaseApplication.getInstance());
        }
    }
}
