/*
 * Sends HTTP POST and GET requests, using a certificate-pinned connection from the pinning manager
 * for https URLs and a plain HttpURLConnection otherwise. sendPost adds fixed headers, language
 * headers chosen from the channel id and device locale, and a CSRF token read from the app's
 * cookie store. It then writes the body and branches on the status: 200 reads the body and resets
 * the inactivity timer, 403 throws a CSRF failure, 3xx recurses to the Location target, and other
 * codes throw with the error body. sendGet adds only caller-supplied headers and returns null for
 * any non-200 status. Checked key and pinning errors become PinningException, and each connection
 * is disconnected in a finally block.
 */
package com.braletec.sig.android.util;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.sig.android.service.JPService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

public class HttpUrlConnectionHelper {

  /**
   * Taken from appInfo at construction; logCookies reads this store, while getCsrfToken asks
   * appInfo for its cookie manager again.
   */
  public CookieManager cookieManager;
  private final CertificatePinningManager pinningManager;
  private boolean honorLanguage = true;

  /**
   * Overwritten by every sendPost call; a null or empty value makes the request use
   * application/x-www-form-urlencoded.
   */
  public String contentType = null;
  /**
   * Timeouts are in milliseconds and are applied to every connection this helper opens; the short
   * constructor sets both to 20000.
   */
  public int connectTimeout;
  public int readTimeout;

  private ApplicationInfo appInfo;

  /**
   * Defaults: honorLanguage true, and 20-second connect and read timeouts.
   */
  public HttpUrlConnectionHelper(ApplicationInfo appInfo) {
    this(appInfo, true, 20000, 20000);
  }

  public HttpUrlConnectionHelper(ApplicationInfo appInfo, boolean honorLanguage, int connectTimeout, int readTimeout) {
	  // Obtained from a static factory and used only when the URL's protocol is https.
	  pinningManager = ChaseCertificatePinningManager.getCertificatePinningManager();
	  cookieManager = appInfo.getCookieManager();
    this.appInfo = appInfo;
    this.honorLanguage = honorLanguage;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
  }

  /**
   * Each entry becomes key=encodedValue& in Hashtable iteration order; only values are URL-encoded
   * and a trailing & is kept, so {"a":"x y"} gives "a=x+y&" and an empty table gives "".
   */
  public static String buildQueryString(Hashtable<String, String> params) {
    final Iterator<String> iter = params.keySet().iterator();
    final StringBuilder query = new StringBuilder();

    while (iter.hasNext()) {
      final String key = iter.next();
      final String value = params.get(key);
      try {
        query.append(key).append("=").append(URLEncoder.encode(value, "UTF-8")).append("&");
      } catch (final UnsupportedEncodingException e) {
        // Intentionally left blank
      }
    }
    return query.toString();
  }

