package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generic over the transaction type. fourthUrl lists, secondUrl submits and thirdUrl validates.
 */
public class MoveMoneyService<T extends Transaction> extends JPService {
    private ResponseParser<T> responseParser;
    public RequestGenerator requestGenerator;
    public ServiceURL serviceUrl;

    public MoveMoneyService(Context context, ChaseApplication chaseapplication, ServiceURL serviceurl,
            RequestGenerator requestgenerator, ResponseParser responseparser) {
        super(context, chaseapplication);
        serviceUrl = serviceurl;
        requestGenerator = requestgenerator;
        responseParser = responseparser;
    }

    /**
     * start is sent as both "page" and "start", and page size is fixed at 25. For example, start=2
     * sends page=2, start=2, rows=25.
     */
    public final ListServiceResponse<T> getTransactionPage(int start, String status) {
        Hashtable<String, String> hashtable = JPService.getDefaultParams(requestGenerator.application);
        hashtable.put("page", ((Integer) start).toString());
        hashtable.put("rows", Integer.toString(25));
        hashtable.put("start", ((Integer) start).toString());
        hashtable.put("includeFrequencyList", "true");
        if (StringUtil.isNotEmpty(status)) {
            hashtable.put("status", status);
            // The match ignores case, so "pending_approval" also adds the flag.
            if (status.equalsIgnoreCase("PENDING_APPROVAL"))
                hashtable.put("pendingApproval", "true");
        }
        ListServiceResponse<T> listserviceresponse = executeListRequest(hashtable, serviceUrl.fourthUrl);
        return listserviceresponse;
    }

    /**
     * Any exception discards the partly filled response for a fresh one holding only the error, so
     * frequency or page data already read is lost.
     */
    public final ListServiceResponse<T> executeListRequest(Hashtable<String, String> hashtable, String s) {
        ListServiceResponse listserviceresponse;
        try {
            JSONObject jsonobject = JSONClient.fetchJsonWithParams(applicationInfo, s, hashtable);
            ResponseParser responseparser = responseParser;
            listserviceresponse = new ListServiceResponse();
            if (!jsonobject.isNull("frequencyList")) {
                JSONArray jsonarray = jsonobject.getJSONArray("frequencyList");
                ArrayList arraylist2 = new ArrayList();
                for (int j = 0; j < jsonarray.length(); j++) {
                    JSONObject jsonobject2 = jsonarray.getJSONObject(j);
                    // A missing "label" or "value" throws and fails the whole list response.
                    LabeledValue labeledvalue = new LabeledValue(jsonobject2.getString("label"),
                            jsonobject2.getString("value"));
                    arraylist2.add(labeledvalue);
                }

                listserviceresponse.setFrequencyList(arraylist2);
            }
            if (!jsonobject.isNull("paymentsPage")) {
                JSONObject jsonobject1 = jsonobject.getJSONObject("paymentsPage");
                if (jsonobject1.has("more"))
                    listserviceresponse.setHasMore(jsonobject1.getBoolean("more"));
                if (jsonobject1.has("end")) {
                    // "end" may arrive as a number or a string. Both 25 and "25" become 25.
                    // Non-numeric text, including JSON null rendered as "null", throws and becomes
                    // a fatal error.
                    String s1 = String.valueOf(jsonobject1.opt("end"));
                    if (StringUtil.isNotEmpty(s1))
                        listserviceresponse.setEnd(Integer.valueOf(s1));
                }
                if (jsonobject1.has("pageItems")) {
                    ArrayList arraylist1 = new ArrayList();
                    JSONArray jsonarray1 = jsonobject1.getJSONArray("pageItems");
                    for (int i = 0; i < jsonarray1.length(); i++) {
                        JSONObject jsonobject3 = jsonarray1.getJSONObject(i);
                        Transaction transaction = responseparser.parseTransaction(jsonobject3);
                        arraylist1.add(transaction);
                    }

                    listserviceresponse.setList(arraylist1);
                }
                // optInt gives 0 for a missing page number or page count.
                JSONObject jsonobject4 = jsonobject1.optJSONObject("pageInfo");
                if (jsonobject4 != null) {
                    listserviceresponse.setCurrentPage(jsonobject4.optInt("currentPage"));
                    listserviceresponse.setTotalPages(jsonobject4.optInt("totalPages"));
                }
            }
            // Server error messages are applied only after parsing succeeds.
            listserviceresponse.setErrorMessagesFromJSONArray(jsonobject);
        } catch (Exception exception) {
            listserviceresponse = new ListServiceResponse();
            listserviceresponse.addGenericFatalError(exception, "Failed to retrieve transaction(s)", context,
                    applicationInfo);
        }
        return listserviceresponse;
    }

    /**
     * Only ChaseException and JSONException are caught, and other exceptions propagate. A null
     * parser result is returned as null.
     */
    public final ServiceResponse executeRequest(Hashtable<String, String> hashtable, String s) {
        ServiceResponse serviceresponse;
        serviceresponse = new ServiceResponse();
        try {
            JSONObject jsonobject = JSONClient.fetchJsonWithParams(applicationInfo, s, hashtable);
            serviceresponse = responseParser.parseServiceResponse(serviceresponse, jsonobject);
            if (serviceresponse != null)
                serviceresponse.setErrorMessagesFromJSONArray(jsonobject);
        } catch (ChaseException chaseexception) {
            serviceresponse.addGenericFatalError(chaseexception, "Failed to perform transaction", context,
                    applicationInfo);
        } catch (JSONException jsonexception) {
            serviceresponse.addGenericFatalError(jsonexception, "JSONException while parsing response", context,
                    applicationInfo);
        }
        return serviceresponse;
    }

    /**
     * Uses the session user id and the update builder, and posts to secondUrl.
     */
    public final ServiceResponse submitTransaction(T transaction, RequestFlags requestflags) {
        Hashtable<String, String> hashtable = requestGenerator.buildUpdateRequest(transaction, applicationInfo
                .getSession().profile.getName(), requestflags);
        return executeRequest(hashtable, serviceUrl.secondUrl);
    }

    /**
     * A CSRF token failure or a null table from lock conversion each return an error response
     * without any network call. Otherwise posts to thirdUrl.
     */
    public final ServiceResponse submitGeneratedRequest(Transaction transaction, RequestFlags requestflags) {
        Hashtable<String, String> hashtable;
        try {
            hashtable = requestGenerator.buildValidateRequest(transaction, applicationInfo
                    .getSession().profile.getName(), requestflags);
        } catch (JPService.CrossSiteRequestForgeryTokenFailureException e) {
            ServiceResponse serviceresponse = new ServiceResponse();
            serviceresponse.addGenericFatalError(e, "No token available.", context, applicationInfo);
            return serviceresponse;
        }
        if (hashtable == null) {
            ServiceResponse serviceresponse = new ServiceResponse();
            serviceresponse.addGenericFatalError(null, "Error while converting additionalPrincipalLocks list to JSON object.", context,
                    applicationInfo);
            return serviceresponse;
        }
        return executeRequest(hashtable, serviceUrl.thirdUrl);
    }
}
