package com.braletec.sig.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.IAccount;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class AccountsOverviewTest {

    private final BankServer server;

    public AccountsOverviewTest() throws Exception {
        server = new BankServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Signs jsmith in through the login form and opens the landing screen the login starts. */
    private Activity signInToAccounts() throws Exception {
        return LoginTest.signInToAccounts(server);
    }

    private static String texts(Activity activity) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(activity.getWindow().getDecorView(), texts);
        return texts.toString();
    }

    /** The texts of the drawer's section rows. */
    static String drawerSections(Activity activity) throws InterruptedException {
        StringBuilder texts = new StringBuilder();
        AuthenticatedNavDrawerActivity drawer = (AuthenticatedNavDrawerActivity) activity;
        drawer.drawerLayout.openDrawer(GravityCompat.START, false);
        AppStart.settle();
        AppStart.printTexts(drawer.drawerList, texts);
        return texts.toString();
    }

    /** The bank's accounts of jsmith's first customer, as the profile holds them. */
    static JsonArray accountsOfJsmith(BankServer server) {
        return LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonObject("miniProfileGroups").getAsJsonArray("personalCustomers").get(0).getAsJsonObject()
                .getAsJsonArray("accounts");
    }

    /** The cards show each account's name, mask and balance from the bank; the drawer lists the allowed sections. */
    @Test
    public void accountsShowBalancesAndDrawerSections() throws Exception {
        Activity accounts = signInToAccounts();
        String shown = texts(accounts);
        for (JsonElement element : accountsOfJsmith(server)) {
            JsonObject account = element.getAsJsonObject();
            String title = account.get("nickname").getAsString().replace(" ", "") + " (" + account.get("mask").getAsString() + ")";
            JsonObject values = account.getAsJsonObject("details").getAsJsonObject("values");
            // Deposit cards show the available balance, the investment card its market value.
            boolean deposit = values.has("available");
            String balance = String.format(Locale.US, "$%,.2f", values.get(deposit ? "available" : "marketValue").getAsDouble());
            assertTrue(shown, shown.contains(title + "\n" + balance + "\n"
                    + accounts.getString(deposit ? R.string.account_card_text : R.string.account_card_text_6)));
        }
        String sections = drawerSections(accounts);
        // The profile allows transfers, bill pay, wires and QuickPay (with its 2 open to-dos).
        assertTrue(sections, sections.contains(accounts.getString(R.string.transfer_item) + "\n")
                && sections.contains(accounts.getString(R.string.move_money_navigation_drawer_manager_text) + "\n")
                && sections.contains(accounts.getString(R.string.travel_wire_item) + "\n")
                && sections.contains(accounts.getString(R.string.qp_title) + "\n2\n"));
    }

    /** A balance the bank does not give shows N/A; an overdrawn one shows its minus sign. */
    @Test
    public void missingAndNegativeBalances() throws Exception {
        accountsOfJsmith(server).get(0).getAsJsonObject().getAsJsonObject("details").getAsJsonObject("values").addProperty("available", "-50.25");
        accountsOfJsmith(server).get(1).getAsJsonObject().getAsJsonObject("details").getAsJsonObject("values").remove("available");
        String shown = texts(signInToAccounts());
        assertTrue(shown, shown.contains("TOTALCHECKING (1234)\n-$50.25\n") && shown.contains("PREMIERSAVINGS (5678)\nN/A\n"));
    }

    /** A card view first bound to an account without a balance shows the balance row again, unindented, for one that has it. */
    @Test
    public void recycledCardShowsTheBalanceAgain() throws Exception {
        accountsOfJsmith(server).get(1).getAsJsonObject().getAsJsonObject("details").add("values", new JsonObject());
        ListView list = signInToAccounts().findViewById(R.id.list_view);
        Adapter cards = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        int empty = ((IAccount) cards.getItem(0)).hasAccountBalance() ? 1 : 0;
        View card = cards.getView(1 - empty, cards.getView(empty, null, list), list);
        assertEquals(View.VISIBLE, card.findViewById(R.id.account_card_view_2).getVisibility());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) card.findViewById(R.id.balance_container).getLayoutParams()).leftMargin);
    }

    /** The bank's announcement (the profile's maintenance info) heads the accounts list; the bank's offers mark offers available. */
    @Test
    public void announcementHeaderAndOffersIndicatorFromTheBank() throws Exception {
        LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").add("maintenance", new Gson().fromJson(
                "{announcement: {message: 'Online banking is closed Sunday 2-4 AM.', url: 'notice', announcementRequired: true}}", JsonObject.class));
        Activity accounts = signInToAccounts();
        assertTrue(texts(accounts), texts(accounts).contains("Online banking is closed Sunday 2-4 AM."));
        assertTrue(((ChaseApplication) accounts.getApplication()).getSession().offersAvailable);
        // The drawer's offers row shows its dot.
        drawerSections(accounts);
        ViewGroup rows = ((AuthenticatedNavDrawerActivity) accounts).drawerList;
        boolean dot = false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            dot |= rows.getChildAt(i).findViewById(R.id.nav_drawer_item_image).getVisibility() == View.VISIBLE;
        }
        assertTrue(dot);
    }
}
