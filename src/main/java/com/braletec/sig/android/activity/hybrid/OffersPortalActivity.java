/*
 * Shows the offers portal in the hybrid WebView. It makes sure a Session exists and sets flagB. It
 * builds the page URL from the global_router environment URL, the path_cpo_offers property and a
 * fixed lob query, sets up the WebView for that URL, and loads it with a channel header. It also
 * provides changeActivityTitle, which page script reaches through the changeScreenTitle bridge
 * name. On this screen, ChaseWebviewClient opens links outside the whitelist in another app
 * instead of showing its warning dialog.
 */
package com.braletec.sig.android.activity.hybrid;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.mob.dmf.hybridutils.jsbridge.JSWebViewBridge;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.EnglishOnlySupported;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.CpoService;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;

import java.util.HashMap;
import java.util.Map;

@EnglishOnlySupported("speedbump")
@ScreenDetail(values = {"offers/portal"})
public class OffersPortalActivity extends BaseHybridActivity {

    private WebView webView;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {

        // Begins with ?, so the path property is expected to carry no query of its own.
        final String lobLabel = "?lob=AOO";

        this.inflateContentWithToolbar(R.layout.webview);
        super.setTitle(R.string.title_offers_portal);
        ChaseApplication chaseApplication = ChaseApplication.getInstance();
        if (chaseApplication.session == null) {
            //Session needs to exist
            chaseApplication.session = new Session();
        }
        // The Session is created first, so this write never meets null.
        chaseApplication.session.flagB = true;
        this.webView = (WebView) this.findViewById(R.id.webview);
        getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication serviceApplication = ChaseApplication.getInstance();
        if (registry.cpoService == null) {
            registry.cpoService = new CpoService(applicationContext, serviceApplication);
        }
        JPService cpoService = registry.cpoService;
        String url = ApplicationProperties.getInstance(cpoService.context).getEnvironmentUrl(cpoService.applicationInfo, "global_router")
                + UrlProperties.getInstance(cpoService.context).properties.getProperty(String.format("environment.URL.%s", "path_cpo_offers"))
                + lobLabel;
        // The same URL is used for setup and for the load, so cookies are synced for the exact
        // page that is loaded.
        this.setupWebView(this.webView, url);  //setting JSBridge callback handlers and cookies
        Map<String, String> extraHeaders = new HashMap<String, String>();
        ChaseApplication.getInstance();
        // The header value reads id=MOD and goes only with this initial load.
        extraHeaders.put("x-jpmc-channel", "id=" + "MOD");
        this.webView.loadUrl(url, extraHeaders);
    }


    @JavascriptInterface
    public void changeActivityTitle(String title) {
        JSWebViewBridge.parseMessage(title);
        final ActionBar actionBar = getActionBar();
        final OffersPortalActivity activity = this;
        // Bridge methods are called on a WebView background thread, so the title change is posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the action bar when one exists and the window title otherwise; both get the
                // same fixed string resource.
                if (actionBar != null) {
                    activity.getActionBar().setTitle(R.string.title_activity_splash_login);

                } else {
                    activity.setTitle(R.string.title_activity_splash_login);
                }
            }
        });
    }
}
