/*
 * Fetches one page of activity for an investment account and turns the server JSON into an
 * InvestmentTransactionsResponse. fetchTransactions starts from the default device parameters and
 * adds the account, a fixed row count, and optional date and filter values. It posts these through
 * JSONClient and copies any server errors onto the response. It then parses the offered filter
 * types and the page of activity entries. parseTransaction maps each entry's values array by
 * fieldId onto an InvestmentTransaction, and money fields are read from a nested value object
 * through getValueObject. Parse and other failures are recorded as generic fatal errors on the
 * response instead of being thrown.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.InvestmentTransaction;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.JSONObjects;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for retrieving investment account transactions.
 */
public class InvestmentTransactionsService extends JPService {
  public InvestmentTransactionsService(Context context, ChaseApplication applicationInfo) {
    super(context, applicationInfo);
  }

  /**
   * Call service to return the investment transactions.
   */
  public final InvestmentTransactionsResponse fetchTransactions(String accountId, String dateRange,
                                                                InvestmentTransaction.FilterType filterType) {

    // Gateway base URL joined with the path stored under environment.URL.path_account_activity.
    String url = getGatewayUrl("path_account_activity");
    InvestmentTransactionsResponse response = new InvestmentTransactionsResponse();
    Hashtable<String, String> params = getDefaultParams(applicationInfo);
    List<InvestmentTransaction> transactionList;
    JSONObject json = null;

    params.put("accountId", accountId);
    // The page size is fixed at 25 entries per request.
    params.put("rows", "25");
    // A blank date range, filter code or filter value is left out of the request rather than sent
    // empty.
    if (StringUtil.isNotBlank(dateRange)) {
      params.put("dateRange", dateRange);
    }
    if (filterType != null) {
      String code = filterType.getCode();
      String value = filterType.getValue();
      if (StringUtil.isNotBlank(code)) {
        params.put("filterCode", code);
      }
      if (StringUtil.isNotBlank(value)) {
        params.put("filterValue", value);
      }
    }

    try {
      json = JSONClient.fetchJsonWithParams(applicationInfo, url, params);
      // If there are errors, add them to the response.
      response.setErrorMessagesFromJSONArray(json);
      if (JSONObjects.hasNonNull(json, "investmentTypes")) {
        JSONArray investmentTypeArray = json.optJSONArray("investmentTypes");
        if (investmentTypeArray != null) {
          for (int i = 0, len = investmentTypeArray.length(); i < len; i++) {
            final JSONObject filterTypeObj = investmentTypeArray.getJSONObject(i);
            // FilterType is an inner class, so a throwaway InvestmentTransaction instance is
            // needed to create each one.
            InvestmentTransaction.FilterType parsedFilterType =
                new InvestmentTransaction().new FilterType();
            parsedFilterType.setCode(filterTypeObj.optString("filterCode"));
            parsedFilterType.setName(filterTypeObj.optString("filterName"));
            // -1 marks a filter type whose sortOrdNo is missing or not numeric.
            parsedFilterType.setSortOrder(filterTypeObj.optInt("sortOrdNo", -1));
            parsedFilterType.setValue(filterTypeObj.optString("filterValue"));
            response.addFilterType(parsedFilterType);
          }
        }
      }

      // Without a page object the transaction list stays null rather than empty.
      if (JSONObjects.hasNonNull(json, "page")) {
        JSONObject page = json.getJSONObject("page");
        JSONArray activitiesArray = page.optJSONArray("activity");
        // A page with no activity entries still stores an empty list.
        transactionList = new ArrayList<InvestmentTransaction>();

        if (activitiesArray != null && activitiesArray.length() > 0) {
          for (int i = 0; i < activitiesArray.length(); ++i) {
            // An entry without "values" has no amount, date or type to list, so it is left out.
            if (activitiesArray.getJSONObject(i).optJSONArray("values") != null) {
              transactionList.add(parseTransaction(activitiesArray.getJSONObject(i)));
            }
          }
        }

        response.setInvestmentTransactions(transactionList);
      }

      // optString returns an empty string for an absent key, so these two fields are never null
      // after a parsed reply.
      response.setDateRange(json.optString("dateRange"));
      response.setFilterValue(json.optString("filterValue"));
    } catch (JSONException e) {
      // JSONException covers getJSONObject failures on malformed entries, and everything else
      // falls to the general handler below.
      response.addGenericFatalError(e, "Could not parse response JSON.", context, applicationInfo);
    } catch (Exception e) {
      response.addGenericFatalError(e, "Unexpected error.", context, applicationInfo);
    }

    return response;
  }

