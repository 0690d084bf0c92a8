package com.braletec.sig.android.activity;

import android.content.Intent;

import com.braletec.sig.android.CustomerTransactionManager;

/**
 * Cancel handler of a transaction screen that, once the customer confirms the cancel, returns to
 * the screen of the navigation category selectCluster names for the screen being left.
 * activity is the screen the cancel starts from.
 */
public abstract class NavCategory implements CustomerTransactionManager.CustomerTransactionCallbackHandler {
    public JPActivity activity;

    public abstract Class selectCluster(JPActivity currentActivity);

    @Override
    public void onTransactionCancelled() {
        Intent intent = new Intent(this.activity, selectCluster(this.activity));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
        this.activity.finish();
    }
}
