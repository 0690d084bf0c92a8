/*
 * Lists market report entries and downloads the one the user taps. onAuthenticatedCreate adds a
 * disclaimer footer, then takes the report response from the saved state or the intent extras. If
 * the response has the expected type, it binds its reports through the inner list adapter. The
 * adapter renders day and description for each row and installs the click listener, which runs
 * DownloadFileTask with the tapped report's URL. The response is saved across recreation so the
 * list can be rebuilt.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.DownloadFileTask;
import com.braletec.sig.android.service.EyeOnTheMarketReport;
import com.braletec.sig.android.service.EyeOnTheMarketReportResponse;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class EyeOnTheMarketReportActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Stays null until a response of the expected type is found, and only then is it saved.
     */
    private EyeOnTheMarketReportResponse reportResponse;
    
    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.reportResponse != null) {
            outState.putSerializable("report_response", this.reportResponse);
        }
    }
    
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        this.inflateContentWithToolbar(R.layout.activity_eye_on_the_market_report);
        this.setTitle(R.string.title_eye_on_the_market_report);
        // The footer is added before showContentInView sets any adapter.
        addFooter((ListView) this.findViewById(R.id.list_view_3), com.braletec.sig.android.R.layout.disclaimer_gray);
        
		// A missing value or one of another type leaves the list showing only the footer.
		final Serializable serialize = BundleUtil.getSerializableFromExtras(savedInstanceState, this.getIntent(), "report_response");
        if (serialize instanceof EyeOnTheMarketReportResponse) {
            this.reportResponse = (EyeOnTheMarketReportResponse)serialize;
            this.showContentInView(this.reportResponse);
        }
    }
    
    private void showContentInView(final EyeOnTheMarketReportResponse response) {
        final ListView listView=(ListView) this.findViewById(R.id.list_view_3);
        // The same reports list feeds the ArrayAdapter count and the adapter's own field, so row
        // positions line up with indexes.
        listView.setAdapter(new EyeOnTheMarketReportListAdapter(this, response.getReports()));
        // Lets focusable views inside rows receive focus.
        listView.setItemsCanFocus(true);
    }
    
    /**
     * An inner class, so it can use the activity's layout inflater and findViewById.
     */
    class EyeOnTheMarketReportListAdapter extends ArrayAdapter<EyeOnTheMarketReport>
    {
        private EyeOnTheMarketReportActivity activity;
        private final List<EyeOnTheMarketReport> reports;
        private final LayoutInflater inflater;
        
        public EyeOnTheMarketReportListAdapter(final Context context, final List<EyeOnTheMarketReport> reports) {
            super(context, R.layout.eye_on_the_market_report_inflate, reports);
            this.activity = EyeOnTheMarketReportActivity.this;
            this.reports = reports;
            this.inflater = EyeOnTheMarketReportActivity.this.getLayoutInflater();
        }
        
        @Override
        public View getView(final int n, View inflate, final ViewGroup viewGroup) {
            final EyeOnTheMarketReport eyeOnTheMarketReport = this.reports.get(n);
            if (inflate == null) {
                inflate = this.inflater.inflate(R.layout.eye_on_the_market_report_inflate, null);
            }
            final TextView dayText = (TextView)inflate.findViewById(R.id.eye_on_the_market_report_text_view_2);
            final TextView descriptionText = (TextView)inflate.findViewById(R.id.eye_on_the_market_report_text_view);
            dayText.setText(eyeOnTheMarketReport.getDay());
            descriptionText.setText(eyeOnTheMarketReport.getDescription());
            // The list's click listener is set each time a row is bound, and the last one set
            // handles taps.
            final ListView listView = (ListView)this.activity.findViewById(R.id.list_view_3);
            listView.setOnItemClickListener(new EyeOnTheMarketReportItemClickListener());
            final View setDescription = inflate;
            // Builds the row's accessibility text as day, a space, then description. For example,
            // "Mon" and "Outlook" give "Mon Outlook". A day with no description keeps the trailing
            // space. When both are empty, the description is cleared.
            final StringBuilder sb = new StringBuilder();
            final String day = eyeOnTheMarketReport.getDay();
            final String description = eyeOnTheMarketReport.getDescription();
            if (StringUtil.isNotEmpty(day)) {
                sb.append(day).append(" ");
            }
            if (StringUtil.isNotEmpty(description)) {
                sb.append(description);
            }
            if (StringUtil.isNotEmpty(sb.toString())) {
                setDescription.setContentDescription(sb.toString());
            } else {
                setDescription.setContentDescription(null);
            }
            return inflate;
        }
        
        /**
         * Reaches the activity through the adapter's activity field to start the download.
         */
        private class EyeOnTheMarketReportItemClickListener implements AdapterView.OnItemClickListener
        {
            private EyeOnTheMarketReportListAdapter adapter;
            
            private EyeOnTheMarketReportItemClickListener() {
                this.adapter = EyeOnTheMarketReportListAdapter.this;
            }
            
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                try {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, n);
                    // The item is read back through the list's adapter, and its URL becomes the
                    // single argument passed to DownloadFileTask by executeTask.
                    final EyeOnTheMarketReport eyeOnTheMarketReport = (EyeOnTheMarketReport)adapterView.getItemAtPosition(n);
                    this.adapter.activity.executeTask(DownloadFileTask.class, new String[] { eyeOnTheMarketReport.getUrl() });
                }
                finally {
                    // Inside finally, so the selection is tracked even when starting the download
                    // throws.
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, n);
                }
            }
        }
    }
}