  /**
   * Parse JSON into an InvestmentTransaction object.
   */
  private static InvestmentTransaction parseTransaction(JSONObject transactionJSON)
      throws JSONException {
    // Text fields fall back to an empty string when blank. Values are then filled from the values
    // array.
    InvestmentTransaction transaction = new InvestmentTransaction();
    String description = transactionJSON.optString("description");
    transaction.setDescription(StringUtil.isBlank(description) ? "" : description);
    String imageType = transactionJSON.optString("imageType");
    transaction.setImageType(StringUtil.isBlank(imageType) ? "" : imageType);
    String linkType = transactionJSON.optString("linkType");
    transaction.setLinkType(StringUtil.isBlank(linkType) ? "" : linkType);
    String udk = transactionJSON.optString("udk");
    transaction.setUdk(StringUtil.isBlank(udk) ? "" : udk);
    String seqNum = transactionJSON.optString("seqNum");
    transaction.setSeqNum(StringUtil.isBlank(seqNum) ? "" : seqNum);

    // fetchTransactions only passes entries that have a values array, so this is not null here.
    JSONArray valuesArray = transactionJSON.optJSONArray("values");

    // Each item's fieldId is tested against every known name. An unknown id is ignored, and a
    // repeated id overwrites the earlier value.
    for (int i = 0; i < valuesArray.length(); i++) {
      JSONObject valueObject = (JSONObject) valuesArray.opt(i);
      if (valueObject.optString("fieldId").equals("amount")) {
        // Money fields nest value and currency. For example,
        // {"fieldId":"amount","value":{"value":"12.50","currency":"USD"}} sets the amount to 12.50
        // and the currency to USD.
        transaction.setAmount(new Dollar(getValueObject(valueObject).optString("value")));
        transaction.setAmountCurrency(valueObject.getJSONObject("value").optString("currency"));
      }
      if (valueObject.optString("fieldId").equals("date")) {
        transaction.setDate(valueObject.optString("value"));
      }
      if (valueObject.optString("fieldId").equals("is-intraday")) {
        // optBoolean gives false when the value is missing or not a boolean.
        transaction.setIntraDay(valueObject.optBoolean("value"));
      }
      if (valueObject.optString("fieldId").equals("as-of-date")) {
        transaction.setAsOfDate(valueObject.optString("value"));
      }
      if (valueObject.optString("fieldId").equals("quantity")) {
        // optDouble gives NaN when the value is missing or not numeric.
        transaction.setQuantity(valueObject.optDouble("value"));
      }
      if (valueObject.optString("fieldId").equals("is-trade")) {
        transaction.setTrade(valueObject.optBoolean("value"));
      }
      if (valueObject.optString("fieldId").equals("trans-type")) {
        transaction.setTransactionType(valueObject.optString("value"));
      }
      if (valueObject.optString("fieldId").equals("settle-date")) {
        transaction.setSettleDate(valueObject.optString("value"));
      }
      if (valueObject.optString("fieldId").equals("trade-date")) {
        transaction.setTradeDate(valueObject.optString("value"));
      }
      if (valueObject.optString("fieldId").equals("symbol")) {
        transaction.setSymbol(valueObject.optString("value"));
        // The symbol flag is set only when the field label is exactly "Symbol"; otherwise it is
        // left as it was.
        if (valueObject.optString("field").equals("Symbol")) {
          transaction.setIsSymbol(true);
        }
      }
      if (valueObject.optString("fieldId").equals("price")) {
        transaction.setPrice(new Dollar(getValueObject(valueObject).optString("value")));
        transaction.setPriceCurrency(valueObject.getJSONObject("value").optString("currency"));
      }
      if (valueObject.optString("fieldId").equals("cost")) {
        transaction.setCost(new Dollar(getValueObject(valueObject).optString("value")));
        transaction.setCostCurrency(valueObject.getJSONObject("value").optString("currency"));
      }
    }

    return transaction;
  }

  /**
   * Returns null instead of throwing when "value" is absent or not a JSON object.
   */
  private static JSONObject getValueObject(JSONObject valueObject) {
    JSONObject subObject = null;
    try {
      subObject = valueObject.getJSONObject("value");
    } catch (JSONException e) {
    }
    return subObject;
  }
}
