/*
 * Lets a cancel button pass the cancel confirmation to CustomerTransactionManager, given either a
 * ready callback handler or a Runnable. The Runnable constructor wraps it in a handler whose
 * onTransactionCancelled runs it, so both forms reach onClick the same way.
 */
package com.braletec.sig.android.activity.listeners;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.activity.JPActivity;

/**
 * Click listener for a transaction's cancel button: asks the customer to confirm the cancel
 * (CustomerTransactionManager's warning dialog) and, once confirmed, runs the given handler.
 */
public class RequestTransactionCancelListener implements View.OnClickListener {

    private JPActivity activity;
    private CustomerTransactionManager.CustomerTransactionCallbackHandler handler;

    public RequestTransactionCancelListener(JPActivity activity,
            CustomerTransactionManager.CustomerTransactionCallbackHandler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * onCancelled runs only when the wrapping handler's onTransactionCancelled is called, not when
     * the button is clicked.
     */
    public RequestTransactionCancelListener(JPActivity activity, final Runnable onCancelled) {
        this(activity, new CustomerTransactionManager.CustomerTransactionCallbackHandler() {
            @Override
            public void onTransactionCancelled() {
                onCancelled.run();
            }
        });
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(v);
        // The listener only starts the confirmation; the handler runs later, from
        // CustomerTransactionManager.
        CustomerTransactionManager.cancelTransaction(activity, handler);
    }
}
