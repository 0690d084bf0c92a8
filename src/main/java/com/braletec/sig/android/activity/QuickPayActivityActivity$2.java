package com.braletec.sig.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.util.Cast;

import java.util.Map;

class QuickPayActivityActivity$2
    implements AdapterView.OnItemClickListener
{

    final QuickPayActivityActivity activity;

    QuickPayActivityActivity$2(QuickPayActivityActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
    {
        // The analytics after-hook runs in finally, so it fires even if opening the detail throws.
        try
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);
            // The footer row loads the next page of activity
            if (view == activity.footerView)
            {
                activity.executeTask(QuickPayActivityActivity.RetrieveQuickPayActivityTask.class, new Object[] {
                    activity.activityType, Integer.valueOf(activity.lastRow)
                });
            }
            else
            {
                // Row maps come from populateList, which stores the item under "transaction".
                final Map<String, ?> map = Cast.cast(adapterView.getItemAtPosition(position));
                QuickPayActivityActivity.showTransactionDetail(activity, (QuickPayTransactionActivityItem) map.get("transaction"));
            }
        }
        finally
        {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
        }
    }
}
