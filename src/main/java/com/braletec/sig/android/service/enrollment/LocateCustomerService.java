/*
 * Posts the caller's enrollment lookup parameters to the gateway, merged with the default
 * parameters, and parses the reply into a LocateCustomerResponse. Any exception becomes a response
 * carrying a generic fatal error.
 */
package com.braletec.sig.android.service.enrollment;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.LocateCustomerResponse;
import com.braletec.sig.android.service.JPService;

import java.util.Hashtable;

public class LocateCustomerService extends JPService {
    public LocateCustomerService(Context context, ChaseApplication application) {
        super(context, application);
    }

    public final LocateCustomerResponse locateCustomer(Hashtable<String, String> params) {
        String url = getGatewayUrl("path_enrollment_locate_customer");
        try {
            // This changes the caller's table, and the defaults overwrite any caller entry with
            // the same key. A null table throws here and is caught below.
            params.putAll(JPService.getDefaultParams(applicationInfo));
            return executeAndParse(applicationInfo, url, params,
                    LocateCustomerResponse.class);
        } catch (Exception exception) {
            LocateCustomerResponse errorResponse = new LocateCustomerResponse();
            errorResponse.addGenericFatalError(exception, "Failed retrieving enrollement contact details",
                    context, applicationInfo);
            return errorResponse;
        }
    }
}
