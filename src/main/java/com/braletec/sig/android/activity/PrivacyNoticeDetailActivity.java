/*
 * Shows one of four privacy documents in a WebView, with previous and next buttons that step
 * through them. Document 0 loads from a URL built from the environment. While the intercepting
 * flag is set, the WebView client fetches requests itself and turns failures into inline HTML
 * error pages. Documents 1 to 3 are fetched as content by the RetrievePrivacyNotice background
 * task, which then loads the HTML into the same WebView. The shared static documentIndex selects
 * the document, its subtitle and the button states. Tapped links never navigate in place: they go
 * to the dialer, a mail app or ManagedContentActivity.
 */
package com.braletec.sig.android.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.content.ContentResponse;
import com.braletec.sig.android.service.content.ContentService;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import android.net.MailTo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

public class PrivacyNoticeDetailActivity extends ConditionallyAuthenticatedActivity {

    /**
     * Static, so every instance of this activity shares one index and it outlives a single
     * instance. It is set from the intent extra or saved state in onAuthenticatedCreate and moved
     * by the navigation buttons. Valid values are 0 to 3, positions in documentNames.
     */
    private static int documentIndex;

    private String content;
    /**
     * Entry 0 is appended to the policy URL by loadPolicyUrl, while entries 1 to 3 are content ids
     * passed to the content service. The order must match getDocumentTitle and the menu order in
     * PrivacyNoticesActivity, which sends the row position as the index.
     */
    private final String[] documentNames = new String[]{
            "jpmprivacypolicy.htm",
            "JPMprivacyPolicy.txt",
            "JPMSecuritiesprivacyPolicyNative.txt",
            "JPMCCprivacyPolicyNative.txt"
    };

    private WebView webView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    /**
     * Set to true in onAuthenticatedCreate and cleared only after a fetch succeeds. Requests after
     * that success fall through to the WebView's default loading.
     */
    private boolean intercepting;

    private WebViewClient webViewClient;

