/*
 * Fetches the transfer options for a pair of accounts. runInBackground puts the debit and credit
 * account ids into a key-value table and creates the shared TransferAccountOptionsService if the
 * registry lacks one. It then returns fetchOptions for that table, and deliverResult casts the
 * result to TransferOptionsResponse for the callback.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.transfer.TransferAccountOptionsService;
import com.braletec.sig.android.uicore.fragment.PleaseWaitCallbackFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;

import java.util.Hashtable;

/**
 * Task that retrieves the account options for a transfer.
 */
public class RetrieveTransferAccountOptionsTask extends PleaseWaitCallbackFragmentTask {

    @Override
    protected final JPResponse runInBackground(Object... params) {
        // params must be a String array with the debit id at index 0 and the credit id at index 1;
        // fewer than two elements throws, and Hashtable.put throws NullPointerException on a null
        // id.
        String[] accounts = (String[]) params;
        Hashtable<String, String> keyValue = new Hashtable<String, String>();
        // With a null params array the table stays empty and fetchOptions is called with no
        // account keys.
        if (accounts != null) {
            keyValue.put("debitAccountId", accounts[0]);
            keyValue.put("creditAccountId", accounts[1]);
        }

        JPServiceRegistry serviceRegistry = CoreUtil.getServiceRegistry();
        Context pContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication app = ChaseApplication.getInstance();
        // Created once and shared through the registry with the other transfer tasks.
        if (serviceRegistry.transferAccountOptionsService == null) {
            serviceRegistry.transferAccountOptionsService = new TransferAccountOptionsService(pContext, app);
        }

        return serviceRegistry.transferAccountOptionsService.fetchOptions(keyValue);
    }

    @Override
    protected final void deliverResult(Object result) {
        TransferOptionsResponse response = (TransferOptionsResponse) result;
        callback.handleResult(response);
    }
}
