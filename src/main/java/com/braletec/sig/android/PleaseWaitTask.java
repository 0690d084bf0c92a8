package com.braletec.sig.android;

import com.braletec.sig.android.activity.ActivityTask;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.uicore.util.UiHelper;

/**
* An activity task that dismisses the "please wait" dialog
* once it finishes or is cancelled.
*/
public abstract class PleaseWaitTask<ActivityType extends JPActivity, Params, Progress, Result> extends ActivityTask<ActivityType, Params, Progress, Result> {
    @Override
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task dismisses the dialog here as well, after the base cancellation handling
        // has run.
        UiHelper.dismissPleaseWaitDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        activity.showPleaseWait(false);
    }

    @Override
    protected void onPostExecute(final Result result) {
        // The dialog is dismissed before the base class handles the result. Subclasses that
        // override this call super to keep that.
        UiHelper.dismissPleaseWaitDialog(activity);
        super.onPostExecute(result);
    }
}
