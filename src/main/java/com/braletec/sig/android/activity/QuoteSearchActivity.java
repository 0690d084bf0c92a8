/*
 * Lets a signed-in user type a search term and see matching quotes in a list, opening a detail
 * screen when one is tapped. Each edit is debounced by a text watcher that posts a Runnable on the
 * shared Handler. The Runnable clears the list for a blank term, redisplays the cached response
 * for the same term, shows progress if a lookup for that term is already running, or else cancels
 * any running lookup and starts a new QuoteLookUpTask. The task queries the registry's quote
 * service in the background and, on success, stores the term and response on the activity and
 * calls showResults. searchTerm and quoteResponse are that shared cache and survive recreation
 * through the instance state bundle.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Quote;
import com.braletec.sig.android.domain.QuoteResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.QuoteService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.BundleUtil;
import com.braletec.sig.android.util.StringUtil;

public class QuoteSearchActivity extends AuthenticatedNavDrawerActivity {

    private EditText searchBox;
    private TextView messageView;
    private ListView resultsList;
    private ArrayAdapter<SingleQuoteDisplay> adapter;
    /**
     * Created with no Looper argument, so it binds to the thread building the activity and the
     * debounced searches run there, where touching views is allowed.
     */
    private final Handler handler = new Handler();
    /**
     * searchTerm and quoteResponse describe the last shown search; they are package-private so the
     * watcher's Runnable and the static task can read and replace them.
     */
    String searchTerm;
    String label;
    QuoteResponse quoteResponse;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        label = getString(R.string.quote_search_text);
        setTitle(R.string.title_quote_search);
        super.inflateContentWithToolbar(R.layout.activity_quote_search);
        // With no saved state this yields an empty QuoteResponse and a null searchTerm, so the
        // showResults call below still has a response to render on first launch.
        quoteResponse =
                BundleUtil.getValueOrDefault(savedInstanceState, "QuoteSearchResponse", new QuoteResponse());
        searchTerm =
                (String) BundleUtil.getValue(savedInstanceState, "QuoteSearchTerm");

        searchBox = (EditText) findViewById(R.id.search_box);
        messageView = (TextView) findViewById(R.id.message_view);
        resultsList = (ListView) findViewById(R.id.results_list);
        resultsList.setEmptyView(findViewById(R.id.quote_search_view));

        final int resource = R.layout.quote_search_item;
        // ArrayAdapter fills the label view from each item's toString, so SingleQuoteDisplay's
        // format decides what a row shows.
        adapter = new ArrayAdapter<SingleQuoteDisplay>(this, resource, com.braletec.sig.android.quickpay.R.id.label);
        adapter.setNotifyOnChange(true);
        addFooter(resultsList, com.braletec.sig.android.R.layout.disclaimer_gray);
        resultsList.setAdapter(adapter);
        resultsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The finally block records the selection even if opening the detail screen
                // throws.
                try {
                    BehaviorAnalyticsAspect.getInstance().trackAdapterItemClick(parent, position);
                    SingleQuoteDisplay clickedQuote = (SingleQuoteDisplay) parent.getAdapter().getItem(position);
                    QuoteDetailsActivity.launch(QuoteSearchActivity.this, clickedQuote.tickerSymbol);
                } finally {
                    BehaviorAnalyticsAspect.getInstance().trackAdapterItemSelection(parent, view, position);
                }
            }
        });
        searchBox.addTextChangedListener(new QuoteSearchTextWatcher(handler));

        showResults(quoteResponse);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under the same keys read in onAuthenticatedCreate, so after rotation the list is
        // redrawn without a new lookup.
        outState.putSerializable("QuoteSearchResponse", quoteResponse);
        outState.putString("QuoteSearchTerm", searchTerm);
    }

    private class QuoteSearchTextWatcher implements TextWatcher {
        private Runnable pendingSearch;
        private Handler handler;
        private QuoteSearchActivity activity = QuoteSearchActivity.this;

        public QuoteSearchTextWatcher(Handler handler) {
            this.handler = handler;
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        /**
         * Every edit removes the pending Runnable before posting a new one, so typing four
         * characters quickly gives one search, run after the last key.
         */
        public void afterTextChanged(Editable s) {
            // The text is copied now because the Editable keeps changing after this callback
            // returns.
            final String text = s.toString();
            handler.removeCallbacks(pendingSearch);
            final QuoteSearchTextWatcher me = this;
            pendingSearch = new Runnable() {
                public void run() {
                    QuoteSearchActivity context = me.activity;
                    // A blank term resets the cache and empties the list without calling the
                    // service.
                    if (StringUtil.isBlank(text)) {
                        QuoteResponse response = new QuoteResponse();
                        context.searchTerm = text;
                        context.quoteResponse = response;
                        context.showResults(response);
                    } else if (text.equals(context.searchTerm) && context.quoteResponse != null) {
                        context.showResults(context.quoteResponse);
                    } else if (QuoteLookUpTask.isRunningFor(context, text)) {
                        context.showProgress();
                    } else {
                        // Any older lookup is cancelled first, so a slow response for a previous
                        // term cannot replace the results for this one.
                        QuoteLookUpTask.cancelRunning(context);
                        context.executeTask(
                                QuoteLookUpTask.class,
                                text);
                    }
                }
            };
            // Debounce: search only after typing pauses for 500 ms
            handler.postDelayed(pendingSearch, 500L);
        }

    }

    /**
     * The animation starts only when the view is GONE, so repeated calls while a lookup runs do
     * not restart it.
     */
    final void showProgress() {
        View progressDialog = findViewById(R.id.progress_dialog);
        if (progressDialog != null && progressDialog.getVisibility() == View.GONE) {
            Animation in = AnimationUtils.loadAnimation(this, R.anim.anim_in);
            progressDialog.setVisibility(View.VISIBLE);
            progressDialog.startAnimation(in);
        }
    }

    /**
     * The list is always rebuilt from scratch; with notify-on-change on, each add refreshes the
     * view.
     */
    final void showResults(QuoteResponse response) {
        adapter.clear();

        // Error code 20160 is shown inline as a message instead of an error dialog
        String message = "";
        if (response.hasErrors() && response.hasErrorCode("20160")) {
            message = response.getErrorWithCode("20160").getMessage();
        }
        messageView.setText(message);

        // A null quote list leaves the adapter empty, so the list's empty view appears.
        if (response.getQuotes() != null) {
            for (Quote quote : response.getQuotes()) {
                adapter.add(new SingleQuoteDisplay(quote));
            }
        }
        resultsList.setSelectionAfterHeaderView();
        // The progress view is hidden here as well as in the task, so cached and blank results
        // also remove it.
        View progressDialog = findViewById(R.id.progress_dialog);
        if (progressDialog != null && progressDialog.getVisibility() == View.VISIBLE) {
            progressDialog.clearAnimation();
            progressDialog.setVisibility(View.GONE);
        }
    }


    /**
     * Wraps one Quote as a row; a quote with ticker ABC, company Abc Corp and exchange NYSE shows
     * as "ABC - Abc Corp (NYSE)".
     */
    private class SingleQuoteDisplay {
        private final String tickerSymbol;
        private final String exchange;
        private QuoteSearchActivity owner = QuoteSearchActivity.this;
        private String companyName;

        private SingleQuoteDisplay(Quote quote) {
            companyName = quote.getCompanyName();
            tickerSymbol = quote.getTickerSymbol();
            exchange = quote.getExchange();
        }

        public String toString() {
            return String.format("%s - %s (%s)", tickerSymbol, companyName, exchange);
        }
    }


    /**
     * Declared static, so it reaches the screen only through the inherited activity field.
     */
    public static class QuoteLookUpTask extends ActivityTask<QuoteSearchActivity, String, Void, QuoteResponse> {
        private String searchTerm;

        @Override
        protected final QuoteResponse runInBackground(String... params) {
            // The term is kept on the task so isRunningFor can match it and onTaskComplete can
            // store it as the shown term.
            searchTerm = params[0];
            activity.getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The quote service is created on the first lookup and kept in the shared registry for
            // later ones.
            if (registry.quoteService == null) {
                registry.quoteService = new QuoteService(applicationContext, application);
            }
            return registry.quoteService.lookupSymbol(params[0]);
        }

        @Override
        protected final void onTaskComplete(QuoteResponse quoteResponse) {
            QuoteSearchActivity context = activity;
            // Errors other than 20160 go to a dialog and leave the cached term, response and list
            // unchanged; a 20160 response takes the else branch and its message is shown inline by
            // showResults.
            if (quoteResponse.hasErrors() && !quoteResponse.hasErrorCode("20160")) {
                UiHelper.showErrorListDialog(activity, quoteResponse.getErrorMessages());
            } else {
                // Only a shown result is stored with its term, so retyping that term hits the
                // cached branch in the text watcher and a failed term is looked up again.
                context.searchTerm = this.searchTerm;
                context.quoteResponse = quoteResponse;
                context.showResults(quoteResponse);
            }
            // Needed because the dialog branch never calls showResults, which would otherwise hide
            // the progress view.
            View progressDialog = context.findViewById(R.id.progress_dialog);
            if (progressDialog != null && progressDialog.getVisibility() == View.VISIBLE) {
                progressDialog.clearAnimation();
                progressDialog.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work, so progress appears as soon as a
            // lookup starts.
            activity.showProgress();
        }

        /**
         * True only when a registered lookup exists and its term equals the given one; typing "AB"
         * while "AB" is being looked up returns true, but "ABC" returns false.
         */
        public static boolean isRunningFor(QuoteSearchActivity activity, String term) {
            QuoteLookUpTask existingTask = activity.taskContext.getTask(QuoteLookUpTask.class);
            return existingTask != null &&
                    term.equals(existingTask.searchTerm);
        }

        public static void cancelRunning(QuoteSearchActivity activity) {
            QuoteLookUpTask previousTask = activity.taskContext.getTask(QuoteLookUpTask.class);
            // Only a task still RUNNING is cancelled; cancel(true) also asks that its worker
            // thread be interrupted.
            if (previousTask != null && previousTask.getStatus() == AsyncTask.Status.RUNNING)
                previousTask.cancel(true);
        }

    }
}
