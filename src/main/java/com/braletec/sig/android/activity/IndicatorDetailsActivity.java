/*
 * Shows an indicator detail page in a WebView. On creation it reads the page URL from the intent,
 * installs a nested WebViewClient, and loads the URL only when WhiteListUtil accepts it. The
 * client fetches intercepted requests itself through HttpUrlConnectionHelper and wraps the body in
 * a WebResourceResponse, taking the MIME type and charset from the Content-Type header. After the
 * first successful fetch it clears interceptRequests, and from then on requests go through the
 * WebView's default handling. Failed fetches become a small HTML error page, with a separate
 * message for SSL failures.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.util.WhiteListUtil;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

/**
 *  Indicator Details Activity
 */
public class IndicatorDetailsActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Data for loading the web view
     */
    private String indicatorDetailUrl;
    /**
     * Shared between the activity and its client. It is set true on create and cleared only after
     * a fetch returns a body, so failed attempts keep being intercepted.
     */
    private boolean interceptRequests;

    static void stopIntercepting(IndicatorDetailsActivity activity)
    {
        activity.interceptRequests = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        // UI setup
        this.setTitle(R.string.INDICATORS_CURRENT_INDICATORS_TITLE);
        inflateContentWithToolbar(R.layout.indicator_details);

        // The intent must carry extras, and this value is cast to String.
        this.indicatorDetailUrl = (String) this.getIntent().getExtras().get("indicator_detail_url");

        // Set before loadUrl so the page's first request goes through the custom fetch.
        interceptRequests = true;

        WebView wv = (WebView) this.findViewById(R.id.indicators_details_web_view);
        wv.setWebViewClient(new ChaseWebViewClient());
        // A URL that is not whitelisted leaves the WebView blank.
        if (WhiteListUtil.isWhiteListed(indicatorDetailUrl))
        {
            wv.loadUrl(indicatorDetailUrl);
        }
    }

    /** WebViewClient that loads the first request itself and shows an error page when that fails;
     * SSL failures get their own message.
     */
    private class ChaseWebViewClient extends WebViewClient
    {
        @Override
        public WebResourceResponse shouldInterceptRequest(final WebView view, final String url)
        {
            // Once interception is off, the base class handles the request.
            if (!interceptRequests) {
                return super.shouldInterceptRequest(view, url);
            }
            final HttpUrlConnectionHelper helper = new HttpUrlConnectionHelper(ChaseApplication.getInstance());
            WebResourceResponse wrr = null;
            HttpResponse response = null;
            try
            {
                response = helper.sendGet(url, null, false);
            }
            catch (ChaseException e)
            {
                // Only an SSLException as the inner cause picks the certificate variant of the
                // error page; any other failure gets the generic page.
                if (e.getInnerException() instanceof SSLException)
                    wrr = buildErrorResponse(view, true);
                else
                    wrr = buildErrorResponse(view, false);
            }
            // A missing response or body yields an error page. One built in the catch block is
            // kept, so an SSL failure still shows its own text.
            if (response == null || response.bytes == null)
            {
                if (wrr == null)
                    wrr = buildErrorResponse(view, false);
                return wrr;
            }
            else
            {
                // Guess the encoding from the content type header.
                response.getContentType();
                String encoding = null;
                String contentType = response.getContentType();
                // With no Content-Type header, the default type is used and the encoding stays
                // null.
                String mimeType = HttpResponse.defaultContentType;
                if (contentType != null)
                {
                    // Case-insensitive match of charset with optional spaces and quote. For
                    // example, text/html; charset="utf-8" gives encoding UTF-8 and MIME type
                    // text/html.
                    final Pattern pattern = Pattern.compile("(?i)\\bcharset=\\s*\"?([^\\s;\"]*)");
                    Matcher matcher;
                    if (contentType != null && (matcher = pattern.matcher(contentType)).find())
                        encoding = matcher.group(1).trim().toUpperCase();
                    else
                        encoding = null;
                    // Everything before the first semicolon becomes the MIME type, untrimmed; with
                    // no semicolon the whole header is used.
                    final int semicolonIndex = contentType.indexOf(';');
                    if (semicolonIndex >= 0)
                        mimeType = contentType.substring(0, semicolonIndex);
                    else
                        mimeType = contentType;
                }

                // Later requests are left to the WebView
                IndicatorDetailsActivity.stopIntercepting(IndicatorDetailsActivity.this);

                // Wrap the byte array in stream
                return new WebResourceResponse(mimeType, encoding, new ByteArrayInputStream(response.bytes));
            }
        }

        /**
         * Builds a fixed HTML page encoded as UTF-8. The certificate case adds an error code to
         * the text.
         */
        private WebResourceResponse buildErrorResponse(final WebView view, final boolean certificateError)
        {
            HttpResponse ret;
            if (certificateError)
            {
                view.getContext().getResources();
                ret = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later. Error code 1012</h1></body></html>");
            } else
            {
                view.getContext().getResources();
                ret = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later.</h1></body></html>");
            }
            final byte[] data = ret.content.getBytes(Charset.forName("UTF-8"));
            final ByteArrayInputStream dataInputStream = new ByteArrayInputStream(data);
            return new WebResourceResponse("text/html", "UTF-8", dataInputStream);
        }
    }
}
