package com.braletec.sig.android.activity.hybrid;

import android.webkit.WebView;

/**
 * Callbacks ChaseWebviewClient makes into its hosting activity while pages load.
 */
public interface IWebViewClientContract {

    /**
     * invoked when the first page starts loading
     */
    void showLoading();

    void hideLoading();

    /**
     * Injects JavaScript to be executed as soon as the web page is loaded with JS bridge callback functions
     * @param webView needs to be the web view loading the page
     */
    void injectJavascript(WebView webView);
}
