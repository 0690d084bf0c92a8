/*
 * Opens the online account opening flow in the hybrid WebView. It makes sure a Session exists,
 * sets its flagB, and reads the onboarding_key extra from the launching intent. It then asks the
 * shared CpoService for the onboarding URL built from that key twice: once to set up the WebView
 * and sync cookies, and once to load the page. The service is created lazily in the app-wide
 * JPServiceRegistry, so later screens reuse the same instance.
 */
package com.braletec.sig.android.activity.hybrid;

import android.content.Context;
import android.os.Bundle;
import android.webkit.WebView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.EnglishOnlySupported;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.CpoService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;

@EnglishOnlySupported("speedbump")
@ScreenDetail(values ={"dwm/onlineaccountopening"})
public class DwmOnBoardingActivity extends BaseHybridActivity {
    private WebView webView;

    private String onboardingKey;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState){
        this.inflateContentWithToolbar(R.layout.webview);
        super.setTitle(R.string.title_onlinebanking_signup);
        ChaseApplication chaseApplication = ChaseApplication.getInstance();
        // A new Session is made first, so the flagB write below never meets a null session.
        if(chaseApplication.session == null){
            chaseApplication.session = new Session(); //creation of Session instance
        }
        chaseApplication.session.flagB = true;
        this.webView = (WebView) this.findViewById(R.id.webview);
        // This is null when the intent carries no such extra, and the value is passed to
        // getOnboardingUrl as it is.
        this.onboardingKey = super.getIntent().getStringExtra("onboarding_key");
        getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication serviceApplication = ChaseApplication.getInstance();
        // Creates and stores the service only if no screen has done so yet; the registry then
        // keeps it for the whole app.
        if (registry.cpoService == null) {
            registry.cpoService = new CpoService(applicationContext, serviceApplication);
        }
        // Setup runs first, so the cookies and the bridge are in place before the loadUrl below.
        this.setupWebView(this.webView, registry.cpoService.getOnboardingUrl(this.onboardingKey));
        getApplication();
        JPServiceRegistry loadRegistry = ChaseApplication.getServiceRegistry();
        Context loadContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication loadApplication = ChaseApplication.getInstance();
        if (loadRegistry.cpoService == null) {
            loadRegistry.cpoService = new CpoService(loadContext, loadApplication);
        }
        this.webView.loadUrl(loadRegistry.cpoService.getOnboardingUrl(this.onboardingKey));
    }

}
