/*
 * Submits a verified transfer by its form id and then refreshes the session profile, returning the
 * submit response to the callback. runInBackground creates the shared
 * TransferAccountOptionsService if needed and calls addTransfer with false and a request that
 * carries only the form id. It then creates the application session if it is missing and calls
 * refreshProfile before returning.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.TransferTransaction;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ProfileService;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.service.transfer.TransferAddRequest;
import com.braletec.sig.android.service.transfer.TransferVerifyResponse;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

/**
 * Task for submitting a verified transfer and refreshing the session profile
 */
public class TransfersSubmitAccountTransferTask extends PleaseWaitCallbackFragmentTask {

    @Override
    protected final JPResponse runInBackground(Object... params) {
        TransferTransaction transaction = ((TransferTransaction[]) params)[0];

        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        if (serviceRegistry.transferAccountOptionsService == null) {
            serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(pContext, app);
        }
        TransferAccountOptionsService transferAccountOptionsService = serviceRegistry.transferAccountOptionsService;
        TransferAddRequest transferAddRequest = new TransferAddRequest();
        // Only the form id is set; amount, accounts and the other request fields keep their
        // defaults, so the transaction must already carry a form id.
        transferAddRequest.formId = transaction.getFormId();
        TransferVerifyResponse response = transferAccountOptionsService.addTransfer(transferAddRequest, false);

        JPActivity.getFlavor();
        ProfileService profileService = AppFlavor.getProfileService();
        ChaseApplication application = ChaseApplication.getInstance();
        application.getApplicationContext();
        // A missing session is created here so refreshProfile always has an object to run on.
        if (application.session == null) {
            application.session = new Session();
        }
        // The refresh runs after the submit whether or not the response reports errors, and it
        // finishes before the response is returned.
        application.session.refreshProfile(true, profileService);

        return response;
    }

    @Override
    protected final void deliverResult(Object result) {
        // The cast assumes addTransfer returned a TransferVerifyResponse, which the callback
        // receives unchanged.
        TransferVerifyResponse response = (TransferVerifyResponse) result;
        callback.handleResult(response);
    }
}
