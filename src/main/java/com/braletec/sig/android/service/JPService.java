/*
 * Base for service classes: it holds the Android context and application info, resolves endpoint
 * URLs from configured properties, and sends form-encoded POST requests. Each request built here
 * starts from getDefaultParams, which supplies device, app and session fields. The caller's own
 * pairs are merged on top, so a caller value wins on a shared key. postForResponseString returns
 * the body text and throws ChaseException when no body arrives, while fetchHttpResponse returns
 * the whole HttpResponse. executeAndParse records tracking data, posts the request, and converts
 * the JSON body into the requested class.
 */
package com.braletec.sig.android.service;

import android.content.Context;
import android.os.Build;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.ApplicationProperties;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;
import com.braletec.sig.android.util.Json;
import com.braletec.sig.android.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Base class for services that communicate with the server.
 */
public class JPService {
  public final Context context;
  public final ApplicationInfo applicationInfo;


  public JPService(Context context, ApplicationInfo applicationInfo) {
    this.context = context;
    this.applicationInfo = applicationInfo;
  }

  public final String getGatewayUrl(String urlKey) {
    // Joins the gwo environment base URL with the path stored under environment.URL.<urlKey>. For
    // example, the key path_account_activity reads environment.URL.path_account_activity.
    return ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo, "gwo")
        + UrlProperties.getInstance(context).properties.getProperty(String.format(
            "environment.URL.%s", urlKey));
  }

  public final String getCq5Url(String urlKey) {
    // Same joining as getGatewayUrl, but against the cq5 base URL.
    return ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo, "cq5")
        + UrlProperties.getInstance(context).properties.getProperty(String.format(
            "environment.URL.%s", urlKey));
  }

  /**
   * Builds the default request parameters.
   */
  public static Hashtable<String, String> getDefaultParams(ApplicationInfo sessionInfo) {
    // Default server call parameters

    Hashtable<String, String> params = new Hashtable<String, String>();

    // Both deviceVersion and deviceOS below carry the OS release string, while deviceType carries
    // the model.
    params.put("deviceVersion", Build.VERSION.RELEASE);
    params.put("deviceType", Build.MODEL);
    // The timestamp is taken at the moment the parameters are built, so each call gets a fresh
    // value.
    params.put("deviceTimeStamp", StringUtil.formatTimestamp(new Date()));
    params.put("deviceAppVersion", sessionInfo.getAppVersion());
    params.put("deviceId", sessionInfo.getAuthOrDeviceId());
    params.put("deviceOS", Build.VERSION.RELEASE);
    params.put("type", "json");
    params.put("version", "1");
    params.put("cache", "true");
    params.put("applId", "GATEWAY");
    params.put("channelId", sessionInfo.getChannelId());
    // userId is sent only when the session has authentication, and a null user id is sent as an
    // empty string rather than omitted.
    if (sessionInfo.getSession().authentication != null) {
      String userId =
          sessionInfo.getSession().authentication.getUserId() != null ? sessionInfo.getSession().authentication.getUserId()
              : "";
      params.put("userId", userId);
    }

    return params;
  }

  /**
   * Parses a JSON string into an object of the given class.
   * 
   * @param jsonString the JSON string to parse
   */
  public static <T> T parseJson(String jsonString, Class<T> clazz) {
    return Json.fromJson(jsonString, clazz);
  }

  /**
   * POST a request to a url and receive the response as a string that can be converted.
   */

  protected static String postForResponseString(ApplicationInfo sessionInfo, String url,
      Hashtable nameValuePairs) throws ChaseException {
    HttpUrlConnectionHelper httpClient = new HttpUrlConnectionHelper(sessionInfo);
    // A new table is built on each call, so the caller's table is not changed, and putAll lets
    // caller values override defaults with the same key.
    Hashtable allNameValuePairs = getDefaultParams(sessionInfo);
    allNameValuePairs.putAll(nameValuePairs);
    HttpResponse response =
        httpClient.sendPost(url, HttpUrlConnectionHelper.buildQueryString(allNameValuePairs),
            httpClient.contentType, true);
    String jsonString;
    // A null response and a response with no content both end in the exception below.
    jsonString = (response != null ? response.content : null);
    if (jsonString == null) {
      throw new ChaseException(ChaseException.SEVERITY_FATAL, String.format(
          "Did not recieve JSON response from %s", url));
    } else {
      return jsonString;
    }
  }

  /**
   * POST a request to a url and get back the response as an HttpResponse.
   */

  protected static HttpResponse fetchHttpResponse(ApplicationInfo sessionInfo, String url,
      Hashtable nameValuePairs) throws ChaseException {
    HttpUrlConnectionHelper httpClient = new HttpUrlConnectionHelper(sessionInfo);

    Hashtable allNameValuePairs = getDefaultParams(sessionInfo);
    allNameValuePairs.putAll(nameValuePairs);

    HttpResponse response =
        httpClient.sendPost(url, HttpUrlConnectionHelper.buildQueryString(allNameValuePairs),
            httpClient.contentType, false);
    // Unlike postForResponseString, a response with null content is returned here; only a missing
    // response throws.
    if (response == null) {
      throw new ChaseException(ChaseException.SEVERITY_FATAL, String.format(
          "Did not recieve JSON response from %s", url));
    }

    return response;
  }

  /**
   * POST a request to a url and receive back the response as an object that can be converted.
   * 
   * @param clazz The type of object to convert the JSON string to.
   */

  public static <T> T executeAndParse(ApplicationInfo sessionInfo, String url,
      Hashtable<String, String> nameValuePairs, Class<T> clazz) throws ChaseException {
    // Tracking data is recorded before the post, so it is kept even when the request then fails.
    sessionInfo.recordTrackingData(url, nameValuePairs);

    String jsonString = postForResponseString(sessionInfo, url, nameValuePairs);
    return Json.fromJson(jsonString, clazz);
  }

  public static HashMap<String, String> getDefaultHeaders() {
    // Returns a new map on each call, so a caller can add headers without affecting anyone else.
    HashMap<String, String> requestHeaders = new HashMap<String, String>();
    requestHeaders.put("User-Agent", "plop");
    requestHeaders.put("http_referrer", "mobile.example");
    return requestHeaders;
  }

  public final String getGwoUrl(boolean isIgnoreEnglish) {
    String urL = ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo, "gwo");

    // The espanol_gwo URL is used only when the flag is true and the device's default language is
    // Spanish. Otherwise the gwo URL is returned, and a false flag always gives gwo.
    boolean useEspanolGwo = isIgnoreEnglish && Locale.getDefault().getLanguage().equalsIgnoreCase("ES");
    return useEspanolGwo ? ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo,
        "espanol_gwo") : urL;
  }

  public static String getEspanolColProperty(ChaseApplication applicationInfo, Context context) {
    return ApplicationProperties.getInstance(context).getEnvironmentUrl(applicationInfo,
        "espanol_col");
  }

  /**
   * An exception to indicate the JSON response from the server was a 403.
   */
  public static class CrossSiteRequestForgeryTokenFailureException extends ChaseException {
    public CrossSiteRequestForgeryTokenFailureException() {
      // Takes no arguments, so every instance wraps the same inner message with an empty second
      // argument.
      super(new Exception("Forbidden HTTP response received"), "");
    }
  }
}