    /**
     * The client is built in the constructor so it already exists when onAuthenticatedCreate
     * attaches it to the WebView.
     */
    public PrivacyNoticeDetailActivity() {
        webViewClient = new WebViewClient() {

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                if (!intercepting) {
                    return super.shouldInterceptRequest(view, url);
                }
                HttpUrlConnectionHelper helper = new HttpUrlConnectionHelper(ChaseApplication.getInstance());
                HttpResponse response;
                try {
                    response = helper.sendGet(url, null, false);
                } catch (ChaseException ce) {
                    // An SSL failure behind the wrapped exception gets the page that carries the
                    // extra error code. Every other failure gets the plain message.
                    Throwable exception = ce.getInnerException();
                    if (exception instanceof SSLException) {
                        return createErrorResponse(view, true);
                    } else {
                        return createErrorResponse(view, false);
                    }
                }
                // A missing response and a response with no body both get the non-TLS error page.
                if (response == null || response.bytes == null) {
                    return createErrorResponse(view, false);
                } else {
                    response.getContentType();
                    String contentType = response.getContentType();
                    // Used as the MIME type when the response has no content type header.
                    String mimeType = HttpResponse.defaultContentType;
                    String enc = null;
                    if (contentType != null) {
                        // Case-insensitive; the value may be quoted and stops at whitespace, a
                        // semicolon or a quote. Example: "text/html; charset=utf-8" gives enc
                        // "UTF-8", and the semicolon split below gives mimeType "text/html".
                        Pattern pattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
                        Matcher ma = pattern.matcher(contentType);
                        if (contentType != null && ma.find())
                            enc = ma.group(1).trim().toUpperCase();
                        else
                            enc = null;
                        // Everything before the first semicolon becomes the MIME type, with no
                        // trimming. A header without parameters is used whole.
                        int semicolonIndex = contentType.indexOf(';');
                        if (semicolonIndex >= 0)
                            mimeType = contentType.substring(0, semicolonIndex);
                        else
                            mimeType = contentType;
                    }
                    // Only this success path clears the flag, so after an error page the next
                    // request is intercepted again.
                    intercepting = false;
                    // The body bytes go to the WebView unchanged. When no charset was found, enc
                    // stays null.
                    return new WebResourceResponse(mimeType, enc, new ByteArrayInputStream(response.bytes));
                }
            }

            // Builds the error page in memory and serves it as the response. The tls argument
            // picks which of the two messages is shown.
            private WebResourceResponse createErrorResponse(WebView view, boolean tls) {
                String htmlData;
                view.getContext().getResources();
                if (tls) {
                    htmlData = new HttpResponse("<html><body><h1>We are temporarily " +
                            "unable to complete your request. Please try again later. Error code 1012</h1></body></html>").content;
                } else {
                    htmlData = new HttpResponse("<html><body><h1>We are temporarily " +
                            "unable to complete your request. Please try again later.</h1></body></html>").content;
                }
                // Encoded as UTF-8 to match the encoding declared in the response below.
                byte[] data = htmlData.getBytes(Charset.forName("UTF-8"));
                final InputStream dataStream = new ByteArrayInputStream(data);
                return new WebResourceResponse("text/html", "UTF-8", dataStream);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    // The dial intent is started only if some activity can handle it. On a device
                    // with no dialer the tap does nothing.
                    List<ResolveInfo> activities = getPackageManager().queryIntentActivities(intent,
                            PackageManager.MATCH_DEFAULT_ONLY);
                    boolean isIntentSafe = activities.size() > 0;
                    if (isIntentSafe) {
                        startActivity(intent);
                    }
                } else if (url.startsWith("mailto:")) {
                    try {
                        // Headers missing from the mailto URL give null extras for the body or
                        // subject.
                        MailTo mt = MailTo.parse(url);

                        // Sends recipient, body and subject as extras; the "message/rfc822" type
                        // targets mail apps.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_TEXT, mt.getHeaders().get("body"));
                        intent.putExtra(Intent.EXTRA_SUBJECT, mt.getHeaders().get("subject"));
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mt.getTo()});
                        intent.setType("message/rfc822");

                        startActivity(intent);
                    } catch (final ActivityNotFoundException ex) {
                        UiHelper.showErrorDialogWithTitleRes(PrivacyNoticeDetailActivity.this,
                                R.string.dialog_error_no_email_app_title,
                                R.string.dialog_error_no_email_app_desc);
                    } catch (final Exception e) {
                    }
                } else {
                    // Every other scheme, including http and https, opens ManagedContentActivity
                    // with the URL as the "webUrl" extra.
                    Intent intent = new Intent(getBaseContext(), ManagedContentActivity.class);
                    intent.putExtra("webUrl", url);
                    startActivity(intent);
                }
                return true;
            }
        };
    }

    /**
     * The flag must be set and the client attached before loadDocument runs, so that the first
     * request of document 0 is intercepted.
     */
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        setTitle(R.string.view_title_jpm_privacy_notices);
        inflateContentWithToolbar(R.layout.privacynoticesdetails);

        intercepting = true;
        webView = (WebView) findViewById(R.id.jp_notices_details_content);
        webView.setWebViewClient(webViewClient);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAppCacheEnabled(false);

        // On recreation, the index comes from the bundle and the WebView restores its saved state
        // instead of reloading. Otherwise the index comes from the launching intent's extras,
        // which must be present.
        if (savedInstanceState != null && savedInstanceState.containsKey("document_index")) {
            documentIndex = savedInstanceState.getInt("document_index");
            updateSubtitle();
            webView.restoreState(savedInstanceState);
        } else {
            documentIndex = getIntent().getExtras().getInt("document_index");
            loadDocument();
        }

        nextButton = (ImageButton) findViewById(R.id.next);
        previousButton = (ImageButton) findViewById(R.id.previous);
        // Runs after both buttons are looked up, because updateNavigationButtons skips a null
        // button.
        updateNavigationButtons();
        View.OnClickListener nextListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // With four names, the index stops at 3; a tap on the last document does nothing.
                if (documentIndex < documentNames.length - 1) {
                    documentIndex += 1;
                    updateNavigationButtons();
                    loadDocument();
                }
            }
        };

        final View nextView = findViewById(R.id.next);
        if (nextView != null) {
            nextView.setOnClickListener(nextListener);
        }

        View.OnClickListener previousListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Stops at 0, so a tap on the first document does nothing.
                if (documentIndex > 0) {
                    documentIndex -= 1;
                    updateNavigationButtons();
                    loadDocument();
                }
            }
        };

        final View previousView = findViewById(R.id.previous);
        if (previousView != null) {
            previousView.setOnClickListener(previousListener);
        }
    }

    /**
     * Reloads the current document from scratch whenever this activity itself receives a
     * configuration change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        loadDocument();
    }

    /**
     * Dims a button to 0.3 alpha at either end of the list and restores full alpha elsewhere; the
     * buttons stay clickable, and the bounds checks live in the click listeners. The literal 3
     * equals documentNames.length - 1. setAlpha needs API 11, hence the version check.
     */
    private void updateNavigationButtons() {
        if (documentIndex <= 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && previousButton != null) {
                previousButton.setAlpha(0.3f);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && previousButton != null) {
                previousButton.setAlpha(1.0f);
            }
        }

        if (documentIndex >= 3) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && nextButton != null) {
                nextButton.setAlpha(0.3f);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && nextButton != null) {
                nextButton.setAlpha(1.0f);
            }
        }
    }

    /**
     * Prefixes the title with an asterisk, for example "Title" becomes "*Title". The text is left
     * unchanged when the index has no title.
     */
    private void updateSubtitle() {
        TextView subtitleView;
        subtitleView = (TextView) findViewById(R.id.jp_subtitle);
        if (getDocumentTitle() != null && getDocumentTitle().length() > 0) {
            subtitleView.setText(String.format("*%s", getDocumentTitle()));
        }
    }

    /**
     * Blanks the WebView first so the previous document is not shown while the new one loads. Then
     * it picks the URL load for index 0 or the background fetch for the rest.
     */
    private void loadDocument() {
        content = "";
        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
        updateSubtitle();
        if (documentIndex == 0) {
            loadPolicyUrl();
        } else {
            executeTask(RetrievePrivacyNotice.class, new String[]{documentNames[documentIndex]});
        }
    }

    /**
     * The URL is the environment base, then an interface string (one for production, another for
     * every other environment), then the first document name; "%s%s" simply joins them.
     */
    private void loadPolicyUrl() {
        String urlTxt = ((ChaseApplication) getApplication()).getEnvironmentValue("emb");
        if (((ChaseApplication) getApplication()).getEnvironmentName().equals("production")) {
            urlTxt = String.format("%s%s", urlTxt + getString(R.string.accountInterface), documentNames[0]);
        } else {
            urlTxt = String.format("%s%s", urlTxt + getString(R.string.accountInterfaceSyst), documentNames[0]);
        }

        webView.loadUrl(urlTxt);
    }

    /**
     * Case order must match documentNames. Any index outside 0 to 3 returns null.
     */
    private String getDocumentTitle() {

        switch (documentIndex) {
            case 0:
                return getString(R.string.view_title_jpm_privacy_policy);
            case 1:
                return getString(R.string.view_title_sb_privacy_policy);
            case 2:
                return getString(R.string.view_title_jsi_privacy_policy);
            case 3:
                return getString(R.string.view_title_cc_privacy_policy);
        }

        return null;
    }

    /**
     * The index is saved with the WebView state; onAuthenticatedCreate reads both back on
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("document_index", documentIndex);
        webView.saveState(outState);
    }

    /**
     * JavaScript is off while paused and switched back on in onAuthenticatedResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();
        if (webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    /**
     * Empties the frame layout before destroying the WebView, so the WebView is detached from the
     * view tree first.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (webView != null) {

            final ViewGroup mFrameLayout = (ViewGroup) findViewById(R.id.layout_frame);

            mFrameLayout.removeAllViews();

            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Static nested task that reaches its activity through the inherited activity field. The
     * content service is created on first use in the shared registry and reused after that.
     */
    public static class RetrievePrivacyNotice extends PleaseWaitTask {

        @Override
        protected final Object doInBackground(Object... params) {
            String[] ids = (String[]) params;
            ((PrivacyNoticeDetailActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            if (registry.contentService == null) {
                registry.contentService = new ContentService(applicationContext, application);
            }
            ContentService service = registry.contentService;
            String txtId = ids[0];
            PrivacyNoticeDetailActivity.getFlavor();

            return service.fetchContent(txtId, true);
        }

        @Override
        protected final void onPostExecute(Object resultObj) {
            // A null result shows an error dialog that finishes the activity. A response with
            // errors shows the error dialog and still loads whatever content it carries into the
            // WebView.
            ContentResponse response = (ContentResponse) resultObj;
            super.onPostExecute(response);

            if (response == null) {
                UiHelper.showErrorFinishActivityResDialog((PrivacyNoticeDetailActivity) activity,
                        com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
                return;
            } else if (response.hasErrors()) {
                UiHelper.showServiceErrorsDialog((PrivacyNoticeDetailActivity) activity,
                        response.getErrorMessages());
            }

            ((PrivacyNoticeDetailActivity) activity).content = response.getContent();
            ((PrivacyNoticeDetailActivity) activity).webView.loadDataWithBaseURL(null, response.getContent(), "text/html", "utf-8", null);
        }
    }
}
