/*
 * Click listener that closes the activity it was built with: each click is first reported to the
 * behavior analytics aspect with the clicked view, and then the activity is finished.
 */
package com.braletec.sig.android.activity.listeners;

import android.app.Activity;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

public class FinishActivityListener implements View.OnClickListener {

    private Activity activity;

    public FinishActivityListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewClick(v);
        activity.finish();
    }
}
