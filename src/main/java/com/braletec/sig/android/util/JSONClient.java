/*
 * Sends HTTP requests through HttpUrlConnectionHelper and returns the reply as parsed JSON, raw
 * text or an HttpResponse, wrapping network and JSON failures in ChaseException. Most public entry
 * points record tracking data, turn the Hashtable params into a query string and pass it to
 * fetchJsonObject, which calls fetchJsonText to POST and then parses the body. Defaults are 20000
 * ms for both connect and read timeouts, with SSL validation on. postMultiPartForm instead opens
 * its own URLConnection, writes a multipart body by hand and parses the reply. requestResponse is
 * the only GET path and returns the response without parsing.
 */
package com.braletec.sig.android.util;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONClient {

    /**
     * Fetch raw JSON data as a JSONObject.
     *
     * @param url The url to fetch from
     * @return A well formed JSON object.
     */
    public static JSONObject fetchJson(final ApplicationInfo applicationInfo,
                                       final String url) throws ChaseException {
        // Sends an empty parameter string and, unlike the overloads that take params, records no
        // tracking data; both timeouts are 20000 ms.
        return fetchJsonObject(applicationInfo, url, "", true,
                20000,
                20000);
    }

    public static JSONObject fetchJsonWithTimeouts(final ApplicationInfo applicationInfo,
                                                   final String url,
                                                   final Hashtable<String, String> params,
                                                   final int connectTimeout,
                                                   final int readTimeout) throws ChaseException {

        // Tracking is recorded before the request is sent, so it is logged even if the request
        // then fails.
        applicationInfo.recordTrackingData(url, params);
        // The params are encoded into one query string, which is handed to sendPost inside
        // fetchJsonText.
        String paramsString = HttpUrlConnectionHelper.buildQueryString(params);
        return fetchJsonObject(applicationInfo, url, paramsString, true,
                connectTimeout,
                readTimeout);
    }

    public static JSONObject fetchJsonWithFlag(final ApplicationInfo applicationInfo,
                                               final String url,
                                               final Hashtable<String, String> params,
                                               final boolean sslPinningFlag) throws ChaseException {
        applicationInfo.recordTrackingData(url, params);
        String paramsString = HttpUrlConnectionHelper.buildQueryString(params);
        // sslPinningFlag is forwarded as the sslValidationEnabled argument, and the timeouts stay
        // at the 20000 ms defaults.
        return fetchJsonObject(applicationInfo, url, paramsString, sslPinningFlag,
                20000,
                20000);
    }

    /**
     * Issues a GET with the raw HashMap params and returns the whole HttpResponse without parsing
     * it; a null response becomes a fatal ChaseException, so callers never receive null.
     */
    public static HttpResponse requestResponse(final ApplicationInfo applicationInfo, final String url,
                                               HashMap<String, String> params)
            throws ChaseException {
        HttpUrlConnectionHelper connectionHelper = new HttpUrlConnectionHelper(applicationInfo);
        HttpResponse httpResponse = connectionHelper.sendGet(url, params, false);

        if (httpResponse == null) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL,
                    String.format("Did not receive response from %s", url));
        }

        return httpResponse;
    }

    /**
     * Builds a helper that carries the SSL flag and timeouts, POSTs the parameters with the
     * helper's own content type, and returns the body text. A null HttpResponse and a null content
     * both end in the same fatal ChaseException, so the result is never null; an empty body is
     * returned as is.
     */
    private static String fetchJsonText(
            final ApplicationInfo applicationInfo,
            final String url,
            final String parameters,
            final boolean sslValidationEnabled,
            final int connectTimeout,
            final int readTimeout) throws ChaseException {

        HttpUrlConnectionHelper connectionHelper = new HttpUrlConnectionHelper(applicationInfo,
                sslValidationEnabled, connectTimeout, readTimeout);
        HttpResponse httpResponse = connectionHelper.sendPost(url, parameters, connectionHelper.contentType, true);
        String content = httpResponse == null ? null : httpResponse.content;

        if (content == null) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL,
                    String.format("Did not recieve JSON response from %s", url));
        }

        return content;
    }

    /**
     * Parses the text from fetchJsonText; a body that is not a JSON object, such as an HTML page
     * or "[]", raises JSONException, which is rethrown as a fatal ChaseException that keeps the
     * cause.
     */
    private static JSONObject fetchJsonObject(
            final ApplicationInfo applicationInfo,
            final String url,
            final String parameters,
            final boolean sslValidationEnabled,
            final int connectTimeout,
            final int readTimeout) throws ChaseException {

        try {
            String json = fetchJsonText(applicationInfo, url, parameters, sslValidationEnabled,
                    connectTimeout, readTimeout);
            return new JSONObject(json);
        } catch (JSONException jsonException) {
            throw new ChaseException(ChaseException.SEVERITY_FATAL, jsonException,
                    String.format("Could not connect to: %s", url));
        }
    }

    /**
     * Posts multi part form data.
     *
     * @param url    URL
     * @param params Name/Value form params.
     * @return JSONObject
     */
    public static JSONObject postMultiPartForm(final ApplicationInfo applicationInfo,
                                               final String url,
                                               final Hashtable<String, String> params,
                                               final String[] fileNames,
                                               final byte[][] fileData,
                                               final String[] contentTypes,
                                               final String channelId) throws ChaseException {
        return doPostMultiPart(applicationInfo, url, params, fileNames, fileData, contentTypes, channelId);
    }

    /**
     * Posts multi part form data and parses the JSON response.
     */
    private static JSONObject doPostMultiPart(final ApplicationInfo applicationInfo,
                                              final String url,
                                              Hashtable<String, String> params,
                                              final String[] fileNames,
                                              final byte[][] fileData,
                                              final String[] contentTypes,
                                              final String channelId) throws ChaseException {

        // The try covers the whole request, but only MalformedURLException, IOException and
        // JSONException are mapped to ChaseException; an IllegalArgumentException from the field
        // checks propagates unwrapped.
        try {
            applicationInfo.recordTrackingData(url, params);

            URL connectURL = new URL(url);

            // Create the form content
            final String BOUNDARY =
                    MultiPartFormOutputStream.generateBoundary();

            // Every request header must be set between here and the getOutputStream call below,
            // because URLConnection rejects header changes once the connection is made.
            URLConnection connection =
                    MultiPartFormOutputStream.openConnection(connectURL);
            // Accept content from any following request.
            connection.setRequestProperty("Accept", "*/*");
            connection.setRequestProperty("Content-Type",
                    MultiPartFormOutputStream.createContentType(BOUNDARY));
            connection.setRequestProperty("Connection", "Keep-Alive");
            // Set it so it bypasses any caching.
            connection.setRequestProperty("Cache-Control", "no-cache");
            connection.setRequestProperty("channel-id", channelId);

            // PBD devices and non-Spanish locales use English.
            if (applicationInfo.getChannelId().equalsIgnoreCase("PBD") || !Locale.getDefault().getLanguage().equalsIgnoreCase("ES")) {
                // The check reads the channel from applicationInfo, not from the channelId
                // argument sent as the channel-id header. For example, channel "PBD" or device
                // language "fr" gets en-us; only a non-PBD channel with language "es" asks for
                // Spanish with English fallbacks.
                connection.setRequestProperty("Accept-Language", "en-us");
                connection.setRequestProperty("Honor-Language", "false");
            } else {
                connection.setRequestProperty("Accept-Language", "es, en-us;q=0.8, en;q=0.7");
                connection.setRequestProperty("Honor-Language", Boolean.toString(true));
            }
            // addRequestProperty appends rather than replaces, so the CSRF header is added
            // alongside any value already set under that name.
            connection.addRequestProperty("x-jpmc-csrf-token", HttpUrlConnectionHelper.getCsrfToken(applicationInfo));

            // Opening the output stream connects the request using the headers set above.
            MultiPartFormOutputStream out =
                    new MultiPartFormOutputStream(
                            connection.getOutputStream(),
                            BOUNDARY);
            try {

            // Write standard key/value form fields.
            Set<String> keys = params.keySet();

            // Each entry becomes one text part: key "a" with value "1" writes --BOUNDARY, CRLF,
            // Content-Disposition: form-data; name="a", a blank line, then 1 and CRLF. Hashtable
            // iteration order is unspecified, so the order of the parts may vary.
            for (String key : keys) {
                String value = params.get(key);
                if (key == null) {
                    throw new IllegalArgumentException("Name cannot be null or empty.");
                }

                // A null value is sent as an empty part rather than being skipped.
                if (value == null) {
                    value = "";
                }

                out.output.writeBytes("--");
                out.output.writeBytes(out.boundary);
                out.output.writeBytes("\r\n");
                out.output.writeBytes("Content-Disposition: form-data; name=\""
                        + key + "\"");
                out.output.writeBytes("\r\n");
                out.output.writeBytes("\r\n");
                out.output.writeBytes(value);
                out.output.writeBytes("\r\n");
                out.output.flush();
            }

            // Write file field.
            int fileIndex = 0;

            // fileNames drives the loop, so fileData and contentTypes need at least as many
            // entries or an ArrayIndexOutOfBoundsException escapes; empty arrays send only the
            // closing boundary.
            while (fileIndex < fileNames.length) {
                // The same name is used for both the form field name and the filename attribute.
                String fieldName = fileNames[fileIndex];
                String contentType = contentTypes[fileIndex];
                String fileName = fileNames[fileIndex];
                byte[] data = fileData[fileIndex];

                // These checks run before any bytes of this part are written, but earlier parts
                // have already been flushed to the connection.
                if (data == null) {
                    throw new IllegalArgumentException("Data cannot be null.");
                }

                if (fileName == null || fileName.length() == 0) {
                    throw new IllegalArgumentException(
                            "File name cannot be null or empty.");
                }

                out.output.writeBytes("--");
                out.output.writeBytes(out.boundary);
                out.output.writeBytes("\r\n");
                out.output.writeBytes("Content-Disposition: form-data; name=\""
                        + fieldName
                        + "\"; filename=\""
                        + fileName
                        + "\"");
                out.output.writeBytes("\r\n");

                // A null content type leaves out the Content-Type line; the part header still ends
                // with the blank line below.
                if (contentType != null) {
                    out.output.writeBytes("Content-Type: " + contentType);
                    out.output.writeBytes("\r\n");
                }

                out.output.writeBytes("\r\n");

                // write raw bytes.
                out.output.write(data, 0, data.length);

                out.output.writeBytes("\r\n");
                out.output.flush();
                fileIndex += 1;
            }

            // Write closing boundary.
            out.output.writeBytes("--");
            // The trailing "--" after the boundary marks the end of the multipart body.
            out.output.writeBytes(out.boundary);
            out.output.writeBytes("--");
            out.output.writeBytes("\r\n");
            out.output.flush();

            } finally {
                // The finally block closes the request body even when a check or a write throws.
                out.output.close();
            }

            // Reading the input stream waits for the server's reply to the completed request.
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String read;

            try {
                // readLine strips line terminators, so the lines are joined with nothing between
                // them, which leaves the JSON tokens intact.
                while ((read = bufferedReader.readLine()) != null) {
                    sb.append(read);
                }
            } finally {
                bufferedReader.close();
            }

            // Runs after the reply is read but before parsing, so a JSON parse failure still
            // leaves the inactivity timer reset.
            applicationInfo.resetInactivityTimer();

            return new JSONObject(sb.toString());
        } catch (MalformedURLException murle) {
            // These ChaseExceptions use the constructor without a severity, unlike the fatal ones
            // thrown by fetchJsonText.
            throw new ChaseException(murle, "Service URL was bad.");
        } catch (IOException ioe) {
            throw new ChaseException(ioe, "Unable to post multi part form.");
        } catch (JSONException jsoe) {
            throw new ChaseException(jsoe, "Could not parse JSON response.");
        }
    }

    /**
     * Fetch raw JSON data as a JSONObject.
     *
     * @param url    The url to fetch from
     * @param params The parameters to pass to the url.
     * @return The parsed JSON response.
     */
    public static JSONObject fetchJsonWithParams(
            final ApplicationInfo applicationInfo,
            final String url, final Hashtable<String, String> params)
            throws ChaseException {

        // Tracking is recorded inside fetchJsonWithTimeouts, so it is not repeated here; both
        // timeouts are 20000 ms.
        return fetchJsonWithTimeouts(applicationInfo, url, params,
                20000,
                20000);
    }

    /**
     * Follows the same path as fetchJsonWithTimeouts, but also lets the caller turn SSL validation
     * off.
     */
    public static JSONObject fetchJsonWithSettings(
            final ApplicationInfo applicationInfo,
            final String url, final Hashtable<String, String> params,
            final boolean sslValidationEnabled,
            final int connectionTimeout,
            final int readTimeout)
            throws ChaseException {
        applicationInfo.recordTrackingData(url, params);
        String paramsString = HttpUrlConnectionHelper.buildQueryString(params);
        return fetchJsonObject(applicationInfo, url, paramsString, sslValidationEnabled,
                connectionTimeout,
                readTimeout);
    }

    /**
     * Fetch raw JSON data as a String.
     *
     * @param url    The url to fetch from
     * @param params The parameters to pass to the url.
     * @return A JSON string that represents the object.
     */
    public static String fetchJsonString(
            final ApplicationInfo applicationInfo,
            final String url, final Hashtable<String, String> params)
            throws ChaseException {
        applicationInfo.recordTrackingData(url, params);
        String paramsString = HttpUrlConnectionHelper.buildQueryString(params);

        // Makes the same request as fetchJsonWithParams but returns the body unparsed, so a
        // non-JSON body reaches the caller without an error.
        return fetchJsonText(applicationInfo, url, paramsString, true,
                20000,
                20000);
    }
}
