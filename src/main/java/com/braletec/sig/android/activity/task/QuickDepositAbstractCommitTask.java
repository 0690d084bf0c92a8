/*
 * Commits a quick deposit and hands the combined result to a subclass. runInBackground reads a
 * QuickDepositWrapper from the first parameter and stores its deposit in a response wrapper that
 * the task keeps. It then calls completeDeposit with the corrected routing number, account number
 * and amount, notifies the hosting activity when the commit has no errors, and returns the
 * wrapper. deliverResult shows the unable-to-connect dialog on a null result and otherwise passes
 * the wrapper to handleCommitResponse.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.QuickDepositResponseWrapper;
import com.braletec.sig.android.domain.QuickDepositWrapper;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositCompleteResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.io.Serializable;

public abstract class QuickDepositAbstractCommitTask<T extends JPFragment> extends PleaseWaitFragmentTask<T, Object, Void, Object>
{

    /**
     * Created on the first run and kept for the task's lifetime, so each later run overwrites the
     * deposit and complete response held here.
     */
    private QuickDepositResponseWrapper responseWrapper;

    @Override
    protected final Serializable runInBackground(Object... params)
    {

        // params must really be a QuickDepositWrapper array, not an Object array holding one, or
        // the cast throws ClassCastException; only the first element is used.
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
        // Only the deposit and the three corrected values are sent; any other field of the wrapper
        // is ignored by this call.
        QuickDepositCompleteResponse quickDepositCompleteResponse = quickDepositService.completeDeposit(quickDepositWrapper.getQuickDeposit(),
                quickDepositWrapper.getCorrectedRoutingNumber(),
                quickDepositWrapper.getCorrectedAccountNumber(),
                quickDepositWrapper.getCorrectedDepositAmount());

        // The activity is told the money was accepted only when the commit reports no errors. This
        // happens inside runTask, before deliverResult, and only while the fragment is attached.
        if (!quickDepositCompleteResponse.hasErrors())
        {
            JPActivity activity = ((JPActivity) fragment.getActivity());
            if (activity != null)
            {
                activity.onAcceptMoneyVerified();
            }
        }
        // The complete response is stored whether or not it has errors, so the subclass handler
        // receives the error details as well.
        responseWrapper.setQuickDepositCompleteResponse(quickDepositCompleteResponse);

        return responseWrapper;
    }

    @Override
    protected final void deliverResult(Object result)
    {
        QuickDepositResponseWrapper caughtResult = (QuickDepositResponseWrapper) result;
        // A null result is treated as a connection failure: the dialog is shown and the subclass
        // handler is not called.
        if (caughtResult == null)
        {
            UiHelper.showUnableToConnectDialog(fragment.getActivity());
            return;
        }
        handleCommitResponse(caughtResult);
    }

    /**
     * Called only with a non-null wrapper; the subclass decides how to present success or errors
     * from the stored complete response.
     */
    protected abstract void handleCommitResponse(QuickDepositResponseWrapper caughtResult);


}
