/*
 * Shows the price figures, a one-day chart and news headlines for a ticker or quote code passed in
 * the intent. onAuthenticatedCreate reads the extras, then either restores the quote, chart cache
 * and headlines from the saved state or starts RetrieveQuoteTask and GetArticlesTask. Both tasks
 * get their services from the application's service registry, creating each on first use, and
 * write their results into the activity fields before filling the views. populateQuoteViews and
 * setGainLossView turn a Quote into text, colors and arrows. Tapping the chart opens
 * QuoteChartsActivity with request code 35, and a result code 35 from it, like the refresh menu
 * item, fetches the quote and headlines again.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.ChartImageCache;
import com.braletec.sig.android.domain.ImageDownloadResponse;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.domain.QuoteAndChartResponse;
import com.braletec.sig.android.domain.QuoteResponse;
import com.braletec.sig.android.service.ImageDownloadService;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.QuoteNewsResponse;
import com.braletec.sig.android.service.QuoteNewsService;
import com.braletec.sig.android.service.QuoteService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.detail.DetailView;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * Displays the quote detail such as stock price per share, price change, gain/loss etc.
 */
public class QuoteDetailsActivity extends AbstractChartsActivity {
    /**
     * Menu item ids that serve as case labels in onOptionsItemSelected, which is allowed because
     * each is a final int set from a constant.
     */
    private final int refreshItemId = 1;
    private final int searchItemId = 2;
    /**
     * Package-private because RetrieveQuoteTask writes it; it is null until a fetch succeeds or a
     * saved state restores it.
     */
    Quote quote;
    private String tickerSymbol;
    /**
     * Kept as a String and parsed with Double.valueOf in populateQuoteViews; launch passes "0".
     */
    private String quantity;
    /**
     * When present, fetchQuote sends this instead of tickerSymbol.
     */
    private String quoteCode;
    /**
     * Taken from the "gain_loss" extra when that is not blank, otherwise from the quote in
     * populateQuoteViews.
     */
    private Dollar gainLoss;
    /**
     * Set by launch to hide the gain/loss row and the price change view.
     */
    private boolean fromQuoteSearch;
    private String gainLossText;
    private Button privateBankingButton;
    private ArticlesListSection<QuoteDetailsActivity> articlesSection;
    private DetailView detailView;
    /**
     * The last headlines received; onSaveInstanceState stores them and a later re-creation reuses
     * them instead of downloading again.
     */
    private QuoteNewsResponse newsResponse;

    public QuoteDetailsActivity() {
        super(R.drawable.ic_quote_details);
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.quote_view_title);

        inflateContentWithToolbar(R.layout.quote_detail_view);
        // The details stay hidden until a quote has been shown, either from the saved state below
        // or from RetrieveQuoteTask.
        findViewById(R.id.quote_detail).setVisibility(View.INVISIBLE);
        // getExtras() must not be null, but each key is optional and the matching field keeps its
        // default when a key is missing.
        Bundle extras = getIntent().getExtras();
        if (extras.containsKey("ticker_symbol")) {
            tickerSymbol = extras.getString("ticker_symbol");
        }
        if (extras.containsKey("quote_code")) {
            quoteCode = (String) BundleUtil.getValue(extras, "quote_code");
        }
        if (extras.containsKey("quantity")) {
            quantity = extras.getString("quantity");
        }
        if (extras.containsKey("gain_loss")) {
            gainLossText = extras.getString("gain_loss");
            // A blank value leaves gainLoss null, so populateQuoteViews falls back to the quote's
            // own gain/loss today.
            if (StringUtil.isNotBlank(gainLossText)) {
                gainLoss = new Dollar(gainLossText);
            }
        }
        if (extras.containsKey("from_quote_search")) {
            fromQuoteSearch = extras.getBoolean("from_quote_search");
        }
        ChaseApplication.getInstance();
        if ("PBD".equals("MOD")) {
            privateBankingButton = (Button) findViewById(R.id.pbd_button);
            StartActivityListener listener = new StartActivityListener(this, PrivateBankingDisclosuresActivity.class);
            listener.extras.putString("title", privateBankingButton.getText().toString());
            privateBankingButton.setOnClickListener(listener);
        } else {
            findViewById(R.id.quote_stru_message_container).setVisibility(View.GONE);
            setupBanner((LinearLayout) findViewById(R.id.sig_banner));
        }

