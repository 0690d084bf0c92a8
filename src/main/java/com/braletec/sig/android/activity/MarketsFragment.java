/*
 * Renders one markets tab page: the last price, the day's change and a one-day chart for the quote
 * passed in its arguments, and opens a full chart screen when the chart is tapped. The host must
 * be a MarketsActivity, which launches the chart screen and receives its result.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.wire.TabsPageAdapter;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.TickerValueTextView;

public class MarketsFragment extends Fragment
{
    private MarketsActivity   activity;

    private Quote             quote;
    private TextView          lastPriceView;
    private TickerValueTextView tickerValueView;
    private LinearLayout      tickerLayout;
    private ImageView         chartImageView;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Null when the fragment is not attached; otherwise the host is cast to MarketsActivity,
        // so any other host fails here with a ClassCastException.
        activity = (MarketsActivity) (getActivity() == null ? null : (FragmentActivity) getActivity());
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final android.view.ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated without a parent, because the fragment manager attaches the returned view to
        // the container itself.
        final View contentView = inflater.inflate(R.layout.tabs_content, null, false);

        lastPriceView = (TextView) contentView.findViewById(R.id.lastPriceLabel);
        tickerValueView = (TickerValueTextView) contentView.findViewById(R.id.infoLabel);
        tickerLayout = (LinearLayout) contentView.findViewById(R.id.tickerLayout);
        chartImageView = (ImageView ) contentView.findViewById(R.id.chartImage);
        chartImageView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View view)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Intercept click listener
                if (quote != null)
                {
                    // With a quote, the host launches the chart screen for it with request code
                    // 35, so the result is delivered to the host activity; without a quote the tap
                    // is only tracked.
                    final Intent chartIntent = new Intent(activity, QuoteChartsActivity.class);
                    chartIntent.putExtra("transaction_object", quote);
                    chartIntent.putExtra("exchangeName", (String)null);
                    activity.startActivityForResult(chartIntent, 35);
                }
            }
        });

        // The arguments must be set; the quote is read only when the tab-data key is present,
        // otherwise quote stays null and none of the views are filled.
        if (getArguments().containsKey(TabsPageAdapter.tabDataKey))
        {
            quote = (Quote) getArguments().getSerializable(TabsPageAdapter.tabDataKey);
        }
        if (quote != null)
        {
            final Quote currentQuote = quote;
            if (currentQuote != null)
            {
                lastPriceView.setText(currentQuote.getLast().formattedWithoutCurrencySymbol());
                tickerValueView.setTickerValue(currentQuote.getGainLossToday(), currentQuote.getChangePercent());
                tickerLayout.setVisibility(View.VISIBLE);

                // The chart URL passes through StringUtil.formatUrl before the static loader
                // reached through MarketsActivity puts the image into chartImageView.
                final String chartUrl = StringUtil.formatUrl(currentQuote.getOneDayChart().getUrl());
                MarketsActivity.loadChartImage(chartImageView, chartUrl);
            }
            else
            {
                tickerLayout.setVisibility(View.GONE);
            }
        }
        return contentView;
    }
}
