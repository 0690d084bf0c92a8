/*
 * Shows the investment dashboard in the hybrid WebView. The launching intent supplies a path in
 * the actionInvestmentCPOUrl extra, and that path is appended to the environment base URL for the
 * cpo key. Before the URL is used for setup, and again before it is loaded, hasBaseAuthority
 * checks that the joined URL keeps the scheme and host of the base URL. If it does not, the screen
 * closes without loading anything.
 */
package com.braletec.sig.android.activity.hybrid;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.EnglishOnlySupported;
import com.braletec.sig.android.service.CpoService;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;

@EnglishOnlySupported("speedbump")
@ScreenDetail(values ={"accounts/investmentdashboard"})
public class InvestmentActivity extends BaseHybridActivity {

    private WebView webView;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState){
        this.inflateContentWithToolbar(R.layout.webview);
        super.setTitle(R.string.title_invest_online);
        // The path is joined to the base URL as plain text, with no separator added, so it must
        // begin the way the base expects.
        String url = super.getIntent().getExtras().getString("actionInvestmentCPOUrl");

        this.webView = (WebView) this.findViewById(R.id.webview);
        getApplication();
        JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
        Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication serviceApplication = ChaseApplication.getInstance();
        if (registry.cpoService == null) {
            registry.cpoService = new CpoService(applicationContext, serviceApplication);
        }
        JPService cpoService = registry.cpoService;
        // Reads the base URL for the cpo key from the app properties of the service's context.
        String baseUrl = ApplicationProperties.getInstance(cpoService.context).getEnvironmentUrl(cpoService.applicationInfo, "cpo");
        if (!hasBaseAuthority(baseUrl, baseUrl + url)) {
            this.finish();
            return;
        }
        this.setupWebView(this.webView, baseUrl  + url);
        getApplication();
        JPServiceRegistry loadRegistry = ChaseApplication.getServiceRegistry();
        Context loadContext = ChaseApplication.getInstance().getApplicationContext();
        ChaseApplication loadApplication = ChaseApplication.getInstance();
        if (loadRegistry.cpoService == null) {
            loadRegistry.cpoService = new CpoService(loadContext, loadApplication);
        }
        JPService loadCpoService = loadRegistry.cpoService;
        String loadBaseUrl = ApplicationProperties.getInstance(loadCpoService.context).getEnvironmentUrl(loadCpoService.applicationInfo, "cpo");
        // The base URL is read and checked again before the load, so the URL that is loaded passes
        // the same test as the one that was set up.
        if (!hasBaseAuthority(loadBaseUrl, loadBaseUrl + url)) {
            this.finish();
            return;
        }
        this.webView.loadUrl(loadBaseUrl  + url);
    }

    private static boolean hasBaseAuthority(String baseUrl, String fullUrl) {
        Uri base = Uri.parse(baseUrl);
        Uri full = Uri.parse(fullUrl);
        return base.getScheme() != null && base.getScheme().equalsIgnoreCase(full.getScheme())
                && base.getEncodedAuthority() != null
                && base.getEncodedAuthority().equalsIgnoreCase(full.getEncodedAuthority());
    }
}
