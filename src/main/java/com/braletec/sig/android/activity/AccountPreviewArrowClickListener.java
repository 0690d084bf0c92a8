/*
 * Records the tapped view for behaviour analytics, then asks the HomeActivity given at
 * construction to show the dialog keyed "dialogTurnOffQuickBalance".
 */
package com.braletec.sig.android.activity;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;

class AccountPreviewArrowClickListener
    implements View.OnClickListener
{

    @Override
    public void onClick(View view)
    {
        BehaviorAnalyticsAspect.aspectOf();
        BehaviorAnalyticsAspect.trackViewClick(view);
        homeActivity.getApplication();
        homeActivity.showDialog("dialogTurnOffQuickBalance");
    }

    private HomeActivity homeActivity;

    AccountPreviewArrowClickListener(HomeActivity activity)
    {
        homeActivity = activity;
    }
}
