/*
 * Robolectric tests cover the investment screens: positions, position details, quotes, charts,
 * symbol search, transactions with a filter, and the markets tabs, all against BankServer's
 * investments data. assertShows collects a screen's texts with AppStart.printTexts and checks each
 * expected line. onCard finds a view by id inside the card that shows mask (9012) and not (1234).
 * next skips started intents until one of the wanted class, then builds and settles that activity;
 * fromCard chains sign-in, card tap and next. Some tests change server.data mid-test, removing
 * holdings or quotes, so that the bank's answer fails.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.braletec.sig.android.activity.*;
import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class InvestmentsTest {

    private final BankServer server;

    public InvestmentsTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The screen (an activity or a view) shows each line. */
    private static void assertShows(Object screen, String... lines) {
        StringBuilder shown = new StringBuilder();
        // A view is printed as is, and an activity from its decor view, so dialog windows and
        // single views can be checked the same way.
        AppStart.printTexts(screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen, shown);
        for (String line : lines) {
            // Each expected line must end with a newline in the printed text, so "Symbol\nACME"
            // only matches a label and its value on consecutive lines.
            assertTrue(shown.toString(), shown.toString().contains(line + "\n"));
        }
    }

    /** The view with this id on the investment account's card (the card shows its mask). */
    private static View onCard(View view, int id) {
        // The loop runs only when this view has the wanted id. It walks up from the view itself,
        // and at the first ancestor showing (9012) it decides: the view if that ancestor lacks
        // (1234), else null. For a button on the 1234 card, the climb passes that card, reaches a
        // container showing both masks and gives null. For a button on the 9012 card, the card
        // itself shows only (9012), so the button is returned. The root is never printed, because
        // the loop stops once the parent is not a View.
        for (View card = view; view.getId() == id && card.getParent() instanceof View; card = (View) card.getParent()) {
            StringBuilder shown = new StringBuilder();
            AppStart.printTexts(card, shown);
            if (shown.indexOf("(9012)") >= 0) {
                return shown.indexOf("(1234)") >= 0 ? null : view;
            }
        }
        View found = null;
        // If no ancestor settled it, the search goes depth-first through the children and stops at
        // the first match.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = onCard(((ViewGroup) view).getChildAt(i), id);
        }
        return found;
    }

    /** The started screen of this class (screens the sign-in's flows start are passed over). */
    private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> expected) throws Exception {
        Intent next = LoginTest.nextScreen(from);
        // The loop relies on each nextScreen call returning the next started intent: intents of
        // other classes are passed over, and null ends the search, which fails the assertion
        // below.
        while (next != null && !expected.getName().equals(next.getComponent().getClassName())) {
            next = LoginTest.nextScreen(from);
        }
        assertTrue("started " + expected.getSimpleName(), next != null);
        // setup takes the activity through create, start and resume; settling afterwards lets its
        // requests to the server finish before it is returned.
        ActivityController<T> screen = Robolectric.buildActivity(expected, next).setup();
        AppStart.settle();
        return screen;
    }

    /** Signs jsmith in, taps this view of the investment card, opens the screen it starts. */
    private <T extends Activity> ActivityController<T> fromCard(int id, Class<T> expected) throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        onCard(accounts.getWindow().getDecorView(), id).performClick();
        return next(accounts, expected);
    }

    private static void tapPosition(PositionsActivity positions, String name) {
        ListView list = positions.findViewById(R.id.list);
        // Every item with a matching short name is clicked, not only the first; adapter items that
        // aren't a Position are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Position && name.equals(((Position) item).getShortName())) {
                // performItemClick gets a freshly made row view and an item id of 0; the listener
                // sees the position i.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, 0);
            }
        }
    }

    /** Taps the row of the detail view that shows this text. */
    private static void tapRow(Activity activity, int detailView, String text) throws Exception {
        // Each row whose printed text contains the text is clicked, so a substring match on
        // several rows clicks them all; there is one settle after all the clicks.
        for (AbstractDetailRow row : ((DetailView) activity.findViewById(detailView)).rows) {
            StringBuilder shown = new StringBuilder();
            AppStart.printTexts(row.getRowView(), shown);
            if (shown.indexOf(text) >= 0) {
                row.getRowView().performClick();
            }
        }
        AppStart.settle();
    }

    /** Investment card → positions at the bank's prices → a position (indicators) → its quote, chart, headlines → charts; symbol search. */
    @Test
    public void positionsOpenQuoteChartsHeadlinesAndIndicators() throws Exception {
        PositionsActivity positions = fromCard(R.id.account_card_button, PositionsActivity.class).get();
        // The expected total adds up the positions: 100 × $152.40 = $15,240.00, plus $9,750.00 and
        // $2,500.00, gives $27,490.00.
        assertShows(positions, "$27,490.00", "Equity", "ACME CORP (ACME)", "$152.40", "$15,240.00", "GLOBEX INTL (GLBX)", "$9,750.00",
                "Fixed Income & Cash", "PRIME MONEY MARKET (4812A2603)", "$2,500.00", "Values as of 12/15/2026");

        tapPosition(positions, "ACME CORP");
        PositionDetailActivity detail = next(positions, PositionDetailActivity.class).get();
        assertShows(detail, "Symbol\nACME", "Quantity\n100", "Cost\n$12,000.00 W");
        detail.findViewById(R.id.indicatorDetailLink).performClick();
        WebView footnotes = next(detail, IndicatorDetailsActivity.class).get().findViewById(R.id.indicators_details_web_view);
        assertEquals(server.address() + "/indicator_footnotes", shadowOf(footnotes).getLastLoadedUrl());

        tapRow(detail, R.id.transactionDetailView, "Symbol");
        QuoteDetailsActivity quote = next(detail, QuoteDetailsActivity.class).get();
        // The change of 2.40 against a previous price of 150.00 (152.40 − 2.40) is the 1.60%, and
        // on 100 shares it is the 240.00.
        assertShows(quote, "ACME CORPORATION (ACME)", "$152.40", "2.40\n1.60%", "240.00\n100.00", "As of 12/15/2026",
                "High $153.10", "3,250,000/2,980,000", "ACME tops quarterly estimates", "ACME opens new plant in Ohio");
        ImageView chart = quote.findViewById(R.id.ticker_charts_image);
        // The drawable is checked by its class's simple name, since that is all that marks it as
        // loaded through Picasso.
        assertEquals("PicassoDrawable", chart.getDrawable().getClass().getSimpleName()); // the server's chart image
        chart.performClick();
        ActivityController<QuoteChartsActivity> charts = next(quote, QuoteChartsActivity.class);
        assertShows(charts.get(), "As of 12/15/2026");
        charts.get().getSupportActionBar().setSelectedNavigationItem(2);   // "1 Year"
        AppStart.settle();
        // recreate rebuilds the activity as a configuration change does, so the check below proves
        // the picked index survives.
        charts.recreate();   // rotation: the chart picked stays picked
        AppStart.settle();
        assertEquals(2, charts.get().getSupportActionBar().getSelectedNavigationIndex());

        shadowOf(quote).clickMenuItem(2); // search
        QuoteSearchActivity search = next(quote, QuoteSearchActivity.class).get();
        ((TextView) search.findViewById(R.id.search_box)).setText("umbrella");
        // Typing alone starts the search; the test settles before reading the results list.
        AppStart.settle();
        ListView results = search.findViewById(R.id.results_list);
        assertShows(search, "UMBR - UMBRELLA HEALTH CORP (NYSE)");
        // The first row of the results is clicked, the UMBR entry checked just above.
        results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
        assertShows(next(search, QuoteDetailsActivity.class).get(), "UMBRELLA HEALTH CORP (UMBR)", "$87.20");
    }

    /** The card's transactions link → last 30 days → filter: trades of the last 7 days → a trade's details. */
    @Test
    public void transactionsFilterToTradesOfLastWeek() throws Exception {
        ActivityController<InvestmentTransactionsActivity> controller = fromCard(R.id.transactions_view, InvestmentTransactionsActivity.class);
        InvestmentTransactionsActivity transactions = controller.get();
        ListView list = transactions.findViewById(R.id.transactions_list);
        // Footer views are counted by the adapter, so they are subtracted; 4 transactions fall in
        // the last 30 days.
        assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());

        transactions.findViewById(R.id.filter).performClick();
        // peek leaves the intent in the queue, so next() below still finds the filter screen; the
        // request is kept for receiveResult.
        Intent request = shadowOf(transactions).peekNextStartedActivityForResult().intent;
        InvestmentTransactionsFilterActivity filter = next(transactions, InvestmentTransactionsFilterActivity.class).get();
        Spinner types = filter.findViewById(R.id.filter_by);
        assertEquals("All Transactions", types.getSelectedItem().toString());
        // Type and range are picked by position in their spinners; index 0 of the type spinner is
        // All Transactions.
        types.setSelection(1);
        ((Spinner) filter.findViewById(R.id.by_range)).setSelection(2);
        filter.findViewById(R.id.button_apply).performClick();
        // The filter's result is handed back by hand; the pause and resume cycle and the settle
        // come before the list is checked.
        shadowOf(transactions).receiveResult(request, shadowOf(filter).getResultCode(), shadowOf(filter).getResultIntent());
        controller.pause().resume();
        AppStart.settle();

        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        InvestmentTransactionsDetailActivity trade = next(transactions, InvestmentTransactionsDetailActivity.class).get();
        // -3,024.00 USD is 20 × 151.20, the buy's amount at the shown price.
        assertShows(trade, "ACME", "Transaction type\nBuy", "151.20 USD", "-3,024.00 USD");
    }

    /** A position without a ticker has no quote (CUSIP, no link); positions the bank can't give show its message. */
    @Test
    public void positionRulesAndErrors() throws Exception {
        PositionsActivity positions = fromCard(R.id.account_card_button, PositionsActivity.class).get();
        tapPosition(positions, "PRIME MONEY MARKET");
        PositionDetailActivity detail = next(positions, PositionDetailActivity.class).get();
        assertShows(detail, "CUSIP\n4812A2603");
        tapRow(detail, R.id.transactionDetailView, "CUSIP");
        // Every intent started so far is taken and checked, so no quote screen can hide behind
        // another screen.
        for (Intent next; (next = LoginTest.nextScreen(detail)) != null;) {
            assertTrue(next.toString(), !next.getComponent().getClassName().equals(QuoteDetailsActivity.class.getName()));
        }

        // Removing this holding makes the bank unable to give the positions; a new
        // PositionsActivity with the same intent requests them again.
        server.data.getAsJsonObject("investments").getAsJsonObject("holdings").remove("A2003");
        Robolectric.buildActivity(PositionsActivity.class, positions.getIntent()).setup();
        AppStart.settle();
        // The latest dialog must be showing and carry the bank's message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        assertShows(dialog.getWindow().getDecorView(), "This account is not available.");
    }

    /** Markets: each index tab shows its own index; its quote search looks a term up again after the bank failed it. */
    @Test
    public void marketsTabsShowTheirIndexAndSearchRetriesFailedLookup() throws Exception {
        LoginTest.signInToAccounts(server);
        MarketsActivity markets = Robolectric.buildActivity(MarketsActivity.class).setup().get();
        AppStart.settle();
        ViewPager pager = markets.findViewById(R.id.viewpager);
        Map<String, String> tabs = new HashMap<>();
        // Each tab is made current and settled; then, among all fragments, those with a view and a
        // tab_index argument equal to i are printed, keyed by the tab's title.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i);
            AppStart.settle();
            for (Fragment page : markets.getSupportFragmentManager().getFragments()) {
                if (page.getView() != null && page.getArguments().getInt("tab_index") == i) {
                    StringBuilder shown = new StringBuilder();
                    AppStart.printTexts(page.getView(), shown);
                    tabs.put(pager.getAdapter().getPageTitle(i).toString(), shown.toString());
                }
            }
        }
        // On failure the message is the whole map of tab texts.
        assertTrue(tabs.toString(), tabs.get("Dow").contains("44,210.50") && tabs.get("S&P 500").contains("6,120.35")
                && tabs.get("NASDAQ").contains("19,850.20") && tabs.get("NYSE").contains("19,620.10"));

        shadowOf(markets).clickMenuItem(R.id.action_menu_markets_quote);
        QuoteSearchActivity search = next(markets, QuoteSearchActivity.class).get();
        JsonObject investments = server.data.getAsJsonObject("investments");
        // The removed quotes are kept so they can be put back before the retry.
        JsonElement quotes = investments.remove("quotes");   // the bank's lookup fails
        TextView box = search.findViewById(R.id.search_box);
        box.setText("umbrella");
        AppStart.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog != null && dialog.isShowing());
        dialog.dismiss();
        investments.add("quotes", quotes);
        // Changing the text to a different term and back makes the retyped term a fresh change;
        // the search must then show results for the term that failed before.
        box.setText("umbrell");
        box.setText("umbrella");   // the user types the term again
        AppStart.settle();
        assertShows(search, "UMBR - UMBRELLA HEALTH CORP (NYSE)");
    }
}
