/*
 * Fetches content documents over HTTP. Two of the methods build a URL, add the default parameters
 * from the parent service and hand off to executeAndParse. One URL comes from getCq5Url, the other
 * from a gateway base plus a configured path, and any exception becomes a response object carrying
 * a generic fatal error. The third method sends a plain GET with short timeouts and returns the
 * body text, or null on failure. The context and applicationInfo they use come from JPService.
 */
package com.braletec.sig.android.service.content;

import android.content.Context;

import com.braletec.android.mobilecorelib.util.ApplicationInfo;
import com.braletec.android.mobilecorelib.util.properties.UrlProperties;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.service.LegalContentResponse;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.HttpResponse;
import com.braletec.sig.android.util.HttpUrlConnectionHelper;

import java.util.Hashtable;

public class ContentService extends JPService {
    public ContentService(Context context, ApplicationInfo applicationInfo) {
        super(context, applicationInfo);
    }

    public final LegalContentResponse fetchLegalAgreementContent() {
        // This instance is used only for its class token, which tells executeAndParse what type to
        // build.
        LegalContentResponse legalcontentresponse = new LegalContentResponse();
        try {
            String cq5Url = getCq5Url("path_legal_agreement_content");
            // Appending to an empty builder turns a null from getCq5Url into the text "null"
            // rather than a null URL.
            String url = (new StringBuilder()).append("").append(cq5Url).toString();
            Hashtable params = JPService.getDefaultParams(applicationInfo);
            return executeAndParse(applicationInfo, url, params,
                    legalcontentresponse.getClass());
        } catch (Exception exception) {
            LegalContentResponse errorResponse = new LegalContentResponse();
            // Every exception, including one raised while parsing, lands here, so callers get a
            // response object and never an exception.
            errorResponse.addGenericFatalError(exception, "Failed to retrieve content", context, applicationInfo);
            return errorResponse;
        }
    }

    /**
     * flag picks the gateway base through getGwoUrl, and the path comes from the URL properties.
     * documentId is sent as "documentId".
     */
    public final ContentResponse fetchContent(String documentId, boolean flag) {
        ContentResponse contentresponse = new ContentResponse();
        try {
            String baseUrl = getGwoUrl(flag);
            // The key comes out as "environment.URL.path_content".
            String pathKey = String.format("environment.URL.%s", new Object[] { "path_content" });
            // A missing property is appended as the text "null" rather than raising an error at
            // this point.
            String url = (new StringBuilder()).append(baseUrl).append(UrlProperties.getInstance(context).properties
                    .getProperty(pathKey)).toString();
            Hashtable params = JPService.getDefaultParams(applicationInfo);
            // Added after the defaults, so it replaces any default entry with the same key.
            params.put("documentId", documentId);
            return executeAndParse(applicationInfo, url, params,
                    contentresponse.getClass());
        } catch (Exception exception) {
            ContentResponse errorResponse = new ContentResponse();
            errorResponse.addGenericFatalError(exception, "Failed to retrieve content", context, applicationInfo);
            return errorResponse;
        }
    }

    public final String fetchRawResponse(String property) {
        // This object exists only to record the error in the catch block; it is not returned.
        ContentResponse response = new ContentResponse();
        try {
            String url = getCq5Url(property);
            HttpUrlConnectionHelper connectionHelper = new HttpUrlConnectionHelper(applicationInfo);
            // Both timeouts are set on the helper before sendGet, at 3000 each.
            connectionHelper.readTimeout = 3000;
            connectionHelper.connectTimeout = 3000;
            HttpResponse httpResponse = connectionHelper.sendGet(url, null, true);
            // A null response is turned into a ChaseException so that it goes through the same
            // catch as any other failure.
            if (httpResponse != null) {
                return httpResponse.content;
            }
            throw new ChaseException(ChaseException.SEVERITY_FATAL,
                    String.format("Did not recieve JSON response from %s", new Object[] { url }));
        } catch (Exception e) {
            response.addGenericFatalError(e, "Failed to retrieve content", context, applicationInfo);
            // Null is the only failure signal from this method, so callers must check for it.
            return null;
        }
    }
}
