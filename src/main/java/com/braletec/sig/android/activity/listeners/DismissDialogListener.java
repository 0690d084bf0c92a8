package com.braletec.sig.android.activity.listeners;

import android.content.DialogInterface;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

/**
 * Dialog button listener that only closes the dialog it belongs to.
 */
public class DismissDialogListener implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialog, int which) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, which);
        dialog.dismiss();
    }
}
