/*
 * Runs money-movement requests for one transaction type, wired from three parts. A ServiceURL
 * gives the list, edit and add endpoints, a RequestGenerator builds the parameter tables, and a
 * ResponseParser turns JSON into transactions and service responses. Listing fetches one page of
 * transactions. Submitting builds an update or validate table from the session profile name and
 * posts it. Network and parse failures are reported as generic fatal errors on the returned
 * response rather than thrown.
 */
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
 * Generic over the transaction type. listUrl lists, editUrl takes the update request and addUrl
 * the validate request.
 */
public class MoveMoneyService<T extends Transaction> extends JPService {
    /**
     * Used for every list item and every submit reply, so it must build objects that fit T.
     */
    private ResponseParser<T> responseParser;
    public RequestGenerator requestGenerator;
    public ServiceURL serviceUrl;

    public MoveMoneyService(Context context, ChaseApplication application, ServiceURL serviceurl,
            RequestGenerator requestgenerator, ResponseParser responseparser) {
        super(context, application);
        serviceUrl = serviceurl;
        requestGenerator = requestgenerator;
        responseParser = responseparser;
    }

    public final ListServiceResponse<T> getTransactionPage(int start, String status) {
        // The defaults come from the generator's application object, not from this service's
        // applicationInfo.
        Hashtable<String, String> params = JPService.getDefaultParams(requestGenerator.application);
        // page and start both take the caller's value and rows is fixed at 25, so a start of 50
        // sends page "50", start "50" and rows "25".
        params.put("page", ((Integer) start).toString());
        params.put("rows", Integer.toString(25));
        params.put("start", ((Integer) start).toString());
        params.put("includeFrequencyList", "true");
        if (StringUtil.isNotEmpty(status)) {
            params.put("status", status);
            // Case is ignored, so "pending_approval" also adds pendingApproval=true.
            if (status.equalsIgnoreCase("PENDING_APPROVAL"))
                params.put("pendingApproval", "true");
        }
        return executeListRequest(params, serviceUrl.listUrl);
    }

    public final ListServiceResponse<T> executeListRequest(Hashtable<String, String> params, String url) {
        ListServiceResponse response;
        try {
            JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, url, params);
            response = new ListServiceResponse();
            // Frequencies are parsed only when present and not JSON null. Each one needs both a
            // label and a value, or getString throws and the whole call ends in the catch.
            if (!json.isNull("frequencyList")) {
                JSONArray frequencies = json.getJSONArray("frequencyList");
                ArrayList frequencyList = new ArrayList();
                for (int j = 0; j < frequencies.length(); j++) {
                    JSONObject frequency = frequencies.getJSONObject(j);
                    LabeledValue labeledvalue = new LabeledValue(frequency.getString("label"),
                            frequency.getString("value"));
                    frequencyList.add(labeledvalue);
                }

                response.setFrequencyList(frequencyList);
            }
            if (!json.isNull("paymentsPage")) {
                JSONObject paymentsPage = json.getJSONObject("paymentsPage");
                // hasMore and end keep their defaults when the page leaves them out.
                if (paymentsPage.has("more"))
                    response.setHasMore(paymentsPage.getBoolean("more"));
                if (paymentsPage.has("end")) {
                    // A number such as 25 becomes "25" and then 25, but a JSON null becomes
                    // "null", which makes Integer.valueOf throw into the catch below.
                    String end = String.valueOf(paymentsPage.opt("end"));
                    if (StringUtil.isNotEmpty(end))
                        response.setEnd(Integer.valueOf(end));
                }
                if (paymentsPage.has("pageItems")) {
                    ArrayList transactions = new ArrayList();
                    JSONArray pageItems = paymentsPage.getJSONArray("pageItems");
                    for (int i = 0; i < pageItems.length(); i++) {
                        JSONObject item = pageItems.getJSONObject(i);
                        // Each item goes through the parser, so the list holds whatever type the
                        // parser builds.
                        Transaction transaction = responseParser.parseTransaction(item);
                        transactions.add(transaction);
                    }

                    response.setList(transactions);
                }
                // optInt gives 0 for a missing currentPage or totalPages.
                JSONObject pageInfo = paymentsPage.optJSONObject("pageInfo");
                if (pageInfo != null) {
                    response.setCurrentPage(pageInfo.optInt("currentPage"));
                    response.setTotalPages(pageInfo.optInt("totalPages"));
                }
            }
            // Runs last, so server messages are added only after the body has parsed without
            // error.
            response.setErrorMessagesFromJSONArray(json);
        } catch (Exception exception) {
            // The partly filled response is replaced, so a failure returns only the error and no
            // list.
            response = new ListServiceResponse();
            response.addGenericFatalError(exception, "Failed to retrieve transaction(s)", context,
                    applicationInfo);
        }
        return response;
    }

    public final ServiceResponse executeRequest(Hashtable<String, String> params, String url) {
        ServiceResponse response;
        // Created before the try so that the catch blocks have an object to attach the error to.
        response = new ServiceResponse();
        try {
            JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, url, params);
            // The parser may fill and return this object or another one; if it returns null, null
            // is returned.
            response = responseParser.parseServiceResponse(response, json);
            if (response != null)
                response.setErrorMessagesFromJSONArray(json);
        } catch (ChaseException chaseexception) {
            response.addGenericFatalError(chaseexception, "Failed to perform transaction", context,
                    applicationInfo);
        } catch (JSONException jsonexception) {
            response.addGenericFatalError(jsonexception, "JSONException while parsing response", context,
                    applicationInfo);
        }
        return response;
    }

    /**
     * Uses the session user id and the update builder, and posts to editUrl.
     */
    public final ServiceResponse submitTransaction(T transaction, RequestFlags flags) {
        // The profile name comes from the current session.
        Hashtable<String, String> params = requestGenerator.buildUpdateRequest(transaction, applicationInfo
                .getSession().profile.getName(), flags);
        return executeRequest(params, serviceUrl.editUrl);
    }

    /**
     * A CSRF token failure or a null table from lock conversion each return an error response
     * without any network call. Otherwise posts to addUrl.
     */
    public final ServiceResponse submitGeneratedRequest(Transaction transaction, RequestFlags flags) {
        Hashtable<String, String> params;
        try {
            params = requestGenerator.buildValidateRequest(transaction, applicationInfo
                    .getSession().profile.getName(), flags);
        } catch (JPService.CrossSiteRequestForgeryTokenFailureException e) {
            ServiceResponse response = new ServiceResponse();
            response.addGenericFatalError(e, "No token available.", context, applicationInfo);
            return response;
        }
        // Null here is the lock-conversion signal from the bill-pay validate builder.
        if (params == null) {
            ServiceResponse response = new ServiceResponse();
            // There is no exception at this point, so null is passed as the cause.
            response.addGenericFatalError(null, "Error while converting additionalPrincipalLocks list to JSON object.", context,
                    applicationInfo);
            return response;
        }
        return executeRequest(params, serviceUrl.addUrl);
    }
}
