/*
 * Robolectric tests check the app's WebView screens and its cookie sharing against a local
 * BankServer. Tests sign in, open screens through the navigation drawer with WireTest helpers, and
 * compare what the WebView shadow records: the last loaded URL, extra headers and the registered
 * JavaScript interface. page fetches that URL with a plain HttpURLConnection, sending the cookies
 * the Android CookieManager holds for it, so the test can check the content the session would
 * load. The cookie test syncs a java.net cookie store into the WebView's CookieManager twice.
 * After each test, WireTest.pauseOpened runs before the server is stopped.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.braletec.mob.dmf.hybridutils.jsbridge.JSWebViewBridge;
import com.braletec.mob.dmf.hybridutils.network.HybridNetworkUtilities;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.InterstitialActivity;
import com.braletec.sig.android.activity.ManagedContentActivity;
import com.braletec.sig.android.activity.hybrid.MyProfileActivity;
import com.braletec.sig.android.activity.hybrid.OffersPortalActivity;
import com.braletec.sig.android.navigation.NavigationDrawerIntentBuilder;

import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class HybridTest {

    /**
     * The initializer can throw a checked exception, so Java requires every constructor to declare
     * it, hence the empty constructor with throws Exception.
     */
    private final BankServer server = new BankServer();

    public HybridTest() throws Exception {
    }

    @After
    public void stopServer() {
        WireTest.pauseOpened();
        server.stop();
    }

    /** The page at the url as the WebView gets it: with the cookies the app gave the WebView. */
    static String page(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // String.valueOf turns a null result into the text "null", so a URL with no cookies still
        // sends a Cookie header whose value is "null".
        connection.setRequestProperty("Cookie", String.valueOf(CookieManager.getInstance().getCookie(url)));
        try (Scanner all = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter \A matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return all.useDelimiter("\\A").next();
        }
    }

    /** Drawer Offers and Settings → My profile load the bank's pages for the signed-in user, with the bridge. */
    @Test
    public void offersAndProfilePagesLoadWithSession() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        OffersPortalActivity offers = WireTest.open(OffersPortalActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_offers), null));
        WebView web = offers.findViewById(R.id.webview);
        // The agreement's accept and decline buttons are not on a web page screen.
        assertEquals(View.GONE, offers.findViewById(R.id.legal_agreement_accept_button).getVisibility());
        assertEquals(View.GONE, offers.findViewById(R.id.legal_agreement_decline_button).getVisibility());
        // The offers page is loaded with the lob=AOO query, and the channel id goes as an extra
        // request header instead of a query parameter.
        assertEquals(server.address() + "/cpo_offers?lob=AOO", shadowOf(web).getLastLoadedUrl());
        assertEquals("id=MOD", shadowOf(web).getLastAdditionalHttpHeaders().get("x-jpmc-channel"));
        assertTrue(page(shadowOf(web).getLastLoadedUrl()).contains("<h2>Earn 2% cash back</h2>"));
        // The activity itself is registered as the JavaScript bridge under the bridge's interface
        // name.
        assertEquals(offers, shadowOf(web).getJavascriptInterface(JSWebViewBridge.INTERFACE_NAME));

        MyProfileActivity profile = AccountPreviewTest.openSetting(server, R.string.my_profile_title, MyProfileActivity.class);
        String url = shadowOf((WebView) profile.findViewById(R.id.webview)).getLastLoadedUrl();
        // Only the prefix is checked, so whatever follows hybridBundle=profile in the query is not
        // pinned by this test.
        assertTrue(url, url.startsWith(server.address() + "/cpo_my_profile?hybridBundle=profile"));
        assertTrue(page(url).contains("<h2>JOHN SMITH</h2>"));
        // The page's onFinish call goes back to the accounts.
        profile.onFinish("{}");
        assertEquals(AccountsActivity.class.getName(), LoginTest.nextScreen(profile).getComponent().getClassName());
    }

    /** The channel-id cookie goes with the session cookies to each of their hosts, and a sync with no session cookies is harmless. */
    @Test
    public void channelIdCookieReachesEachCookieHost() throws Exception {
        AppStart.launch(server);
        java.net.CookieManager nativeCookies = new java.net.CookieManager();
        HybridNetworkUtilities utilities = ChaseApplication.getInstance().hybridNetworkUtilities;
        // The first sync runs with an empty cookie store; it only has to complete without
        // throwing.
        utilities.syncCookies(ChaseApplication.getInstance(), nativeCookies);
        // Each host gets an SMSESSION cookie with its own value and domain, so the check below can
        // tell the hosts apart.
        for (String host : new String[] {"auth.bank.example", "content.bank.example"}) {
            HttpCookie cookie = new HttpCookie("SMSESSION", "s-" + host);
            cookie.setDomain(host);
            nativeCookies.getCookieStore().add(URI.create("http://" + host + "/"), cookie);
        }
        utilities.syncCookies(ChaseApplication.getInstance(), nativeCookies);
        // After the second sync each host holds its own session cookie, followed by
        // channel-id=MOD, in exactly this order.
        assertEquals("SMSESSION=s-auth.bank.example; channel-id=MOD", CookieManager.getInstance().getCookie("http://auth.bank.example/"));
        assertEquals("SMSESSION=s-content.bank.example; channel-id=MOD", CookieManager.getInstance().getCookie("http://content.bank.example/"));
    }

    /** Drawer Messages (unread count) → the notice → continue opens the bank's message center; "don't show again" skips the notice. */
    @Test
    public void messagesOpenMessageCenterAfterNotice() throws Exception {
        Activity accounts = LoginTest.signInToAccounts(server);
        // The drawer's Messages section shows the unread count, 1, as a line of its own under the
        // title.
        assertTrue(AccountsOverviewTest.drawerSections(accounts).contains(accounts.getString(R.string.navigationdrawer_messages) + "\n1\n"));
        InterstitialActivity notice = WireTest.open(InterstitialActivity.class,
                WireTest.drawer(accounts, accounts.getString(R.string.navigationdrawer_messages), null));
        // The check box is ticked before continuing; this is what later makes the drawer skip the
        // notice.
        notice.findViewById(R.id.check_box).performClick();
        ManagedContentActivity center = WireTest.click(notice, R.id.continue_button, ManagedContentActivity.class);
        // The message center's WebView is found as the first child of parentPanel, not by an id.
        String url = shadowOf((WebView) ((ViewGroup) center.findViewById(R.id.parentPanel)).getChildAt(0)).getLastLoadedUrl();
        assertEquals(server.address() + "/message_center?channel=MOD&lang=eng", url);
        assertTrue(page(url).contains("<b>About your dispute</b>"));
        // Once the notice is switched off, the drawer's secure-message intent goes straight to
        // ManagedContentActivity instead of the notice screen.
        assertEquals(ManagedContentActivity.class.getName(), new NavigationDrawerIntentBuilder(accounts)
                .buildSecureMessageIntent("[Interstitial]").getComponent().getClassName());
    }
}
