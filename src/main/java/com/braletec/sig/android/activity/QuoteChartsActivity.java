/*
 * Shows the charts of one quote, which arrives in the launching intent under "transaction_object",
 * and lets the user switch charts from a list in the action bar. On first creation a
 * RetrieveChartsTask taken from the task context receives the chart list and the first chart, and
 * when it completes it loads that chart's image. On re-creation the selected index and the chart
 * image cache come back from the saved state instead. onNavigationItemSelected records the chosen
 * index and loads the matching image, and onSaveInstanceState writes the index and cache back so
 * the selection survives re-creation.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Chart;
import com.braletec.sig.android.domain.ChartImageCache;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.JPDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the stock charts of a quote and switches the chart image when another chart is selected in the
 * action bar's drop down list.
 */
public class QuoteChartsActivity extends AbstractChartsActivity implements ActionBar.OnNavigationListener {
    /**
     * Deserialized from the intent; the order of its chart list fixes the positions of the drop
     * down items.
     */
    private Quote quote;
    /**
     * Index into quote.getCharts() of the chart on screen; it stays 0 until a saved state or a
     * selection changes it.
     */
    private int selectedTabIndex;

    public QuoteChartsActivity() {
        super(R.drawable.ic_quote_charts);
        this.selectedTabIndex = 0;
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.quote_charts);

        Intent intent = getIntent();
        // getExtras() must not be null here, and the caller must put a Quote under this key, as
        // QuoteDetailsActivity does.
        quote = (Quote) intent.getExtras().get("transaction_object");

        setTitle(quote.getTickerSymbol());

        if (savedInstanceState != null) {
            selectedTabIndex = savedInstanceState.getInt("tabSelection");
            chartImageCache = (ChartImageCache) savedInstanceState.getParcelable("chart_images");
        } else {
            List<Chart> charts = quote.getCharts();
            // The first chart is shown by default, so the quote needs at least one chart or get(0)
            // throws IndexOutOfBoundsException.
            Chart currChart = charts.get(0);
            RetrieveChartsTask retrieveChartsTask = taskContext.getTask(RetrieveChartsTask.class);
            // Executing an AsyncTask that is already running throws IllegalStateException, so a
            // task handed back by the task context is left to finish.
            if (retrieveChartsTask.getStatus() != AsyncTask.Status.RUNNING) {
                retrieveChartsTask.execute(charts, currChart);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);

        ArrayList<Chart> chartList = quote.getCharts();
        int numCharts = chartList.size();
        String[] chartNames = new String[numCharts];

        for (int i = 0; i < numCharts; i++) {
            chartNames[i] = chartList.get(i).getLabel();
        }
        ArrayAdapter<String> list = new ArrayAdapter<String>(actionBar.getThemedContext(), android.R.layout.simple_spinner_item,
                android.R.id.text1, chartNames);
        list.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The index is copied before the listener is attached, because every call to
        // onNavigationItemSelected overwrites selectedTabIndex.
        int restoredTabIndex = selectedTabIndex;
        actionBar.setListNavigationCallbacks(list, this);
        // Reselects the restored position, so after re-creation with a saved index of 2 the third
        // chart is picked again.
        actionBar.setSelectedNavigationItem(restoredTabIndex);

        String asOf = getString(R.string.as_of_date);
        String date = StringUtil.formatDate(quote.getLastTime());
        TextView displaysAsOfDate = (TextView) findViewById(R.id.as_of_date);
        displaysAsOfDate.setText(asOf + " " + date);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        //stores the chart image cache used in this class
        savedInstanceState.putParcelable("chart_images", chartImageCache);
        savedInstanceState.putInt("tabSelection", selectedTabIndex);
    }

    @Override
    protected final void onNavigateBack() {
        super.onNavigateBack();
        // Closes the charts screen after the base class has handled the back navigation.
        finish();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        final Activity activity = this;
        final JPDialog.Builder builder = new JPDialog.Builder(this);
        switch (id) {
            case 35:
                // Dialog 35 cannot be cancelled, so leaving it always goes through the OK button.
                builder.setMessage(R.string.market_closed_warning_message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Result code 35 tells QuoteDetailsActivity, which started this
                                // screen with request code 35, to fetch its quote and headlines
                                // again.
                                activity.setResult(35);
                                activity.finish();
                            }
                        })
                        .setTitle(R.string.market_closed_warning_title);
                return builder.create();
        }

        // Any other dialog id is built by the base class.
        return super.onCreateDialog(id);
    }


    /**
     * spinner drop menu for switching between the charts of the quote
     *
     * @param itemPosition: position of the dropdown item
     */
    @Override
    public final boolean onNavigationItemSelected(int itemPosition, long itemId) {
        // Kept so onSaveInstanceState can store the current choice.
        selectedTabIndex = itemPosition;
        List<Chart> charts = quote.getCharts();
        // itemPosition matches an index of chartNames, because that array was built from this same
        // list in the same order.
        Chart currChart = charts.get(itemPosition);

        String uriPath = StringUtil.formatUrl(currChart.getUrl());
        ImageView chartImage = (ImageView) findViewById(R.id.ticker_charts_image);
        loadChartImage(chartImage, uriPath);

        return true;
    }

    /**
     * async task that keeps the given charts and shows the image of the given chart.
     */
    protected static class RetrieveChartsTask extends CancelablePleaseWaitTask {
        private List<Chart> charts;
        private Chart chart;

        @Override
        protected final Object runInBackground(Object... params) {
            HashMap<Object, Object> result = new HashMap<Object, Object>();
            // The parameter order is the chart list followed by the chart to show, matching the
            // execute call in onAuthenticatedCreate.
            charts = (List<Chart>) params[0];
            chart = (Chart) params[1];
            return result;
        }

        /**
         * Runs after runInBackground has set chart, so chart is never read before it is assigned.
         */
        @Override
        protected final void onTaskComplete(Object responseObject) {
            String uriPath = StringUtil.formatUrl(chart.getUrl());
            // activity is the field inherited from the task base class; the cast lets it find the
            // chart image view.
            ImageView chartImage = (ImageView) ((AbstractChartsActivity) activity).findViewById(R.id.ticker_charts_image);
            loadChartImage(chartImage, uriPath);
        }
    }
}
