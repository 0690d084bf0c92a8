package com.braletec.sig.android.activity.listeners;

import android.app.Activity;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

/**
 * Click listener that shows the activity's managed dialog with the given id (e.g. -2000 for the
 * date picker).
 */
public class ShowDialogListener implements View.OnClickListener {

    private Activity activity;
    private int dialogId;

    public ShowDialogListener(Activity activity, int dialogId) {
        this.activity = activity;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(v);
        activity.showDialog(dialogId);
    }
}
