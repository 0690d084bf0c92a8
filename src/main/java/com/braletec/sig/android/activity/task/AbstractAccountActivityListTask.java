/*
 * Base for background tasks that load an account's transaction list and pass the result to a
 * subclass. runInBackground takes the filter as its first parameter, makes sure the shared
 * registry holds a transaction service, and returns that service's response. onTaskComplete then
 * routes the response to an error dialog or to handleActivityList.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.AccountActivityListResponse;
import com.braletec.sig.android.domain.AccountSortFilter;
import com.braletec.sig.android.service.AccountTransactionService;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.List;

/**
 * Fetches an account's transaction activity.
 */
public abstract class AbstractAccountActivityListTask<ActivityType extends JPActivity>
        extends PleaseWaitTask<ActivityType, Object, Void, Object> {

    /**
     * Called on completion only for a non-null response that has no errors.
     */
    protected abstract void handleActivityList(AccountActivityListResponse response);

    @Override
    protected final Object runInBackground(Object... params) {
        // The first parameter must be an AccountSortFilter; anything else throws
        // ClassCastException.
        AccountSortFilter filter = (AccountSortFilter) params[0];
        activity.getApplication();
        // The registry is shared, so the service is created on first use and reused by later
        // tasks.
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication jpApplication = ChaseApplication.getInstance();
        if (registry.accountTransactionService == null) {
            registry.accountTransactionService = new AccountTransactionService(applicationContext, jpApplication);
        }
        return registry.accountTransactionService.getAccountTransactions(filter);
    }

    @Override
    protected final void onTaskComplete(Object result) {
        AccountActivityListResponse response = (AccountActivityListResponse) result;
        // A null response has no error list to show, so the generic message is used instead; a
        // response with errors shows its own messages.
        if (response == null) {
            String error = activity.getString(R.string.generic_error_message);
            UiHelper.showErrorFinishActivityDialog(activity, error);
        } else if (response.hasErrors()) {
            List<IServiceError> errors = response.getErrorMessages();
            UiHelper.showServiceErrorsDialog(activity, errors);
        } else {
            handleActivityList(response);
        }
    }
}
