package com.braletec.sig.android;

import android.app.Activity;

import com.braletec.sig.android.activity.JPActivity;

/**
 * Cancel handler of a transaction screen: when the customer confirms the cancel, the screen that
 * started the cancel is closed.
 */
public class CustomerTransactionCallbackHandler implements CustomerTransactionManager.CustomerTransactionCallbackHandler {

    private Activity activity;

    /** host is the activity whose screen asks for the cancel; activity is the one to close. */
    public CustomerTransactionCallbackHandler(JPActivity host, Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransactionCancelled() {
        activity.finish();
    }
}
