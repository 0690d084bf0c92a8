/*
 * Fetches the details of one transfer activity from the gateway. The default parameters are merged
 * into the caller's table, overriding keys with the same name, and the reply is parsed. An
 * exception inside the try instead yields an empty details response carrying a generic fatal
 * error.
 */
package com.braletec.sig.android.service.transfer;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.service.JPService;

import java.util.Hashtable;

public class TransferActivityService extends JPService {

    public TransferActivityService(final Context context, final ChaseApplication applicationInfo) {
        super(context, applicationInfo);
    }

    public final TransferActivityDetailsResponse getActivityDetails(Hashtable<String, String> params) {
        TransferActivityDetailsResponse response = new TransferActivityDetailsResponse();
        // This is outside the try, so a failure in the URL lookup reaches the caller.
        String url = getGatewayUrl("path_xfer_detail");

        try {
            params.putAll(getDefaultParams(applicationInfo));
            response = executeAndParse(applicationInfo, url, params, TransferActivityDetailsResponse.class);
        }

        catch(Exception ex) {
            response.addGenericFatalError(ex, "Failed retrieving transfer details",  context, applicationInfo);
        }

        return response;
    }
}
