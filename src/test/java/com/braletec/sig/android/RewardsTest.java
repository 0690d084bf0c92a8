/*
 * Robolectric tests of the rewards detail screen opened from an account card, run against a
 * BankServer whose jsmith data the constructor changes first. openRewards signs in, finds the
 * visible rewards entry, checks its tag, clicks it and builds AccountRewardsDetailActivity from
 * the intent the click starts. One test then checks the points shown and where redeeming leads;
 * the other removes the account's rewards record and checks the dialog.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.braletec.sig.android.activity.AccountRewardsDetailActivity;
import com.braletec.sig.android.activity.UltimateRewardsActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.BankServer;
import bankserver.LoginEndpoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class RewardsTest {

    private final BankServer server;

    public RewardsTest() throws Exception {
        server = new BankServer();
        // The savings account earns debit card rewards. (Kept out of bank-data.json: a rewards account's card hides
        // its balance, which the overview test reads.)
        JsonObject privilege = new JsonObject();
        // Added to the privileges of the second account before any screen loads the profile, so
        // sign-in already sees it.
        privilege.addProperty("name", "mobile_debitcardrewards");
        savings().getAsJsonArray("accountPrivileges").add(privilege);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private JsonObject savings() {
        // The account at index 1 of jsmith's first personal customer, read from server.data at
        // call time.
        return LoginEndpoints.user(server.data, "jsmith").getAsJsonObject("profile").getAsJsonObject("profile")
                .getAsJsonObject("miniProfileGroups").getAsJsonArray("personalCustomers").get(0).getAsJsonObject()
                .getAsJsonArray("accounts").get(1).getAsJsonObject();
    }

    /** Signs jsmith in, taps the rewards entry on the savings card and opens the rewards detail screen it starts. */
    private Activity openRewards() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        // Only a visible rewards_view is taken, so a hidden one with the same id elsewhere is
        // passed over; if none is found, entry is null and getTag throws.
        View entry = visibleView(accounts.getWindow().getDecorView(), R.id.rewards_view);
        assertEquals("Ultimate Rewards", entry.getTag());
        entry.performClick();
        Intent next = LoginTest.nextScreen(accounts);
        assertEquals(AccountRewardsDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity rewards = Robolectric.buildActivity(AccountRewardsDetailActivity.class, next).setup().get();
        AppStart.settle();
        return rewards;
    }

    private static View visibleView(View view, int id) {
        // A view that isn't VISIBLE hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A view is checked before its children, and the first visible match in depth-first order
        // wins.
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleView(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        AppStart.printTexts(view, texts);
        return texts.toString();
    }

    /** Card's rewards entry → the bank's points and their value → redeem opens the bank's redemption page. */
    @Test
    public void rewardsShowPointsAndRedeemOpensRedemptionPage() throws Exception {
        Activity rewards = openRewards();
        String shown = texts(rewards.getWindow().getDecorView());
        // Each line is matched with its trailing newline, so "12,500" must be a whole printed text
        // and not part of a longer number.
        for (String line : new String[] { "Ultimate Rewards (5678)", "Available points", "12,500", "Worth $156.25",
                "Redeem points", "Points never expire while the account is open." }) {
            assertTrue(shown, shown.contains(line + "\n"));
        }

        ListView list = rewards.findViewById(R.id.list_view_4);
        // The first row of list_view_4 is the redeem entry; clicking it starts
        // UltimateRewardsActivity.
        list.getChildAt(0).performClick();
        AppStart.settle();
        Intent next = LoginTest.nextScreen(rewards);
        assertEquals(UltimateRewardsActivity.class.getName(), next.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(UltimateRewardsActivity.class, next).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        // The page URL carries the account id A2002 and the points as 12500, without the thousands
        // separator shown on screen.
        assertEquals(server.address() + "/rewards_home?accountId=A2002&points=12500",
                shadowOf(web).getLastLoadedUrl());
    }

    /** An account the bank keeps no rewards for shows the bank's message. */
    @Test
    public void accountWithoutRewardsShowsBanksMessage() throws Exception {
        // Removing A2002 from the server's rewards data leaves the account its privilege but no
        // rewards record.
        server.data.getAsJsonObject("rewards").remove("A2002");
        // openRewards still finds the entry and opens the detail screen, which then shows the
        // bank's message in a dialog.
        openRewards();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("a dialog is shown", dialog != null && dialog.isShowing());
        String shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Rewards are not available for this account."));
    }
}
