/*
 * Helpers shared by the hybrid screens. syncCookies copies the app's session state into the
 * WebView CookieManager for a URL. The first cookie-store entry named jisi.web.cacheId, in any
 * case, goes in as sessioncacheid, with its value Base64-encoded and then URL-encoded, followed by
 * channel-id and primaryEci cookies; the app cookie manager is then handed to
 * hybridNetworkUtilities. buildErrorResponse wraps a fixed HTML message as a UTF-8 text/html
 * response for ChaseWebviewClient, and isSpanishLocale chooses the language header in
 * MyProfileActivity.
 */
package com.braletec.sig.android.activity.hybrid;

import android.util.Base64;
import android.webkit.CookieManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.HttpResponse;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Locale;

public class WebViewUtil {

    /**
     * {@code syncCookies} copies the session cookies of the app's cookie store into the WebView's CookieManager
     * @param url the url the cookies are set for
     */
    public static void syncCookies(String url) {

        CookieManager cookieManager = CookieManager.getInstance();
        // The WebView cookie store must accept cookies, or the setCookie calls below have no
        // effect.
        cookieManager.setAcceptCookie(true);

        // Both cookies carry Domain=.braletec.com, so url must be on a chase.com host or the WebView
        // rejects them. They also need a session with a profile.
        String channelIdValue = String.format("channel-id=%s; Domain=.braletec.com; Path=/;", BaseApplication.getInstance().getChannelId());
        // Requires BaseApplication to hold a session with a profile; if either is null, this line
        // throws.
        String primaryEciValue = String.format("primaryEci=%s; Domain=.braletec.com; Path=/;", BaseApplication.getInstance().getSession().profile.getCustomerType());

        List<HttpCookie> httpCookies = BaseApplication.getInstance().getCookieManager().getCookieStore().getCookies();

        final String cacheIdValue = "jisi.web.cacheId".toLowerCase();
        // Both names are lowercased, so JISI.WEB.CACHEID also matches; when several cookies match,
        // the first one in store order is used.
        List<HttpCookie> sessionCookies = Lists.newArrayList(Collections2.filter(httpCookies, new Predicate() {
            @Override
            public final boolean apply(Object c) {
                HttpCookie cookie = (HttpCookie) c;
                return cookie.getName().toLowerCase().equals(cacheIdValue);

            }
        }));

        HttpCookie cacheIdCookie = null;
        if (!sessionCookies.isEmpty()) {
            cacheIdCookie = sessionCookies.get(0);
        }

        if (cacheIdCookie != null) {
            StringBuilder cookieString = new StringBuilder();
            cookieString.append("sessioncacheid=");
            // Re-encoded by base64UrlEncode(). For example, a value of ab becomes YWI= and then YWI%3D.
            cookieString.append(base64UrlEncode(cacheIdCookie.getValue()));
            // The Domain and Path of the stored cookie are copied, so the WebView scopes the new
            // cookie the same way.
            cookieString.append(String.format("; Domain=%s; Path=%s;", cacheIdCookie.getDomain(), cacheIdCookie.getPath()));

            cookieManager.setCookie(url, cookieString.toString());
        }
        // channel-id and primaryEci are set on every call, even when no cache-id cookie exists.
        cookieManager.setCookie(url, channelIdValue);
        cookieManager.setCookie(url, primaryEciValue);
        ChaseApplication.getInstance().hybridNetworkUtilities.syncCookies(BaseApplication.getInstance(), BaseApplication.getInstance().getCookieManager());
    }

    public static WebResourceResponse buildErrorResponse(WebView view, boolean isSslError) {
        HttpResponse  httpResponse;
        if(isSslError){
            view.getContext().getResources();
            // The SSL variant adds error code 1012, so the two kinds of failure can be told apart
            // on screen.
            httpResponse = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later. Error code 1012</h1></body></html>");
        }else{
            view.getContext().getResources();
            httpResponse = new HttpResponse("<html><body><h1>We are temporarily unable to complete your request. Please try again later.</h1></body></html>");
        }


        // The message is encoded as UTF-8 to match the encoding declared in the response.
        byte[] bytes = httpResponse.content.getBytes(Charset.forName("UTF-8"));
        ByteArrayInputStream data = new ByteArrayInputStream(bytes);
        return new WebResourceResponse("text/html", "UTF-8", data);
    }

    /**
     * Verifies if the default locale is Spanish
     *
     * @return true if Spanish locale is set, false otherwise
     */
    public static boolean isSpanishLocale() {
        // Only the language code is compared, so es_MX and es_US both count as Spanish.
        return Locale.getDefault().getLanguage().equalsIgnoreCase("ES");
    }

    private static String base64UrlEncode(String value) {
        String result = "";

        try {
            // URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the output on one line;
            // URL encoding then escapes the = padding.
            result = URLEncoder.encode(Base64.encodeToString(value.getBytes("UTF-8"), Base64.URL_SAFE | Base64.NO_WRAP), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.getMessage();
        } catch (Exception e) {
            e.getMessage();
        }

        // If any exception is thrown, the result stays an empty string.
        return result;
    }
}