  /**
   * When ignoreBody is true the 200 body is decoded into a String with the platform default
   * charset; otherwise it is kept as raw bytes.
   */
  public HttpResponse sendPost(String url, String postParams, String contentType, boolean ignoreBody) throws ChaseException {
    HttpURLConnection connection=null;
    this.contentType = contentType;
    try {
      URL newUrl;

      newUrl = new URL(url);
      // The protocol comparison ignores case, so both "https" and "HTTPS" go through the pinned
      // connection.
      if ("HTTPS".equalsIgnoreCase(newUrl.getProtocol()))
		connection = pinningManager.openPinnedConnection(url);
      else
		connection = (HttpURLConnection) newUrl.openConnection();

      connection.setReadTimeout(readTimeout);
      connection.setConnectTimeout(connectTimeout);

      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      // Automatic redirects are off so the 3xx branch below can refuse an https-to-http downgrade
      // before following the Location header.
      connection.setInstanceFollowRedirects(false);
      connection.setUseCaches(false);

      appInfo.getSessionId();

      connection.addRequestProperty("User-Agent", System.getProperty("http.agent"));
      connection.addRequestProperty("channel-id", appInfo.getChannelId());
      connection.addRequestProperty("Accept", "*/*");
      connection.addRequestProperty("Content-Type", StringUtil.isNullOrEmpty(this.contentType) ? "application/x-www-form-urlencoded" : this.contentType);
      connection.addRequestProperty("Cache-Control", "no-cache");

      // Spanish headers are sent only when the device language is "es" and the channel is neither
      // PBD nor MWD; for example, with an es locale and another channel, Honor-Language carries
      // the honorLanguage field ("true" with the short constructor), and every other case sends
      // en-us with "false".
      if (!appInfo.getChannelId().equalsIgnoreCase("PBD") && !appInfo.getChannelId().equalsIgnoreCase("MWD")
          && Locale.getDefault().getLanguage().equalsIgnoreCase("ES")) {
        connection.addRequestProperty("Accept-Language", "es, en-us;q=0.8, en;q=0.7");
        connection.addRequestProperty("Honor-Language", Boolean.toString(honorLanguage));
      } else {
        connection.addRequestProperty("Accept-Language", "en-us");
        connection.addRequestProperty("Honor-Language", "false");
      }

      // The token is the value of the authcsrftoken cookie if one is stored, else a fixed
      // placeholder string.
      connection.addRequestProperty("x-jpmc-csrf-token", getCsrfToken(appInfo));

      logRequestProperties(connection);

      try {
        OutputStream out = connection.getOutputStream();
        OutputStreamWriter outputWriter = new OutputStreamWriter(out);

        outputWriter.write(postParams);
        // Requests to localhost:8082 leave the writer open.
        if (!url.startsWith("http://localhost:8082")) {
          outputWriter.close();
        }
      } catch (Throwable ex) {
        ex.getMessage();
      }

      connection.connect();

      logCookies();

      // getResponseCode blocks until the status line and headers arrive, after the body above has
      // been written.
      int statusCode = connection.getResponseCode();
      Map<String, List<String>> headerFields = connection.getHeaderFields();
      // This throw sits inside the try, so it passes through the catch clauses below before
      // reaching the caller.
      if (statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
        throw new JPService.CrossSiteRequestForgeryTokenFailureException();
      }
      if (statusCode == HttpURLConnection.HTTP_OK) {
        final HttpResponse response = readResponse(connection.getInputStream(), ignoreBody);
        response.headers = headerFields;
        // The inactivity timer is reset only on a 200.
        appInfo.resetInactivityTimer();
        return response;
      } else if ((statusCode >= 300) && (statusCode <= 399)) {
        final String redirectUrl = new URL(newUrl, connection.getHeaderField("location")).toString();
        // Following a redirect from https to a non-https URL is refused with a fatal exception
        // carrying the status code.
        if ("HTTPS".equalsIgnoreCase(newUrl.getProtocol())
            && !"HTTPS".equalsIgnoreCase(new URL(redirectUrl).getProtocol())) {
          throw new ChaseException(ChaseException.SEVERITY_FATAL, "Redirect to non-HTTPS location refused in newSendPostGeneric: statusCode="
              + statusCode + " url=" + url, statusCode);
        }
        // The redirect is re-sent as a new POST with the same body and content type; this
        // connection is only disconnected by the finally block after the recursive call returns.
        return sendPost(redirectUrl, postParams, contentType, ignoreBody);
      } else {
        InputStream error = connection.getErrorStream();
        // The error stream can be null, in which case the message contains "null"; otherwise the
        // error body is read as a String.
        String content = error == null ? null : readResponse(error, true).content;
        throw new ChaseException(ChaseException.SEVERITY_FATAL, "Request Failed in newSendPostGeneric:" + content + " statusCode="
            + statusCode + " url=" + url, statusCode);
      }
    } catch (MalformedURLException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "MalformedUrl Exception in newSendPostGeneric");
    } catch (NoSuchAlgorithmException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "NoSuchAlgorithm in newSendPostGeneric");
    } catch (UnrecoverableKeyException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "UnrecoverableKey Exception in newSendPostGeneric");
    } catch (KeyStoreException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "KeyStore Exception in newSendPostGeneric");
    } catch (KeyManagementException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "KeyManagement Exception in newSendPostGeneric");
    } catch (IOException e) {
      e.getMessage();
      // An SSLException, or an IOException whose cause is a CertificateException, is reported as a
      // pinning failure; any other I/O error becomes a general fatal exception.
      if (e.getCause() instanceof CertificateException || e instanceof SSLException)
      {
          throw new PinningException(ChaseException.SEVERITY_FATAL, e,
          "IO Exception caused by Certificate Exception in newSendPostGeneric");
      }
      throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "IO Exception in newSendPostGeneric");
    } catch (Exception e) {
      e.printStackTrace();
      throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "Failed to send request in newSendPostGeneric");
    }
    finally {
      // Runs on every path, including after a successful read and after a redirect, so callers get
      // only the buffered HttpResponse and never a live stream.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  private void logCookies() {
    List<HttpCookie> cookies = cookieManager.getCookieStore().getCookies();
    for (HttpCookie cookie : cookies) {
      cookie.getName();
      cookie.getDomain();
      cookie.getValue();
      cookie.hasExpired();
    }
  }

  /**
   * Reads the whole stream into memory in 1024-byte chunks until read returns -1; a null stream
   * yields a null response, and the stream is closed even if reading fails.
   */
  private static HttpResponse readResponse(InputStream in, boolean noBody) throws IOException {

    if (in == null)
      return null;

    BufferedInputStream buffStream = null;
    try {
      buffStream = new BufferedInputStream(in);
      final ByteArrayOutputStream output = new ByteArrayOutputStream();
      final byte[] buffer = new byte[1024];
      for (int count = buffStream.read(buffer); count >= 0; count = buffStream.read(buffer)) {
        output.write(buffer, 0, count);
      }
      if (noBody) {
        return new HttpResponse(output.toString());
      } else {
        return new HttpResponse(output.toByteArray());
      }
    } finally {
      if (buffStream != null) {
        buffStream.close();
      }
    }
  }

  /**
   * Picks the first cookie in the store whose name matches authcsrftoken exactly (case-sensitive),
   * whatever its domain.
   */
  protected static String getCsrfToken(ApplicationInfo appInfo) {
    for (HttpCookie cookie : appInfo.getCookieManager().getCookieStore().getCookies()) {
      if (cookie.getName().equals("authcsrftoken")) {
        return cookie.getValue();
      }
    }
    return "AntiCsrfToken";
  }

  private static void logRequestProperties(HttpURLConnection connection) {
    final Map<String, List<String>> requestProperties = connection.getRequestProperties();
    for (Map.Entry<String, List<String>> entry : requestProperties.entrySet()) {
      for (Iterator iterator = entry.getValue().iterator(); iterator.hasNext();) {
        Object value = iterator.next();
      }
    }
  }

  /**
   * Unlike sendPost, no default headers, CSRF token or language headers are added here; only the
   * entries in getHeaders are sent.
   */
  public HttpResponse sendGet(String url, HashMap getHeaders, boolean ignoreBody) throws ChaseException {
    HttpURLConnection connection= null;
    try {
      URL newUrl;

      newUrl = new URL(url);
      if ("HTTPS".equalsIgnoreCase(newUrl.getProtocol()))
		connection = pinningManager.openPinnedConnection(url);
      else
		connection = (HttpURLConnection) newUrl.openConnection();
      connection.setReadTimeout(readTimeout);
      connection.setConnectTimeout(connectTimeout);
      connection.setRequestMethod("GET");

      if (getHeaders != null) {
        addRequestHeaders(connection, getHeaders);
      }

      int responseCode = connection.getResponseCode();
      // A non-200 status returns null without reading the error stream or resetting the inactivity
      // timer.
      if (responseCode != HttpURLConnection.HTTP_OK) {
        return null;
      }

      HttpResponse response = readResponse(connection.getInputStream(), ignoreBody);
      // The response is null only when getInputStream returned null; then headers are not
      // attached, but the timer is still reset.
      if (response != null ) {
        response.headers = connection.getHeaderFields();
      }
      appInfo.resetInactivityTimer();
      return response;
    } catch (MalformedURLException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "MalformedUrl Exception in newSendPostGeneric");
    } catch (NoSuchAlgorithmException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "NoSuchAlgorithm in newSendPostGeneric");
    } catch (UnrecoverableKeyException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "UnrecoverableKey Exception in newSendPostGeneric");
    } catch (KeyStoreException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "KeyStore Exception in newSendPostGeneric");
    } catch (KeyManagementException e) {
      throw new PinningException(ChaseException.SEVERITY_FATAL, e, "KeyManagement Exception in newSendPostGeneric");
    } catch (IOException e) {
      if (e.getCause() instanceof CertificateException || e instanceof SSLException)
      {
          throw new PinningException(ChaseException.SEVERITY_FATAL, e,
          "IO Exception caused by Certificate Exception in newSendPostGeneric");
      }
      throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "IO Exception in newSendPostGeneric");
    } catch (Exception e) {
      throw new ChaseException(ChaseException.SEVERITY_FATAL, e, "Failed to send request in newSendPostGeneric");
    }
    finally {
      if (connection != null) {
        connection.disconnect();
      }
    }
  }

  /**
   * Keys and values are cast to String, so a non-String entry throws ClassCastException, which
   * sendGet wraps as a fatal exception; addRequestProperty appends values instead of replacing
   * existing ones.
   */
  private static void addRequestHeaders(HttpURLConnection connection, HashMap getHeaders) {

    // Add the headers to pass
    for (Object o : getHeaders.entrySet()) {
      Map.Entry pairs = (Map.Entry) o;
      String key = (String) pairs.getKey();
      String value = (String) pairs.getValue();
      connection.addRequestProperty(key, value);
    }
  }
}
