/*
 * Shows a markets screen with five index tabs, a list of news articles and a report menu item that
 * appears only when reports exist, loading each through background tasks. On a fresh start
 * onAuthenticatedCreate shows a blinking loading view and starts the report task and the news
 * task. When news arrives, FetchNewsArticlesTask reveals the content and chains
 * UpdateIndexValuesTask, which fetches one quote per tab and merges them into quoteResponse before
 * updateTabs rebinds the pager. The report result only drives the report menu item through
 * onPrepareOptionsMenu. Reports, news, quotes and chart images survive recreation through
 * onSaveInstanceState and are read back in onAuthenticatedCreate.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.activity.wire.TabsPageAdapter;
import com.braletec.sig.android.domain.ChartImageCache;
import com.braletec.sig.android.domain.ImageDownloadResponse;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.domain.QuoteAndChartResponse;
import com.braletec.sig.android.domain.QuoteResponse;
import com.braletec.sig.android.service.EyeOnTheMarketReportResponse;
import com.braletec.sig.android.service.EyeOnTheMarketService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.QuoteNewsResponse;
import com.braletec.sig.android.service.QuoteNewsService;
import com.braletec.sig.android.service.QuoteService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.view.detail.DetailView;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays jpm markets content
 * 
 * 
 */
@ScreenDetail(values = "jpm/markets/list")
public class MarketsActivity extends AbstractChartsActivity
{
    /**
     * Created once in onAuthenticatedCreate and reused by the news task to fill detailView with
     * article rows.
     */
    private ArticlesListSection<MarketsActivity> articlesSection;
    /**
     * Null until the report task finishes or a saved state restores it; while null,
     * onPrepareOptionsMenu hides the report menu item.
     */
    private EyeOnTheMarketReportResponse         reportResponse;
    private QuoteNewsResponse                    newsResponse;
    /**
     * Starts as an empty response so UpdateIndexValuesTask can merge quotes into it on a fresh
     * start; a restored state replaces it with the saved object.
     */
    private QuoteResponse                        quoteResponse = new QuoteResponse();
    private TabLayout                            tabLayout     = null;
    private ViewPager                            viewPager     = null;
    /**
     * Holds the five tab titles; updateTabs hands it the current quoteResponse each time the tabs
     * are rebuilt.
     */
    private TabsPageAdapter                      tabsAdapter   = null;
    private DetailView                           detailView;

    public MarketsActivity()
    {
        super(R.drawable.back);
    }

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        title = getString(R.string.jpm_markets_title);
        inflateContentWithToolbar(R.layout.markets_content);
        setTitle(R.string.markets_title);
        detailView = (DetailView) findViewById(R.id.markets_detail);
        // Reads the report that onSaveInstanceState stored through BundleUtil under its class; the
        // menu is then invalidated so onPrepareOptionsMenu can show the report item at once when a
        // restored report has entries.
        reportResponse = BundleUtil.getSerializableByClass(savedInstanceState, EyeOnTheMarketReportResponse.class);
        supportInvalidateOptionsMenu();
        tabLayout = (TabLayout) findViewById(R.id.tabs_layout);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // The title order lines up with the positions getIndexSymbol maps and with the indices 0
        // to 4 that the quote task is started with.
        tabsAdapter = new TabsPageAdapter(getSupportFragmentManager(),
                new String[]
                { getString(R.string.jpm_markets_dow), getString(R.string.selected_indices),
                        getString(R.string.jpm_markets_nasdaq), getString(R.string.jpm_markets_nyse),
                        getString(R.string.jpm_markets_sp) });

