package com.braletec.sig.android.activity;

import android.os.AsyncTask;

/**
 * AsyncTask bound to a screen: runInBackground does the work off the UI thread and onTaskComplete
 * gets the result on it, unless the TaskContext marked the result as ignored (the screen went
 * away). TaskContext sets activity and taskContext when it creates the task.
 */
public abstract class ActivityTask<ActivityType extends JPActivity, Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
    public ActivityType activity;
    public TaskContext taskContext;
    public boolean ignoreResult;

    public final ActivityType getActivity() {
        return this.activity;
    }

    public final boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    /** Whether a failed run may be started again; tasks whose failure is final say no. */
    public boolean shouldRetry() {
        return true;
    }

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    protected Result runInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        if (!this.ignoreResult && this.activity != null) {
            onTaskComplete(result);
        }
    }

    protected void onTaskComplete(Result result) {
    }
}