        // onSaveInstanceState writes "quote" only after a quote exists, so a re-creation before
        // the first fetch completes takes the fetch path again.
        if (BundleUtil.hasKey(savedInstanceState, "quote")) {
            quote = (Quote) savedInstanceState.getSerializable("quote");
            populateQuoteViews();
            chartImageCache = (ChartImageCache) savedInstanceState.getParcelable("chart_images");
            String uriPath = StringUtil.formatUrl(quote.getOneDayChart().getUrl());
            loadChartImage((ImageView) findViewById(R.id.ticker_charts_image), uriPath);

            // Same listener as in RetrieveQuoteTask.onTaskComplete; request code 35 lets
            // onActivityResult recognize the return from the charts screen.
            findViewById(R.id.ticker_charts_image).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent chartsActivityIntent = new Intent(QuoteDetailsActivity.this, QuoteChartsActivity.class);
                    chartsActivityIntent.putExtra("exchangeName", quote.getTickerSymbol());
                    chartsActivityIntent.putExtra("transaction_object", quote);
                    startActivityForResult(chartsActivityIntent, 35);
                }
            });
            findViewById(R.id.quote_detail).setVisibility(View.VISIBLE);
        } else {
            fetchQuote();
        }
        ((TextView) findViewById(R.id.article_list_section_title)).setText("Headlines");
        // Headlines are restored or fetched on their own, whichever path the quote took.
        loadHeadlines(savedInstanceState);
    }

    /** Shows the investment disclaimer in the banner under the quote. */
    private void setupBanner(LinearLayout banner) {
        banner.addView(getLayoutInflater().inflate(R.layout.disclaimer_gray, banner, false));
        banner.setVisibility(View.VISIBLE);
    }

    private void loadHeadlines(Bundle savedInstanceState) {
        // Kept in a field because GetArticlesTask.onTaskComplete fills this view.
        detailView = (DetailView) findViewById(R.id.article_detail_view);

        // Created once, so refreshes reuse the same section.
        if (articlesSection == null) {
            articlesSection = new ArticlesListSection<>();
        }

        // A null bundle, as on first start or a refresh through loadHeadlines(null), forces a new
        // download.
        newsResponse = (savedInstanceState == null) ? null : ArticlesListSection.getQuoteNewsResponse(savedInstanceState);
        if (newsResponse == null) {
            // Headlines are requested by ticker symbol only, even when a quote code was given.
            executeTask(GetArticlesTask.class, new String[]{tickerSymbol});
        } else {
            articlesSection.populateArticleRows(this, detailView, newsResponse);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both codes must be 35; returning from the charts screen with the back button gives
        // RESULT_CANCELED and changes nothing.
        if (requestCode == 35 && resultCode == 35) {
            fetchQuote();
            loadHeadlines(null);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The refresh item is always shown in the action bar.
        MenuItem menuItem = menu.add(0, refreshItemId, 0, R.string.menu_refresh);
        menuItem.setIcon(R.drawable.refresh_white);
        MenuItemCompat.setShowAsAction(menu.findItem(refreshItemId), MenuItem.SHOW_AS_ACTION_ALWAYS);

        getApplication();
        if ("PBD".equals("MOD")) {
            menuItem = menu.add(0, searchItemId, 0, R.string.title_quote);
            menuItem.setIcon(R.drawable.search_white);
            MenuItemCompat.setShowAsAction(menu.findItem(searchItemId), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case refreshItemId:
                fetchQuote();
                // Passing null skips any saved headlines, so refresh downloads news as well as the
                // quote.
                loadHeadlines(null);
                break;
            case searchItemId:
                Intent intent = new Intent(this, QuoteSearchActivity.class);
                // Reuses an existing search activity, closing the activities above it
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        // The base class is called for every item, including the ones handled here.
        return super.onOptionsItemSelected(item);
    }

    private void fetchQuote() {
        RetrieveQuoteTask retrieveQuoteTask = taskContext.getTask(RetrieveQuoteTask.class);
        // Executing an AsyncTask that is already running throws, so a second refresh during a
        // fetch is ignored.
        if (retrieveQuoteTask.getStatus() != AsyncTask.Status.RUNNING) {
            // Parameter order is symbol then quantity, as RetrieveQuoteTask.runInBackground reads
            // them.
            retrieveQuoteTask.execute(quoteCode != null ? quoteCode : tickerSymbol, quantity);
        }
    }

    public final void populateQuoteViews() {
        // Nothing to show before a quote exists.
        if (quote == null) {
            return;
        }

        // A gain/loss from the intent takes precedence over the quote's value and is not replaced
        // on refresh.
        if (gainLoss == null) {
            gainLoss = quote.getGainLossToday();
        }

        setPriceChangeLabels();

        View quotePriceView = findViewById(R.id.quote_price_change);
        // Quotes opened from search hide the gain/loss row and the price change view.
        if (fromQuoteSearch) {
            findViewById(R.id.fifty_two_week_sub_view2).setVisibility(View.INVISIBLE);
            quotePriceView.setVisibility(View.INVISIBLE);
        } else {
            if (gainLoss != null) {
                // quantity must hold a number for Double.valueOf, for example "1500" is shown as
                // "1,500.00".
                setGainLossView(R.id.fifty_two_week_sub_view2, quote.getGainLossToday(), StringUtil.formatNumber(Double.valueOf(quantity), "#,##0.00"), false);
                quotePriceView.setVisibility(View.VISIBLE);
            }
        }

        // "--" stands in when the quote has no last price.
        String lastValue = (quote.getLast() != null) ? quote.getLast().formatted() : "--";
        ((TextView) findViewById(R.id.stock_price_value)).setText(lastValue);

        // The change percent gets a '%' appended, so a formatted 1.25 is shown as "1.25%".
        setGainLossView(R.id.change_value_and_ratio, quote.getChange(), StringUtil.formatPercent(quote.getChangePercent()), true);

        String asOf = getString(R.string.quote_details_as_of);

        String date = StringUtil.formatDate(quote.getLastTime());
        asOf += date;
        ((TextView) findViewById(R.id.fifty_two_week_sub_view3)).setText(asOf);

        ((TextView) findViewById(R.id.company_name)).setText(quote.getCompanyDisplayName());
        // Shows volume over average volume, for example 1234567 and 890000 become
        // "1,234,567/890,000".
        String vol = StringUtil.formatNumber(quote.getVolume(), "###,###,###") + '/' + StringUtil.formatNumber(quote.getAverageVolume(), "###,###,###");
        ((TextView) findViewById(R.id.vol)).setText(vol);

        ((TextView) findViewById(R.id.quote_day_high)).setText(getString(R.string.high) + StringUtil.formatValue((Serializable) quote.getHigh()));
        ((TextView) findViewById(R.id.quote_day_low)).setText(getString(R.string.low) + StringUtil.formatValue((Serializable) quote.getLow()));
        ((TextView) findViewById(R.id.year_high)).setText(getString(R.string.high) + StringUtil.formatValue((Serializable) quote.getWeek52High()));
        ((TextView) findViewById(R.id.year_low)).setText(getString(R.string.low) + StringUtil.formatValue((Serializable) quote.getWeek52Low()));
    }

    /**
     * Writes a signed amount and an optional ratio into the row vId: positive values turn green
     * with an up arrow, negative ones red with a down arrow, and zero keeps the neutral color
     * without touching the arrow image.
     */
    private void setGainLossView(int vId, Dollar value, String ratio, boolean appendPercent) {
        View quotePriceView = findViewById(vId);
        int colorId = R.color.neutral_color;
        TextView valueTextView = (TextView) quotePriceView.findViewById(R.id.quote_price_value);

        // A missing or blank amount shows the blank placeholder and keeps the neutral color.
        if (value == null || StringUtil.isBlank(value.toString())) {
            valueTextView.setText(getString(R.string.quote_generic_blank));
        } else {
            if (value.isPositive()) {
                colorId = R.color.green_color;
                ((ImageView) quotePriceView.findViewById(R.id.quote_price_arrow)).setImageDrawable(getResources().getDrawable(R.drawable.apple_arrow_up));
            } else if (value.isNegative()) {
                colorId = R.color.red_color;
                ((ImageView) quotePriceView.findViewById(R.id.quote_price_arrow)).setImageDrawable(getResources().getDrawable(R.drawable.apple_arrow_down));
            }
            valueTextView.setText(value.formattedWithoutCurrencySymbol());
        }

        valueTextView.setTextColor(getResources().getColor(colorId));

        // A blank ratio leaves the ratio view with whatever text it already had.
        if (StringUtil.isNotBlank(ratio)) {
            TextView ratioTextView = ((TextView) quotePriceView.findViewById(R.id.quote_price_ratio));
            String ratioText = ratio;
            if (appendPercent) {
                ratioText += '%';
            }
            ratioTextView.setText(ratioText);
            ratioTextView.setTextColor(getResources().getColor(colorId));
        }
        // The row is made visible in every case, including the placeholder one.
        quotePriceView.setVisibility(View.VISIBLE);
    }

    private void setPriceChangeLabels() {
        ChaseApplication.getInstance();
        if (!"PBD".equals("MOD")) {
            ((TextView) findViewById(R.id.change_value_title)).setText("Price Change");
            ((TextView) findViewById(R.id.quote_price_change)).setText("Today's Change / QTY");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Quote and chart cache are saved together, so the restore path always finds both.
        if (quote != null) {
            savedInstanceState.putSerializable("quote", quote);
            savedInstanceState.putParcelable("chart_images", chartImageCache);
        }
        // Headlines are saved whether or not a quote exists.
        ArticlesListSection.putQuoteNewsResponse(savedInstanceState, newsResponse);
    }

    /**
     * Opens details for a ticker from search, with quantity "0" and no gain/loss, so the position
     * rows stay hidden.
     */
    public static void launch(AuthenticatedNavDrawerActivity activity, String tickerSymbol) {
        Intent intent = new Intent(activity, QuoteDetailsActivity.class);
        intent.putExtra("ticker_symbol", tickerSymbol);
        intent.putExtra("quantity", "0");
        intent.putExtra("from_quote_search", true);
        activity.startActivity(intent);
    }

    public static class GetArticlesTask extends PleaseWaitTask<QuoteDetailsActivity, String, Void, QuoteNewsResponse> {
        @Override
        protected final QuoteNewsResponse runInBackground(String... params) {
            activity.getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // the news service is created on first use
            if (registry.quoteNewsService == null) {
                // Stored in the shared registry, so later tasks reuse this instance.
                registry.quoteNewsService = new QuoteNewsService(applicationContext, application);
            }
            QuoteNewsService quoteNewsService = registry.quoteNewsService;
            String tickerSymbol = params[0];
            return quoteNewsService.getNews(quoteNewsService.getGatewayUrl("path_quote_news"), tickerSymbol);
        }

        @Override
        protected final void onTaskComplete(QuoteNewsResponse quoteNewsResponse) {
            // Stored before the rows are built so onSaveInstanceState can keep it.
            activity.newsResponse = quoteNewsResponse;
            activity.articlesSection.populateArticleRows(activity, activity.detailView, quoteNewsResponse);
        }
    }

    public static class RetrieveQuoteTask extends PleaseWaitTask<QuoteDetailsActivity, Object, Void, QuoteAndChartResponse> {
        @Override
        protected final QuoteAndChartResponse runInBackground(Object... params) {
            String tickerSymbol = (String) params[0];
            String quantity = (String) params[1];
            activity.getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Created lazily and kept in the registry, like the news service.
            if (registry.quoteService == null) {
                registry.quoteService = new QuoteService(applicationContext, application);
            }
            QuoteResponse response = registry.quoteService.getQuote(tickerSymbol, quantity);
            // Starts as an empty response so the result holds an image response even when the
            // quote request fails.
            ImageDownloadResponse imageDownload = new ImageDownloadResponse();
            if (!response.hasErrors()) {
                Quote quote = response.getFirstQuote();
                if (quote != null) {
                    // A malformed chart URL yields an empty string here.
                    String chartImageUrl = toAsciiUrl(quote);
                    activity.getApplication();
                    JPServiceRegistry imageRegistry = ChaseApplication.getServiceRegistry();
                    Context imageContext = ChaseApplication.getInstance().getApplicationContext();
                    ChaseApplication imageApplication = ChaseApplication.getInstance();
                    if (imageRegistry.imageDownloadService == null) {
                        imageRegistry.imageDownloadService = new ImageDownloadService(imageContext, imageApplication);
                    }
                    imageDownload = imageRegistry.imageDownloadService.downloadImage(chartImageUrl, JPService.getDefaultHeaders());
                }
            }
            return new QuoteAndChartResponse(response, imageDownload);
        }

        @Override
        protected final void onTaskComplete(QuoteAndChartResponse quoteAndChartResponse) {
            QuoteResponse quoteResponse = quoteAndChartResponse.quoteResponse;
            // On errors a dialog lists the messages and the details stay hidden.
            if (quoteResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog(activity, quoteResponse.getErrorMessages());
            } else {
                final QuoteDetailsActivity quoteActivity = activity;
                Quote newQuote = quoteResponse.getFirstQuote();
                // A response without a quote leaves the screen as it was.
                if (newQuote == null) {
                    return;
                }
                // The listener below reads quoteActivity.quote at click time, so it always
                // forwards the latest quote.
                quoteActivity.quote = newQuote;
                quoteActivity.populateQuoteViews();
                String uriPath = StringUtil.formatUrl(quoteActivity.quote.getOneDayChart().getUrl());
                loadChartImage((ImageView) quoteActivity.findViewById(R.id.ticker_charts_image), uriPath);

                quoteActivity.findViewById(R.id.ticker_charts_image).setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent chartsActivityIntent = new Intent(quoteActivity, QuoteChartsActivity.class);
                        chartsActivityIntent.putExtra("exchangeName", quoteActivity.quote.getTickerSymbol());
                        chartsActivityIntent.putExtra("transaction_object", quoteActivity.quote);
                        quoteActivity.startActivityForResult(chartsActivityIntent, 35);
                    }
                });
                quoteActivity.findViewById(R.id.quote_detail).setVisibility(View.VISIBLE);
            }
        }

        /**
         * Re-encodes the one-day chart URL as ASCII; returns an empty string if the URL is malformed.
         */
        private static String toAsciiUrl(Quote quote) {
            String url = "";
            URL imageUrl = null;
            try {
                imageUrl = new URL(quote.getOneDayChart().getUrl());
                // The multi-argument URI constructor quotes characters that are illegal in each
                // component, for example a space in the path becomes %20.
                URI uri = new URI(imageUrl.getProtocol(), imageUrl.getUserInfo(), imageUrl.getHost(), imageUrl.getPort(), imageUrl.getPath(), imageUrl.getQuery(), imageUrl.getRef());
                // toASCIIString also percent-encodes any non-ASCII characters left in the URI.
                url = uri.toASCIIString();
            } catch (MalformedURLException ignored) {
            } catch (URISyntaxException ignored) {
            }

            return url;
        }
    }
}
