package com.braletec.sig.android.activity.listeners;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

/**
 * Click listener that starts the given activity with the extras put on this listener.
 */
public class StartActivityListener implements View.OnClickListener {

    private Activity activity;
    private Class<?> activityClass;
    /** Extras added to the started intent. */
    public Bundle extras = new Bundle();
    /** Clears the activities above the target. */
    public boolean clearTop;
    /** Reuses the target when it is already on top. */
    public boolean singleTop;
    /** Finishes the current activity once the target is started. */
    public boolean finishAfterStart;
    public boolean finishCurrent;
    /** Passes the current activity's intent extras on to the target. */
    public boolean forwardExtras;
    public boolean copyIntentExtras;

    public StartActivityListener(Activity activity, Class<?> activityClass) {
        this.activity = activity;
        this.activityClass = activityClass;
    }

    public void putExtra(String key, String value) {
        extras.putString(key, value);
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(v);
        Intent intent = new Intent(activity, activityClass);
        // The current extras go first so the listener's own extras win on equal keys.
        if ((forwardExtras || copyIntentExtras) && activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        intent.putExtras(extras);
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
        if (finishAfterStart || finishCurrent) {
            activity.finish();
        }
    }
}
