package com.braletec.sig.android;

import android.content.Intent;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.BillPayPayeeEditVerifyActivity;
import com.braletec.sig.android.activity.JPActivity;

/**
 * Keeps the state of the customer's current transaction.
 */
public class CustomerTransactionManager {

    /**
     * All state is static, so a process has one transaction at a time. Starting a new one discards
     * the previous intent and callback.
     */
    private static boolean inTransaction;
    /**
     * The intent of the next activity in the current transaction
     */
    private static Intent pendingIntent;
    /**
     * An object which will be called when the customer's transaction is cancelled.
     */
    private static CustomerTransactionCallbackHandler callbackHandler;

    /**
     * Start a new customer transaction.
     *
     * @param nextIntent - The intent of the next activity that you want to show.
     */
    public static void startTransaction(final Intent nextIntent) {
        inTransaction = true;
        pendingIntent = nextIntent;
        callbackHandler = null;
    }

    /**
     * End the current customer transaction.
     */
    public static void endTransaction() {
        inTransaction = false;
        pendingIntent = null;
        callbackHandler = null;
    }

    /**
     * Check whether or not we're in the middle of a transaction
     *
     * @return true/false
     */
    public static boolean isInTransaction() {
        return inTransaction;
    }

    /**
     * Show the transaction cancel warning dialog on the given activity.
     */
    public static void showCancelWarning(final AuthenticatedNavDrawerActivity activity) {
        activity.showDialogFragment("dialogTransactionCancelWarning", null);
    }

    /**
     * Show the cancel warning dialog on the given activity and keep the callback for the cancellation.
     */
    public static void cancelTransaction(final JPActivity currentActivity, final CustomerTransactionCallbackHandler callback) {
        // Cancelling drops the pending intent but leaves inTransaction true. endTransaction must
        // still be called to finish.
        pendingIntent = null;
        callbackHandler = callback;
        // Bill pay payee edits get their own dialog key; every other screen shares the generic
        // one.
        if (currentActivity instanceof BillPayPayeeEditVerifyActivity) {
            // use different warning dialog for bill pay
            currentActivity.showDialogFragment("dialogPayeeCancelWarning", null);
        } else {
            currentActivity.showDialogFragment("dialogTransactionCancelWarning", null);
        }
    }

    /**
     * Get the pending intent to follow the current activity.
     */
    public static Intent getPendingIntent() {
        return pendingIntent;
    }

    /**
     * Get the callback to handle the response after a transaction is cancelled.
     */
    public static CustomerTransactionCallbackHandler getCallbackHandler() {
        return callbackHandler;
    }

    public static int getCancelWarningResId() {
        return com.braletec.sig.android.quickpay.R.string.transaction_cancel_warning;
    }

    /**
     * Callback handler to fire when a transaction is cancelled.
     */
    public interface CustomerTransactionCallbackHandler {
        /**
         * Called when the transaction is cancelled.
         */
        public void onTransactionCancelled();
    }
}
