package com.braletec.sig.android.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

class QuickPayAddRecipientActivity$1
    implements View.OnClickListener
{

    final QuickPayAddRecipientActivity activity;

    QuickPayAddRecipientActivity$1(QuickPayAddRecipientActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewClick(view);
        // The keyboard is hidden only when a view has focus, since the focused view supplies the
        // window token.
        View currentFocus = activity.getCurrentFocus();
        if (currentFocus != null)
        {
            ((InputMethodManager) activity.getSystemService("input_method"))
                    .hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }
        // Invalid input stops here and no request is sent.
        if (activity.validateInput())
        {
            QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask submitQuickPayAddRecipientTask = activity.taskContext.getTask(QuickPayEditRecipientBase.SubmitQuickPayAddRecipientTask.class);
            // Submission is skipped while a previous submit is still running, so a double tap
            // sends once.
            if (!submitQuickPayAddRecipientTask.isRunning())
            {
                submitQuickPayAddRecipientTask.execute(new Void[0]);
            }
        }
    }
}
