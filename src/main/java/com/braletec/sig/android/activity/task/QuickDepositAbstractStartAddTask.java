/*
 * Starts a quick deposit and, when the start step approves it, verifies it too, returning both
 * responses in one wrapper to a subclass. The deposit comes from a QuickDepositWrapper passed as
 * the first parameter, and the shared QuickDepositService is created only if the registry lacks
 * one. deliverResult shows the unable-to-connect dialog on null and otherwise calls
 * handleStartAddResponse.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.QuickDepositResponseWrapper;
import com.braletec.sig.android.domain.QuickDepositWrapper;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.service.quickdeposit.QuickDepositStartResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositVerifyResponse;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;

public abstract class QuickDepositAbstractStartAddTask<T extends JPFragment> extends PleaseWaitFragmentTask<T, Object, Void, Object>
{

    /**
     * Kept across runs of the same task instance; each run sets the deposit and start response
     * again.
     */
    private QuickDepositResponseWrapper responseWrapper;

    @Override
    protected final Serializable runInBackground(Object... params)
    {

        QuickDepositWrapper quickDepositWrapper = ((QuickDepositWrapper[]) params)[0];

        if (responseWrapper == null)
        {
            responseWrapper = new QuickDepositResponseWrapper();
        }
        responseWrapper.setQuickDeposit(quickDepositWrapper.getQuickDeposit());

        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        if (serviceRegistry.quickDepositService == null)
            serviceRegistry.quickDepositService = new QuickDepositService(pContext, app);

        QuickDepositService quickDepositService = serviceRegistry.quickDepositService;
        // Only the deposit itself is sent here; the corrected routing number, account number and
        // amount on the wrapper are not used by this step.
        QuickDepositStartResponse response = quickDepositService.startDeposit(quickDepositWrapper.getQuickDeposit());
        responseWrapper.setQuickDepositStartResponse(response);


        // Verification runs only when the start had no errors and reports approval. For example,
        // an error-free start that is not approved returns a wrapper with just the start response,
        // and the handler sees no verify response set in this run.
        if (!response.hasErrors() && response.isApprovedForDeposit())
        {
            QuickDepositVerifyResponse depositVerifyResponse = quickDepositService.verifyDeposit(quickDepositWrapper.getQuickDeposit());
            responseWrapper.setQuickDepositVerifyResponse(depositVerifyResponse);
        }
        return responseWrapper;
    }

    @Override
    protected final void deliverResult(Object result)
    {
        QuickDepositResponseWrapper caughtResult = (QuickDepositResponseWrapper) result;
        // Null means a connection failure, so the dialog is shown and the subclass is never
        // called.
        if (caughtResult == null)
        {
            UiHelper.showUnableToConnectDialog(fragment.getActivity());
            return;
        }
        handleStartAddResponse(caughtResult);
    }

    protected abstract void handleStartAddResponse(QuickDepositResponseWrapper caughtResult);


}
