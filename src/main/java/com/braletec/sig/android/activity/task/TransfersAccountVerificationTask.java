/*
 * Sends a transfer for verification before it is submitted. runInBackground copies the amount,
 * memo, due date and both account ids from the first TransferTransaction parameter into a
 * TransferAddRequest. It calls addTransfer with true as the second argument on the shared
 * TransferAccountOptionsService, and deliverResult passes the resulting TransferVerifyResponse to
 * the callback.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferAddRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

/**
 * Task for verifying a transfer before it is submitted
 */
public class TransfersAccountVerificationTask extends PleaseWaitCallbackFragmentTask {

    @Override
    protected final JPResponse runInBackground(Object... params) {
        TransferTransaction transaction = ((TransferTransaction[]) params)[0];

        TransferAddRequest transferAddRequest = new TransferAddRequest();
        // The form id is left null and the full transfer details are sent; the submit task does
        // the opposite, sending only the form id with false.
        transferAddRequest.formId = null;
        transferAddRequest.amount = transaction.getAmount().toPlainStringWithTwoDecimals();
        transferAddRequest.memo = transaction.getMemo();
        transferAddRequest.dueDate = transaction.getDeliverByDate();
        // Both account ids are parsed as longs, so a null or non-numeric id throws
        // NumberFormatException and no request is sent.
        transferAddRequest.accountId = Long.parseLong(transaction.getFromAccountId());
        transferAddRequest.creditAccountId = Long.parseLong(transaction.getToAccountId());

        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        if (serviceRegistry.transferAccountOptionsService == null) {
            serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(pContext, app);
        }
        // The service is created only when the registry lacks one, and is then shared with the
        // other transfer tasks.
        return serviceRegistry.transferAccountOptionsService.addTransfer(transferAddRequest, true);
    }

    @Override
    protected final void deliverResult(Object result) {
        TransferVerifyResponse response = (TransferVerifyResponse) result;
        callback.handleResult(response);
    }
}
