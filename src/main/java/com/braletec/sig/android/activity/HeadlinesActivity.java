/*
 * Shows the headlines of a quote news response as tappable rows, each with the trimmed headline
 * and a subtext of ticker, source and formatted time; tapping a row opens ArticleActivity with
 * that article. The response comes from the intent extra and is saved in the instance state under
 * the same key.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.QuoteNewsArticle;
import com.braletec.sig.android.service.QuoteNewsResponse;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.SingleValueWithSubTextDetailRow;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HeadlinesActivity extends AuthenticatedNavDrawerActivity {

    /**
     * SimpleDateFormat keeps mutable state, so this shared instance is used only inside a
     * synchronized block; the pattern gives the hour without a leading zero, minutes, AM/PM, then
     * month/day/two-digit year in US form.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a M/d/yy", Locale.US);

    private QuoteNewsResponse response;

    private DetailView detailView;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {

        setTitle(R.string.quicklinks_headlines);
        inflateContentWithToolbar(R.layout.headlines_activity);

        detailView = (DetailView) findViewById(R.id.headlines_item);
        // The intent value is read first, and a saved state replaces it when one is present.
        this.response = (QuoteNewsResponse) getIntent().getExtras().getSerializable("quote_news_response");
        if (savedInstanceState != null) {
            response = (QuoteNewsResponse) savedInstanceState.getSerializable("quote_news_response");
        }

        // Without a response no rows are set and the view keeps its layout visibility.
        if (response != null) {
            QuoteNewsResponse quoteNewsResponse = this.response;
            DetailView detailView = this.detailView;

            final List<QuoteNewsArticle> quoteNewsArticles = quoteNewsResponse.getQuoteNewsArticles();
            List<SingleValueWithSubTextDetailRow> headlineClickableRows = new ArrayList<SingleValueWithSubTextDetailRow>();
            SingleValueWithSubTextDetailRow row;
            // Each row's listener captures its own article, which is passed to ArticleActivity as
            // an extra.
            for (final QuoteNewsArticle article : quoteNewsArticles) {
                row = new SingleValueWithSubTextDetailRow(article.getHeadline().trim(), formatSubtext(article));
                row.withChevron(true);
                final HeadlinesActivity activity = this;
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackViewClick(v);
                        Intent intent = new Intent(activity, ArticleActivity.class);
                        intent.putExtra("article_content", article);
                        activity.startActivity(intent);
                    }
                });
                headlineClickableRows.add(row);
            }
            // The rows are copied into a typed array for setRows.
            detailView.setRows((AbstractDetailRow[]) headlineClickableRows.toArray(new SingleValueWithSubTextDetailRow[0]));
            detailView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("quote_news_response", response);
    }

    /**
     * Parses the article's date string with StringUtil, formats it with the shared pattern, joins
     * ticker, source and time with spaces and trims the result.
     */
    private static String formatSubtext(QuoteNewsArticle a) {
        synchronized (dateFormat) {
            return StringUtil.join(
                " ",
                a.getTickerSymbol(),
                a.getSource(),
                dateFormat.format(StringUtil.parseDate(a.getNewsDate()))
            ).trim();
        }
    }
}
