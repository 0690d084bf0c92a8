/*
 * Please-wait task that can be cancelled from the UI. cancelTask marks the result as ignored,
 * removes the task's class from the task context, and dismisses the wait dialog only when the
 * cancel succeeds.
 */
package com.braletec.sig.android.activity.task;

import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.uicore.util.UiHelper;

public abstract class CancelablePleaseWaitTask<ActivityType extends JPActivity, Params, Progress, Result> extends PleaseWaitTask<ActivityType, Params, Progress, Result> {

    @Override
    protected void onPreExecute() {
        activity.showPleaseWait(true);
    }

    public final void cancelTask() {
        ignoreResult = true;
        if (taskContext != null) {
            taskContext.tasks.remove(getClass());
        }
        // cancel returns false when the task has already finished or been cancelled, and the
        // dialog is then left alone.
        if (cancel(true)) UiHelper.dismissPleaseWaitDialog(activity);
    }
}
