/*
 * Base for a cancelable task that fetches the account sweep list through the money-movement
 * service and passes a response without errors to handleSweepList. Because it extends
 * CancelablePleaseWaitTask, the wait indicator is shown before the work starts and cancelTask is
 * available to stop it.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.ListAccountSweepResponse;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.MoneyMovementService;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.List;

/**
 * Fetches the list of account sweeps.
 */
public abstract class AbstractListAccountSweepTask<ActivityType extends JPActivity> extends
        CancelablePleaseWaitTask {

    public AbstractListAccountSweepTask() {
        super();
    }

    protected abstract void handleSweepList(ListAccountSweepResponse response);

    @Override
    protected final Object runInBackground(Object... params) {
        activity.getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication jpApplication = ChaseApplication.getInstance();
        // The money-movement service lives in the shared registry and is built on first use, so
        // later tasks reuse the same instance.
        if (registry.moneyMovementService == null) {
            registry.moneyMovementService = new MoneyMovementService(applicationContext, jpApplication);
        }
        return registry.moneyMovementService.listAccountSweep();
    }

    @Override
    protected final void onTaskComplete(Object result) {
        ListAccountSweepResponse response = (ListAccountSweepResponse) result;
        // Both error dialogs use the tag "dialogError"; when the response carries several errors,
        // only the first one is shown.
        if (response == null) {
            UiHelper.showTitledErrorDialog(activity, "dialogError", activity.getString(R.string.generic_error_message));
        } else if (response.hasErrors()) {
            List<IServiceError> errors = response.getErrorMessages();
            UiHelper.showFirstErrorDialog(activity, "dialogError", errors);
        } else {
            // Reached only for a non-null response without errors.
            handleSweepList(response);
        }
    }

}
