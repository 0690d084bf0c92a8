/*
 * Starts a quick deposit from a bare QuickDeposit and, if the start step is error-free and
 * approved, verifies the same deposit. Both responses are returned together in one wrapper. The
 * shared QuickDepositService is created lazily, and deliverResult either shows the
 * unable-to-connect dialog for a null result or passes the wrapper to handleStartAndAddResponse.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.domain.QuickDepositResponseWrapper;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;

public abstract class QuickDepositAbstractStartAndAddTask<T extends JPFragment> extends PleaseWaitFragmentTask<T, Object, Void, Object>
{

    /**
     * Reused across runs; unlike the wrapper-based start task, setQuickDeposit is never called, so
     * the wrapper holds only the service responses.
     */
    private QuickDepositResponseWrapper responseWrapper;

    @Override
    protected final Serializable runInBackground(Object... params)
    {

        // params must be a QuickDeposit array; only element 0 is used, and the same deposit goes
        // to both the start and verify calls.
        QuickDeposit[] quickDeposit = (QuickDeposit[]) params;

        if (responseWrapper == null)
        {
            responseWrapper = new QuickDepositResponseWrapper();
        }

        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        if (serviceRegistry.quickDepositService == null)
            serviceRegistry.quickDepositService = new QuickDepositService(pContext, app);

        QuickDepositService quickDepositService = serviceRegistry.quickDepositService;
        QuickDepositStartResponse response = quickDepositService.startDeposit(quickDeposit[0]);
        responseWrapper.setQuickDepositStartResponse(response);


        // Both checks must pass; a start with errors, or one that is not approved, skips
        // verifyDeposit and leaves the wrapper without a verify response from this run.
        if (!response.hasErrors() && response.isApprovedForDeposit())
        {
            QuickDepositVerifyResponse depositVerifyResponse = quickDepositService.verifyDeposit(quickDeposit[0]);
            responseWrapper.setQuickDepositVerifyResponse(depositVerifyResponse);
        }
        return responseWrapper;
    }

    @Override
    protected final void deliverResult(Object result)
    {
        QuickDepositResponseWrapper caughtResult = (QuickDepositResponseWrapper) result;
        // A null result shows the dialog and returns before the subclass handler.
        if (caughtResult == null)
        {
            UiHelper.showUnableToConnectDialog(fragment.getActivity());
            return;
        }
        handleStartAndAddResponse(caughtResult);
    }

    protected abstract void handleStartAndAddResponse(QuickDepositResponseWrapper caughtResult);


}
