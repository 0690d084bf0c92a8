/*
 * Activity task base that shows a wait spinner before it runs and hides it when it finishes or is
 * cancelled. The hide happens only if this is the last please-wait task the activity counts.
 * Subclasses define how the spinner is actually shown and hidden.
 */
package com.braletec.sig.android.activity.task;

import com.braletec.sig.android.activity.ActivityTask;
import com.braletec.sig.android.activity.JPActivity;

public abstract class WaitSpinnerTask<ActivityType extends JPActivity, Params, Progress, Result> extends ActivityTask<ActivityType, Params, Progress, Result> {

    public WaitSpinnerTask() {

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        // Example: with two please-wait tasks counted the spinner stays up, while a count of 1 or
        // less hides it, on the assumption that the count still includes this task.
        if (activity.countPleaseWaitTasks() <= 1) {
            hideSpinner();
        }
    }

    @Override
    public final void onPostExecute(final Result result) {

        // The spinner is hidden before super.onPostExecute, so it is already gone while the result
        // is being handled.
        if (activity.countPleaseWaitTasks() <= 1) {
            hideSpinner();
        }

        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        showSpinner();
    }

    public abstract void showSpinner();

    public abstract void hideSpinner();

}
