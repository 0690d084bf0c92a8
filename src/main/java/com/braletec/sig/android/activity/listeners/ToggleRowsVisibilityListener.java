package com.braletec.sig.android.activity.listeners;

import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;

/**
 * Click listener that shows the hidden rows with the given ids of a detail view (and hides them
 * again on the next click).
 */
public class ToggleRowsVisibilityListener implements View.OnClickListener {

    private DetailView detailView;
    private String[] rowIds;

    public ToggleRowsVisibilityListener(DetailView detailView, String... rowIds) {
        this.detailView = detailView;
        this.rowIds = rowIds;
    }

    @Override
    public void onClick(View v) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.trackViewClick(v);
        for (String rowId : rowIds) {
            AbstractDetailRow row = detailView.getRowById(rowId);
            if (row != null) {
                row.toggleHidden();
            }
        }
        detailView.styleAllRows();
    }
}
