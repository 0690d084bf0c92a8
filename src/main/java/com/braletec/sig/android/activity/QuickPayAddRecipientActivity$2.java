package com.braletec.sig.android.activity;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

class QuickPayAddRecipientActivity$2
    implements View.OnClickListener
{

    final QuickPayAddRecipientActivity activity;

    QuickPayAddRecipientActivity$2(QuickPayAddRecipientActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewClick(view);
        // Clears error messages, then empties the form for the next recipient.
        activity.clearErrorMessages();
        activity.isNicknameVisible();
    }
}
