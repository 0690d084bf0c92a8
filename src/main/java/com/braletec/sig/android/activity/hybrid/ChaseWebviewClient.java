/*
 * Drives loading and navigation of the hybrid WebView for a BaseHybridActivity. Until one request
 * succeeds, each request is first fetched through HttpUrlConnectionHelper, so network and SSL
 * failures become a local error page built by WebViewUtil; after that the WebView loads on its
 * own. Navigation to hosts outside the hybrid whitelist is stopped and is either opened outside
 * the app or put behind a warning dialog. Page start and page finish call back into the activity
 * to show the wait dialog once, hide it, and inject the bridge script.
 */
package com.braletec.sig.android.activity.hybrid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braletec.mob.dmf.hybridutils.network.HybridNetworkUtilities;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.util.WhiteListUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class ChaseWebviewClient extends WebViewClient {

    private BaseHybridActivity activity;

    /**
     * Stays true until one pre-fetch succeeds, so after a failed first load, later requests,
     * including a retry, still go through the check.
     */
    private boolean interceptEnabled = true;
    /**
     * Makes showLoading run only on the first page start for the life of this client, while
     * hideLoading runs on every page finish.
     */
    private boolean loadingShown;

    public ChaseWebviewClient(BaseHybridActivity activity) {
        this.activity = activity;
        this.interceptEnabled = true;
        this.loadingShown = false;
    }

    /**
     * Fetches the first request itself to turn network and SSL errors into an error page.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {

        if(!this.interceptEnabled){
            return super.shouldInterceptRequest(view, url);
        }

        HttpUrlConnectionHelper helper = new HttpUrlConnectionHelper(ChaseApplication.getInstance());
        HttpResponse httpResponse = null;
        try {
            // WebView calls this off the UI thread, so this blocking GET does not freeze the
            // screen. The response only decides success, and on success the WebView fetches the
            // URL again itself.
            httpResponse = helper.sendGet(url, null, false);
        } catch (ChaseException ce) {
            // An SSLException wrapped inside the ChaseException selects the page that carries an
            // error code; any other ChaseException gets the plain page.
            if (ce.getInnerException() instanceof SSLException) {
                return WebViewUtil.buildErrorResponse(view, true);
            } else {
                return WebViewUtil.buildErrorResponse(view, false);
            }
        }
        if (httpResponse != null && httpResponse.bytes != null) {
            httpResponse.getContentType();
            String charset = "UTF-8";
            String contentTypeStr = httpResponse.getContentType();
            String defaultContentType = HttpResponse.defaultContentType;
            if (contentTypeStr != null) {
                // Pulls out the charset parameter, and a quoted value loses its quotes. For
                // example, text/html; charset=ISO-8859-1 gives ISO-8859-1; with no match the
                // charset stays UTF-8.
                Matcher m = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)").matcher(contentTypeStr);
                if (m.find()) {
                    charset = m.group(1);
                }
            }

            this.interceptEnabled = false; //only the first request is intercepted
            return super.shouldInterceptRequest(view, url); //fallback to default behavior

        } else {
            // A missing response or a missing body also counts as failure, and interception stays
            // on.
            return WebViewUtil.buildErrorResponse(view, false);
        }
    }

    //catches external links
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        ChaseApplication chaseApplication = ChaseApplication.getInstance();

        if(chaseApplication.mobileInitData == null){
            WhiteListUtil.loadWhiteLists((MobileInitData) null);
        }

        List<String> allowedDomains = chaseApplication.mobileInitData.getWhitelists().getHybridInternalHostList();
        // A null or empty host list skips the check, so every URL loads in the WebView.
        if(allowedDomains != null && allowedDomains.size() > 0){
            ChaseApplication.getInstance();
            if(!HybridNetworkUtilities.isAllowedUrl(url, allowedDomains)){
                // Stops the load and returns true, so the WebView never navigates to the blocked
                // URL.
                view.stopLoading();
                if (this.activity instanceof OffersPortalActivity) {
                    // On the offers portal, the URL goes to whatever app handles ACTION_VIEW for
                    // it instead of to the dialog.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    this.activity.startActivity(intent);
                } else {
                    Activity typedActivity = this.activity;
                    ChaseDialogBuilder builder = new ChaseDialogBuilder();
                    builder.tag = "dialog_external_url";
                    // The dialog cannot be cancelled, so the user must choose open or cancel;
                    // payload holds the blocked URL.
                    builder.cancelable = false;
                    builder.title = typedActivity.getString(R.string.warning);
                    builder.message = typedActivity.getString(R.string.message_chase_webview_client);
                    builder.positiveButtonText = typedActivity.getString(R.string.open_button_text);
                    builder.payload = url;
                    builder.negativeButtonText = typedActivity.getString(R.string.cancel_button_text);
                    ChaseDialogFragment.show(builder, typedActivity);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Runs on every finished page. Each new page starts without the bridge script, so the
        // script is injected again every time.
        this.activity.hideLoading();
        this.activity.injectJavascript(view);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if(!this.loadingShown) {
            this.activity.showLoading();
            this.loadingShown = true;
        }
    }
}
