/*
 * Shows the user's profile settings page in the hybrid WebView. It makes sure a Session exists and
 * sets flagB, then gets the profile URL from the lazily created shared CpoService. It sets up the
 * WebView and cookies for that URL and loads it with a language header and a channel header.
 */
package com.braletec.sig.android.activity.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.CpoService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;

import java.util.HashMap;
import java.util.Map;

@ScreenDetail(values ={"settings/myprofile"})
public class MyProfileActivity extends BaseHybridActivity{
    private WebView webView;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState){
        this.inflateContentWithToolbar(R.layout.webview);
        super.setTitle(R.string.my_profile_link);
        ChaseApplication chaseApplication = ChaseApplication.getInstance();
        if(chaseApplication.session == null){
            chaseApplication.session = new Session(); //creation of Session instance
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
        // Setup runs before loading, so the bridge and cookies are ready; the load below uses the
        // same getMyProfileUrl result.
        this.setupWebView(this.webView, registry.cpoService.getMyProfileUrl());  //setting JSBridge callback handlers and cookies

        //Header setup
        getApplication();
        JPServiceRegistry loadRegistry = ChaseApplication.getServiceRegistry();
        Context loadContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication loadApplication = ChaseApplication.getInstance();
        if (loadRegistry.cpoService == null) {
            loadRegistry.cpoService = new CpoService(loadContext, loadApplication);
        }
        String url = loadRegistry.cpoService.getMyProfileUrl();
        // These headers go with this one load request only; the WebView does not add them to later
        // requests the page makes.
        Map<String, String> extraHeaders = new HashMap<String, String>();

        // Language header
        if(WebViewUtil.isSpanishLocale()){
            // A Spanish locale asks for Spanish first, then US English at q 0.8 and generic
            // English at q 0.7.
            extraHeaders.put("Accept-Language", "es, en-us;q=0.8, en;q=0.7");
        } else {
            // Any other locale asks only for US English.
            extraHeaders.put("Accept-Language", "en-us");
        }

        // Channel ID header
        ChaseApplication.getInstance();
        // Names the channel to the server as MOD on this request.
        extraHeaders.put("channel-id", "MOD");

        this.webView.loadUrl(url, extraHeaders);

    }
}
