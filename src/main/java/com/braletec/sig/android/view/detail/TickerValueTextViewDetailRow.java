/*
 * A detail row whose value view is a ticker-style money display: setDisplayValue wraps the given
 * string in a Dollar and hands it to that view, while creating the row view only records the row
 * for analytics.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.TickerValueTextView;

public class TickerValueTextViewDetailRow extends AbstractDetailRow {
    private boolean initialized = false;

    @Override
    public int getLayout() {
        return R.layout.row_view_ticker_value_text_view;
    }

    public TickerValueTextViewDetailRow(String label, String value) {
        super(label, value);
        initialized = false;
    }


    @Override
    public void setDisplayValue(Object value) {
        // The value must be a String. The value view is looked up on rowView three times, so
        // rowView must already exist. Placeholder and not-applicable modes are both switched off
        // before the amount is set, so the amount is what the view shows.
        String tickerDisplayValue = (String) value;

        ((TickerValueTextView) rowView.findViewById(valueViewId)).setDisplayPlaceholder(false);
        ((TickerValueTextView) rowView.findViewById(valueViewId)).setShowNotApplicable(false);
        ((TickerValueTextView) rowView.findViewById(valueViewId)).setTickerValue(new Dollar(tickerDisplayValue));
    }

    @Override protected void onRowViewCreated(Context context) {
        BehaviorAnalyticsAspect.aspectOf().trackDetailRow(this);
    }
}
