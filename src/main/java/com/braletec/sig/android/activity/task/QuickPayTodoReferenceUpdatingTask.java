/*
 * PleaseWaitTask base whose background step runs the subclass's work and then refreshes the
 * QuickPay to-do reference in the application session. doInBackground is final, so subclasses
 * supply performTask instead and cannot skip the refresh.
 */
package com.braletec.sig.android.activity.task;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoReferenceResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.util.CoreUtil;

/**
 * Extends the Please Wait Task to add an additional service call to load the
 * QuickPay ToDo reference.
 *
 */
public abstract class QuickPayTodoReferenceUpdatingTask<ActivityType extends JPActivity, Params, Progress, Result>
    extends
    PleaseWaitTask<ActivityType, Params, Progress, Result> {

    public abstract Result performTask(Params... params);

    @Override
    @SuppressWarnings("unchecked")
    protected final Result doInBackground(Params... params) {
        // The subclass work runs first; its result is held and then returned unchanged after the
        // reference is stored.
        Result result = performTask(params);
        JPServiceRegistry registry = CoreUtil.getServiceRegistry();
        // Creates the service on the shared registry on first use, so later tasks reuse the same
        // instance.
        if (registry.quickPayTransactionService == null) {
            registry.quickPayTransactionService = new QuickPayTransactionService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
        }
        QuickPayTodoReferenceResponse todoReference = registry.quickPayTransactionService.getTodoReference();

        ((ChaseApplication)activity.getApplication()).getSession().quickPayTodoReference = todoReference;
        return result;
    }
}
