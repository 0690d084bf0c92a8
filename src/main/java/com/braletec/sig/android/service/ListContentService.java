/*
 * Fetches content lists for one or more keys from the gateway and parses the reply into a
 * ListContentResponse.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class ListContentService extends JPService {
    public ListContentService(Context context, ChaseApplication applicationInfo) {
        super(context, applicationInfo);
    }

    public final ListContentResponse getListContent(String... listKeys) {
        ListContentResponse listContentResponse = new ListContentResponse();

        String contentUrl = getGatewayUrl("path_list_content");

        try {
            Hashtable params = getDefaultParams(applicationInfo);
            // The keys are sent as one comma-separated value; for example, ("a", "b") gives
            // listKey=a,b.
            params.put("listKey", StringUtil.join(",", listKeys));
            listContentResponse = executeAndParse(applicationInfo, contentUrl, params, listContentResponse.getClass());
        } catch (Exception e) {
            // When an exception is thrown, the assignment above never happened, so the error goes
            // on the empty response created at the start.
            listContentResponse.addGenericFatalError(e, "Failed retrieving list content",
                    context, applicationInfo);
        }
        return listContentResponse;
    }
}
