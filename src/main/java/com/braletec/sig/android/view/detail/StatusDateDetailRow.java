/*
 * Shows a status beside an optional date and time in one row. The constructor joins date and time
 * into dateText. onRowViewCreated writes the status, shows the date view only when dateText is not
 * blank, and makes the whole row focusable. setAccessibility puts a delegate on the row that, on
 * any accessibility action, rebuilds the row's content description from the label and the two
 * views' current text.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

/**
 * A detail row for the case where a status value should be combined with a date in the value field of the row.
 */
public class StatusDateDetailRow extends AbstractDetailRow {

    private String statusText;
    private String dateText;
    private TextView statusView;

    public StatusDateDetailRow(String label, String status, String date, String time) {
        // The status doubles as the parent's value. setDisplayValue is left empty, so that value
        // is never written back to the views.
        super(label, status);
        statusText = status;
        // Joined with one space. A null date or time is left out, so dateText is empty when both are
        // null and is never null.
        dateText = (date != null ? date : "") + (date != null && time != null ? " " : "") + (time != null ? time : "");
    }

    @Override
    public int getLayout() {
        return R.layout.detail_row_status_date;
    }

    @Override
    void setDisplayValue(Object displayValue) {
        // Not intended for use by this particular instance
    }

    @Override
    protected void onRowViewCreated(Context context) {
        try {
            statusView = (TextView)rowView.findViewById(R.id.status_value);
            statusView.setText(statusText);

            TextView dateView = (TextView)rowView.findViewById(R.id.completed_date_value);
            // With date and time both null, dateText is "", so the date view is hidden.
            if (StringUtil.isNotBlank(dateText)) {
                dateView.setText(dateText);
                dateView.setVisibility(View.VISIBLE);
            }
            else {
                dateView.setVisibility(View.GONE);
            }

            // Focusing the row as one unit lets the delegate below describe status and date
            // together.
            rowView.setFocusable(true);
        }
        finally {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackDetailRow(this);
        }
    }

    @Override
    protected void setAccessibility() {
        // With no row view yet, no delegate is set.
        if (rowView != null) {
            final StatusDateDetailRow row = this;
            ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat() {
                @Override
                public boolean performAccessibilityAction(View host, int action, Bundle args) {
                    // The base action runs first; the description is then overwritten and true is
                    // returned whatever the action was.
                    super.performAccessibilityAction(host, action, args);
                    TextView status = (TextView)host.findViewById(R.id.status_value);
                    TextView date = (TextView)host.findViewById(R.id.completed_date_value);
                    // The date view is read even when hidden. With label "Status", status
                    // "Completed" and time "10:00 AM" only, this gives "Status, completed, 10:00
                    // am".
                    String valueText = status.getText().toString() + ", " + date.getText().toString();
                    if (valueText != null) {
                        host.setContentDescription(row.getLabel() + ", " + valueText.toLowerCase());
                    }
                    else {
                        host.setContentDescription(row.getLabel());
                    }
                    return true;
                }
            });
        }
    }

}