        if (articlesSection == null)
        {
            articlesSection = new ArticlesListSection<MarketsActivity>();
        }
        // A restored state skips the loading animation and the report task, and the tabs are
        // rebuilt straight from the saved quotes without a new quote request.
        if (savedInstanceState != null)
        {
            newsResponse = ArticlesListSection.getQuoteNewsResponse(savedInstanceState);
            quoteResponse = (QuoteResponse) savedInstanceState.getSerializable("indexes_resposne");
            updateTabs();
            chartImageCache = (ChartImageCache) savedInstanceState.getParcelable("chart_images");
        }
        else
        {
            // On a fresh start the content stays hidden behind a blinking loading view; only
            // FetchNewsArticlesTask.onTaskComplete stops the blink, hides this view and shows the
            // content frame again.
            final Animation blink = AnimationUtils.loadAnimation(this, R.anim.blink);
            final View loadingRoot = findViewById(R.id.loading_wrapper);
            loadingRoot.setVisibility(View.VISIBLE);
            loadingRoot.startAnimation(blink);
            findViewById(R.id.content_frame).setVisibility(View.GONE);
            // The report result arrives on its own and does not hold back the content.
            executeTask(RetrieveEOTMArticlesTask.class, new String[0]);
        }
        // True on every fresh start and on a restore that had no saved news; FetchNewsArticlesTask
        // fills the rows itself, so the method returns here instead of populating with a null
        // response.
        if (newsResponse == null)
        {
            executeTask(FetchNewsArticlesTask.class, new String[0]);
            return;
        }
        // Only reached on a restore with saved news.
        articlesSection.populateArticleRows(this, detailView, newsResponse);
    }

    /**
     * Rebuilds the tabs from quoteResponse: the adapter gets the latest quotes, is set on the
     * pager again, and the tab layout is rebound to the pager. Called on restore and after a quote
     * load where every entry succeeded.
     */
    public final void updateTabs()
    {
        tabsAdapter.quoteResponse = quoteResponse;
        tabsAdapter.notifyDataSetChanged();
        viewPager.setAdapter(tabsAdapter);
        tabLayout.setupWithViewPager(viewPager);
    }

    /**
     * About saving data for orientation flips.
     */
    @Override
    protected void onSaveInstanceState(final Bundle outState)
    {
        // The keys written here must match those read in onAuthenticatedCreate; the report is
        // stored through BundleUtil under its class and the news through ArticlesListSection's
        // helper.
        super.onSaveInstanceState(outState);
        BundleUtil.putSerializable(outState, reportResponse);
        ArticlesListSection.putQuoteNewsResponse(outState, newsResponse);
        outState.putSerializable("indexes_resposne", quoteResponse);
        outState.putParcelable("chart_images", chartImageCache);
    }

    /**
     * Loads market reports; the result only toggles the report menu item and is passed on to the
     * report screen.
     */
    public static class RetrieveEOTMArticlesTask extends CancelablePleaseWaitTask
    {
        @Override
        protected final Object doInBackground(final Object... params)
        {
            ((MarketsActivity) activity).getApplication();
            final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication application = ChaseApplication.getInstance();
            // Lazily create the shared service instance
            if (registry.eyeOnTheMarketService == null)
            {
                registry.eyeOnTheMarketService = new EyeOnTheMarketService(applicationContext, application);
            }
            return registry.eyeOnTheMarketService.getEyeOnTheMarketReports();
        }

        @Override
        protected final void onTaskComplete(final Object response)
        {
            final MarketsActivity activity = (MarketsActivity) this.activity;
            activity.reportResponse = (EyeOnTheMarketReportResponse) response;
            // Invalidating makes onPrepareOptionsMenu check again whether the new report has
            // entries.
            activity.supportInvalidateOptionsMenu();

            if (activity.reportResponse != null)
            {
                activity.reportResponse.hasErrors();
            }
        }
    }

    /**
     * Loads the news articles, then reveals the screen and starts the quote load, so quotes are
     * requested only after this task completes.
     */
    public static class FetchNewsArticlesTask extends PleaseWaitTask
    {

        @Override
        protected final Object doInBackground(final Object... params)
        {
            ((MarketsActivity) activity).getApplication();
            final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication application = ChaseApplication.getInstance();
            // Lazily create the shared service instance
            if (registry.quoteNewsService == null)
            {
                registry.quoteNewsService = new QuoteNewsService(applicationContext, application);
            }
            final QuoteNewsService service = registry.quoteNewsService;
            return service.getNews(service.getGatewayUrl("path_quote_news"));
        }

        @Override
        protected final void onTaskComplete(final Object response)
        {
            final MarketsActivity activity = (MarketsActivity) this.activity;

            final QuoteNewsResponse newsResponse = (QuoteNewsResponse) response;
            activity.newsResponse = newsResponse;
            // Reveal order: the rows are filled first, then the loading view stops blinking and is
            // hidden, then the content frame is shown.
            activity.detailView.setVisibility(View.VISIBLE);
            activity.articlesSection.populateArticleRows(activity, activity.detailView, newsResponse);
            final View loadingAnim = activity.findViewById(R.id.loading_wrapper);
            if (loadingAnim != null)
            {
                loadingAnim.clearAnimation();
                loadingAnim.setVisibility(View.GONE);
            }
            activity.findViewById(R.id.content_frame).setVisibility(View.VISIBLE);
            // Each value is a tab position that getIndexSymbol turns into a quote symbol.
            activity.executeTask(UpdateIndexValuesTask.class,
                    new Integer[]
                    { 0, 1, 2, 3, 4 });
        }
    }

    /**
     * Fetches one quote per requested tab index, one service call each, and merges the results
     * into the activity's quoteResponse.
     */
    public static class UpdateIndexValuesTask extends CancelablePleaseWaitTask
    {
        /**
         * Filled in doInBackground and read in onTaskComplete, so entry i is the symbol behind
         * response i; onTaskComplete relies on doInBackground having run first.
         */
        private ArrayList indexSymbolList;

        @Override
        protected final Object doInBackground(final Object... indices)
        {
            // The params are cast to Integer[], so callers must pass an Integer array, as
            // FetchNewsArticlesTask does.
            final Integer[] indexList = (Integer[]) indices;
            final List quoteResponseList = new ArrayList();
            indexSymbolList = new ArrayList();
            for (int i = 0; i < indexList.length; i++)
            {
                indexSymbolList.add(getIndexSymbol(indexList[i]));

                ((MarketsActivity) activity).getApplication();
                final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
                final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
                final ChaseApplication application = ChaseApplication.getInstance();
                // Lazily create the shared service instance
                if (registry.quoteService == null)
                {
                    registry.quoteService = new QuoteService(applicationContext, application);
                }
                // Example: index 2 yields "$COMPQ", which is requested with the argument "1"; each
                // result is wrapped with an empty image response.
                final QuoteResponse response = registry.quoteService.getQuote((String) indexSymbolList.get(i), "1");
                quoteResponseList.add(new QuoteAndChartResponse(response, new ImageDownloadResponse()));
            }
            return quoteResponseList;
        }

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
        }

        @Override
        protected final void onTaskComplete(final Object responses)
        {
            final List responseList = (List) responses;
            // Stops at the first failing entry: quotes merged before it stay in quoteResponse, but
            // the early return skips updateTabs, so the tabs keep their previous data.
            for (int i = 0; i < responseList.size(); i++)
            {
                final QuoteResponse quoteResponse = ((QuoteAndChartResponse) responseList.get(i)).quoteResponse;
                if (quoteResponse.hasErrors())
                {
                    UiHelper.showServiceErrorsDialog((MarketsActivity) activity, quoteResponse.getErrorMessages());
                    return;
                }
                // The response is searched for the symbol requested at the same position; when it
                // holds no such quote, the unable-to-connect error dialog is shown and processing
                // stops.
                final Quote quote = quoteResponse.findQuote((String) indexSymbolList.get(i));
                if (quote == null)
                {
                    UiHelper.showErrorFinishActivityResDialog((MarketsActivity) activity,
                            com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                    return;
                }
                ((MarketsActivity) activity).quoteResponse.updateQuote(quote);
            }
            // An empty response list leaves the tabs untouched.
            if (responseList.size() > 0)
            {
                ((MarketsActivity) activity).updateTabs();
            }
        }
    }

    @Override
    protected final void onNavigateBack()
    {
        super.onNavigateBack();
        finish();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {}

    @Override
    public boolean onCreateOptionsMenu(final Menu menu)
    {
        getMenuInflater().inflate(R.menu.markets_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.action_menu_markets_my_list:
                final Intent watchListActivityIntent = new Intent(this, WatchListActivity.class);
                startActivity(watchListActivityIntent);
                return true;

            case R.id.action_menu_markets_quote:
                final Intent quoteSearchIntent = new Intent(this, QuoteSearchActivity.class);
                startActivity(quoteSearchIntent);
                return true;

            case R.id.action_menu_markets_eotm:
                // The report screen receives the loaded report under "report_response"; the item
                // is only visible when that report has entries.
                final Intent intent = new Intent(this, EyeOnTheMarketReportActivity.class);
                intent.putExtra("report_response", reportResponse);
                startActivity(intent);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu)
    {
        // We use report response's reports as the options menu availability
        // indicator.
        final boolean eotmOptionsMenuNeeded = reportResponse != null&&
                reportResponse.getReports().size() > 0;

        // Example: before the report task finishes reportResponse is null, so the item is hidden;
        // a response holding two reports makes it visible.
        if (eotmOptionsMenuNeeded)
        {
            menu.findItem(R.id.action_menu_markets_eotm).setVisible(true);
        }
        else
        {
            menu.findItem(R.id.action_menu_markets_eotm).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Maps tab positions 0 to 4 to the quote symbols of their titles; any other value returns null.
     */
    public static String getIndexSymbol(final int index)
    {
        switch (index)
        {
            case 0:
                return "$INDU";
            case 1:
                return "$XAX";
            case 2:
                return "$COMPQ";
            case 3:
                return "$NYA";
            case 4:
                return "$SPX";
            default:
                return null;
        }
    }
}
