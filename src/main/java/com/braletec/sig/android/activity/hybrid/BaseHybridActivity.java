/*
 * Hosts a WebView page and connects it to native code. setupWebView turns on scripting, registers
 * this activity as the JavaScript interface, installs a ChaseWebviewClient and copies session
 * cookies for the start URL. The client calls back through IWebViewClientContract to show and hide
 * the wait dialog and to inject the bridge script after each page load. Page script reaches native
 * code through the @JavascriptInterface methods. Subclasses must call setupWebView before loading
 * a URL, because injectJavascript reads the jsBridge that it creates.
 */
package com.braletec.sig.android.activity.hybrid;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.braletec.mob.dmf.hybridutils.jsbridge.JSWebViewBridge;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.PrivateBankingDisclosuresActivity;
import com.braletec.sig.android.uicore.util.UiHelper;

/**
 * Base activity to support hybrid HTML5 activities
 * JavaScript interface is injected to make it easy for HTML to callback to Native functionality (JS Bridge)
 */
public class BaseHybridActivity extends JPActivity implements IWebViewClientContract {
    private JSWebViewBridge jsBridge;
    private long startTime;

    protected final void setupWebView(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        jsBridge = new JSWebViewBridge();
        jsBridge.callbackMap.put("onFinish", "onFinish"); //defaults
        jsBridge.callbackMap.put("changeScreenTitle", "changeActivityTitle"); //defaults
        jsBridge.callbackMap.put("showNativeDisclosure", "showNativeDisclosures"); //defaults
        // Exposes every @JavascriptInterface method of this activity, including a subclass's, to
        // page script under the bridge's interface name.
        webView.addJavascriptInterface(
                this, JSWebViewBridge.INTERFACE_NAME);
        webView.setWebViewClient(new ChaseWebviewClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Cookies are copied before the subclass calls loadUrl, so they go out with the first
        // request.
        WebViewUtil.syncCookies(url);
    }

    @Override
    public void onCreateScreen(Bundle savedInstanceState) {
        //NOOP
    }

    /**
     * Returns the user to the AccountsActivity already in the task, clears the screens above it,
     * and closes this one; params is not read.
     */
    @JavascriptInterface
    public void onFinish(String params) {
        Intent intent = new Intent(this, AccountsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        this.finish();
    }

    @JavascriptInterface
    public void showNativeDisclosures(String params) {
        startActivity(new Intent(this, PrivateBankingDisclosuresActivity.class));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen, and every key, back or not, is reported as handled.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return true;
    }

    @Override
    public void onUserInteraction(){
        ChaseApplication.getInstance();
        // Records the time of the latest touch or key as elapsed time since boot, a clock that
        // keeps counting through deep sleep.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public final void showLoading(){
        super.showPleaseWait(false);
    }

    @Override
    public final void hideLoading(){
        UiHelper.dismissPleaseWaitDialog(this);
    }

    @Override
    public final void injectJavascript(WebView webView){
        webView.loadUrl("javascript:" + this.jsBridge.getJavascript());
    }

}
