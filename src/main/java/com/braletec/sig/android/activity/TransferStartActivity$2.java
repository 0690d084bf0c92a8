package com.braletec.sig.android.activity;

import android.os.AsyncTask;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.ButtonDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.JPSpinnerDetailRow;

/**
 * Continue handler: validates the form, builds the transaction from it and submits it for
 * verification.
 */
class TransferStartActivity$2 implements View.OnClickListener {
private TransferStartActivity activity;
TransferStartActivity$2(TransferStartActivity activity) {
this.activity = activity;
}

    @Override
    public void onClick(View view) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(view);
        // do validations
        if (activity.validateForm()) {
            JPSpinnerDetailRow toRow = activity.getPayToRow();
            JPSpinnerDetailRow.RowSpinnerAdapter rowToadapter = toRow.new RowSpinnerAdapter();
            JPSpinnerDetailRow fromRow = activity.getPayFromRow();
            JPSpinnerDetailRow.RowSpinnerAdapter rowFromadapter = fromRow.new RowSpinnerAdapter();

            TransferTransaction transaction = new TransferTransaction();
            transaction.setAmount(activity.getEnteredAmount());

            transaction.setDeliverByDate(StringUtil.parseDate(((ButtonDetailRow) activity.getDetailRow("DATE"))
                    .getButtonText()));

            DetailView dv = (DetailView) activity.findViewById(R.id.detail_view_transfers_start);
            // An empty memo is normalized to "".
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
            // A task that is already running is not started again, so repeated taps do not
            // resubmit.
            if (submitAccountVerificationTask.getStatus() != AsyncTask.Status.RUNNING) {
                submitAccountVerificationTask.execute(new TransferTransaction[]{activity.transaction});
            }
        }

    }
}
