package com.braletec.sig.android.activity;

import android.view.View;
import android.widget.AdapterView;

import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;

import java.util.ArrayList;

class QuickPayActivityActivity$1
    implements AdapterView.OnItemSelectedListener
{

    final QuickPayActivityActivity activity;

    QuickPayActivityActivity$1(QuickPayActivityActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Positions 0-3 must match the order of R.array.quickpay_activity_type. Any other position
     * keeps the previous type.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
    {
        switch (position)
        {
            case 0:
                activity.activityType = QuickPayActivityType.MoneyReceived;
                activity.selectedTab = 0;
                break;
            case 1:
                activity.activityType = QuickPayActivityType.MoneySent;
                activity.selectedTab = 1;
                break;
            case 2:
                activity.activityType = QuickPayActivityType.RequestReceived;
                activity.selectedTab = 2;
                break;
            case 3:
                activity.activityType = QuickPayActivityType.RequestSent;
                activity.selectedTab = 3;
                break;
            default:
                break;
        }
        // Every selection resets paging to row 1 and scrolls to the top, even when no reload
        // follows.
        activity.lastRow = 1;
        activity.scrollPosition = 0;
        // Reload only when the selected activity type has changed
        if (activity.prevActivityType == null || activity.prevActivityType != activity.activityType)
        {
            // The list is replaced before the request, so rows of the new type are not appended to
            // the old ones.
            activity.transactions = new ArrayList<>();
            QuickPayActivityActivity.retrieveActivity(activity, activity.activityType);
            activity.prevActivityType = activity.activityType;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView)
    {
    }
}
