/*
 * Fetches the quick deposit account list and passes it to the callback: runInBackground creates
 * the shared QuickDepositService in the registry only when it is missing, then calls
 * fetchAccounts, and deliverResult casts that result and hands it to callback.handleResult.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickdeposit.QuickDepositAccountsResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositService;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

public class GetDepositAccountsWithLocationsTask extends PleaseWaitCallbackFragmentTask
{

    @Override
    protected final JPResponse runInBackground(Object... params)
    {
        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        // The registry field is shared with the quick deposit tasks below, so whichever task runs
        // first creates the service and later ones reuse it.
        if (serviceRegistry.quickDepositService == null)
            serviceRegistry.quickDepositService = new QuickDepositService(pContext, app);
        return serviceRegistry.quickDepositService.fetchAccounts();
    }
    @Override
    protected final void deliverResult(Object result)
    {
        // The cast assumes fetchAccounts produced a QuickDepositAccountsResponse; a null result
        // passes through the cast and reaches the callback as null.
        QuickDepositAccountsResponse response = (QuickDepositAccountsResponse) result;
        callback.handleResult(response);
    }
}
