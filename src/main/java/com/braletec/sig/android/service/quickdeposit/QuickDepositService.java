/*
 * Talks to the quick-deposit gateway in four steps: listing accounts, starting a deposit,
 * uploading the check images for verification, and completing it. The QuickDeposit passed through
 * the last three is shared state. startDeposit stores the transaction id on it, and verifyDeposit
 * reads that id and the submit counter and writes back the read numbers and amount.
 * completeDeposit reads the id, item sequence number and amount. Each method returns a response
 * whose error list holds either the server's messages or one generic fatal error when the call
 * fails.
 */
package com.braletec.sig.android.service.quickdeposit;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.DollarDeserializer;
import com.braletec.sig.android.domain.QuickDeposit;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.util.ChaseException;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;

import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class QuickDepositService extends JPService {

  public QuickDepositService(Context c, ChaseApplication application) {
    super(c, application);
  }

  /**
   * Returns the parsed account list, or a response holding only errors when the server reports
   * some or the call throws.
   */
  public final QuickDepositAccountsResponse fetchAccounts() {
    QuickDepositAccountsResponse resp = new QuickDepositAccountsResponse();
    try {

      Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
      String svcUrl = getGatewayUrl("path_quick_deposit_list_accounts");

      JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, svcUrl, parameters);
      // Copying the server errors first lets the early return below hand them back without parsing
      // the rest of the reply.
      resp.setErrorMessagesFromJSONArray(json);

      if (resp.hasErrors()) {
        return resp;
      }

      Gson gson = new GsonBuilder().registerTypeAdapter(Dollar.class, new DollarDeserializer()).create();
      String jsonStr = json.toString();
      Object object = jsonStr == null ? null : gson.fromJson(new StringReader(jsonStr), (Type) QuickDepositAccountsResponse.class);
      // The freshly parsed object replaces resp, so nothing set on the earlier instance survives;
      // this happens only on the no-error path.
      resp = Primitives.wrap(QuickDepositAccountsResponse.class).cast(object);

    } catch (Exception e) {
      // Catches every exception, Gson parse failures included, and reports it as a connection
      // failure on whichever resp instance exists at that moment.
      resp.addGenericFatalError(e, "Unable to connect to service", this.context,
          applicationInfo);
    }

    return resp;
  }

  /**
   * Asks the server to open a deposit for the chosen amount and account. quickDeposit must already
   * carry both, since their getters are dereferenced without null checks. The transaction id from
   * the reply is written onto quickDeposit for the later steps.
   */
  public final QuickDepositStartResponse startDeposit(QuickDeposit quickDeposit) {
    QuickDepositStartResponse response = new QuickDepositStartResponse();
    try {

      Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
      parameters.put("amount", quickDeposit.getAmount().getAmount().toPlainString());
      parameters.put("accountId", quickDeposit.getDepositToAccount().getId());

      if (StringUtil.isNotEmpty(quickDeposit.getLocationId())) {
        parameters.put("ulid", String.valueOf(quickDeposit.getLocationId()));
      }

      String svcUrl = getGatewayUrl("path_quick_deposit_start");

      JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, svcUrl, parameters);
      response.setErrorMessagesFromJSONArray(jsonObject);
      response.setApprovedForDeposit(jsonObject.optBoolean("approvedForDeposit"));
      response.setHasErrorWithAmount(jsonObject.optBoolean("hasErrorWithAmount"));
      response.setHasErrorWithDepositAccount(jsonObject.optBoolean("hasErrorWitDepositAccount"));
      // optString yields an empty string for a missing key, and later steps would then send that
      // empty transaction id.
      quickDeposit.setTransactionId(jsonObject.optString("transactionId"));

    } catch (ChaseException e) {
      response.addGenericFatalError(e, "Unable to connect to service", this.context,
          applicationInfo);
    }

    return response;
  }

  /**
   * Uploads both check images as a multipart form with the transaction id, submit counter and
   * amount, then records the server's reading of the check. The submit counter must be non-null
   * because toString is called on it directly.
   */
  public final QuickDepositVerifyResponse verifyDeposit(QuickDeposit quickDeposit) {
    QuickDepositVerifyResponse response = new QuickDepositVerifyResponse();

    try {

      Hashtable<String, String> parameters = getDefaultParams(applicationInfo);
      parameters.put("transactionId", quickDeposit.getTransactionId());

      Integer submitCount = quickDeposit.getSubmitCounter();
      parameters.put("submitCounter", submitCount.toString());

      parameters.put("amount", quickDeposit.getAmount()
          .getAmount().toPlainString());

      String svcUrl = getGatewayUrl("path_quick_deposit_verify");
      // names, mimes and filedatas are parallel arrays: index 0 is the front image and index 1 the
      // back, and both are sent as JPEG.
      String[] names = new String[] { "checkImageFront", "checkImageBack" };
      String[] mimes = new String[] { "image/jpeg", "image/jpeg" };
      byte[][] filedatas = new byte[][] {
          quickDeposit.getCheckImageFront(),
          quickDeposit.getCheckImageBack() };

      // Invoke the service.
      JSONObject json = JSONClient.postMultiPartForm(
          applicationInfo, svcUrl, parameters, names, filedatas, mimes,
          applicationInfo.getChannelId());
      response.setErrorMessagesFromJSONArray(json);
      // Convert the result into a response container.
      response.setAccountNumberEditable(json.optBoolean("isAccountNumberEditable"));
      response.setAmountEditable(json.optBoolean("isAmountEditable"));
      response.setRoutingNumberEditable(json.optBoolean("isRoutingNumberEditable"));

      response.setHasErrorWithAmount(json.optBoolean("hasErrorWithAmount"));
      response.setHasErrorWithCheckFrontImage(json.optBoolean("hasErrorWithCheckImages"));
      response.setHasErrorWithRoutingNumber(json.optBoolean("hasErrorWithRoutingNumber"));
      response.setHasErrorWithAccountNumber(json.optBoolean("hasErrorWithAccountNumber"));
      // The sequence number goes only onto the response, but completeDeposit reads it from
      // quickDeposit, so it has to be copied there before that call.
      response.setItemSequenceNumber(json.optString("itemSequenceNumber"));
      response.setSuccess(json.optBoolean("success", false));
      // optString gives an empty string for a missing key, so with neither key the foot note is
      // just two newlines; a title Done with content Thanks gives Done, a blank line, then Thanks.
      response.setFootNote(json.optString("trayContentTitle") + "\n\n" + json.optString("trayContent"));

      quickDeposit.setRoutingNumber(json.optString("readRoutingNumber"));
      quickDeposit.setAccountNumber(json.optString("readAccountNumber"));

      String depositAmountStr = json.optString("depositAmount");
      // The amount is replaced only when the reply carries a non-empty value, so the requested
      // amount survives a missing depositAmount.
      if (StringUtil.isNotEmpty(depositAmountStr)) {
        quickDeposit.setAmount(new Dollar(depositAmountStr));
      }

      String readAmountStr = json.optString("readAmount");
      if (StringUtil.isNotEmpty(readAmountStr)) {
        response.setReadAmount(new Dollar(readAmountStr));
      }

      // When this error code comes back, the counter on quickDeposit goes up by one, so the next
      // verifyDeposit call sends, for example, 2 instead of 1.
      if (response.hasErrorCode("20452")) {
        quickDeposit.setSubmitCounter(quickDeposit.getSubmitCounter() + 1);
      }

    } catch (ChaseException e) {
      response.addGenericFatalError(e, "Unable to connect to service", this.context,
          applicationInfo);
    }

    return response;
  }

  /**
   * Finishes the deposit and sends corrections only when at least one corrected value is
   * non-empty. A missing effectiveDate, trayContentTitle or trayContent throws JSONException,
   * which is caught and reported as a parse error. Fields after the failing one are then left
   * unset.
   */
  public final QuickDepositCompleteResponse completeDeposit(QuickDeposit quickDeposit, String correctedRoutingNumber, String correctedAccountNumber, String correctedAmount) {

    QuickDepositCompleteResponse resp = new QuickDepositCompleteResponse();

    try {

      Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

      if (StringUtil.isNotEmpty(correctedAccountNumber)
          || StringUtil.isNotEmpty(correctedRoutingNumber)
          || StringUtil.isNotEmpty(correctedAmount)) {
        parameters.put("updateRequired", "true");
        parameters.put("itemSequenceNumber", quickDeposit.getItemSequenceNumber());
        // Inside this branch each value is sent when it is non-null, so an empty string still goes
        // out next to a non-empty one. For example, correctedAmount 25.00 with an empty
        // correctedAccountNumber sends both keys.
        if (correctedAccountNumber != null) {
          parameters.put("correctedAccountNumber", correctedAccountNumber);
        }

        if (correctedRoutingNumber != null) {
          parameters.put("correctedRoutingNumber", correctedRoutingNumber);
        }

        if (correctedAmount != null) {
          parameters.put("correctedDepositAmount", correctedAmount);
        }
      }

      if (quickDeposit != null) {
        if (quickDeposit.getTransactionId() != null) {
          parameters.put("transactionId", quickDeposit.getTransactionId());
        }

        Dollar amount = quickDeposit.getAmount();
        if (amount != null && amount.getAmount() != null
            && amount.getAmount().toPlainString() != null) {
          parameters.put("startDepositAmount", amount.getAmount().toPlainString());
        }
      }

      String svcUrl = getGatewayUrl("path_quick_deposit_complete");
      JSONObject json = JSONClient.fetchJsonWithParams(applicationInfo, svcUrl, parameters);

      // Set all conditional data into the QuickDepositCompleteResponse object.
      resp.setErrorMessagesFromJSONArray(json);
      resp.setEffectiveDate(json.getString("effectiveDate"));
      resp.setAvailableBalance(new Dollar(json.optString("availableBalance")));
      resp.setPresentBalance(new Dollar(json.optString("presentBalance")));
      resp.setDelayedAmount1(new Dollar(json.optString("delayedAmount1")));
      resp.setDelayedAmountAvailableDate1(json.optString("delayedAmountAvailableDate1"));
      resp.setDelayedAmount2(new Dollar(json.optString("delayedAmount2")));
      resp.setDelayedAmountAvailableDate2(json.optString("delayedAmountAvailableDate2"));
      resp.setPayingBank(json.optString("payingBank"));
      resp.setOnus(json.optString("onus"));
      resp.setStandardBottom(json.optString("standardBottom"));
      resp.setVariableBottom(json.optString("variableBottom"));
      resp.setLargeDollar(json.optString("largeDollar"));
      resp.setTrayContentTitle(json.getString("trayContentTitle"));
      resp.setTrayContent(json.getString("trayContent"));

    } catch (ChaseException e) {
      resp.addGenericFatalError(e, "QD service communication error.", this.context,
          applicationInfo);
    } catch (JSONException e) {
      resp.addGenericFatalError(e, "Could not parse QD response.", this.context,
          applicationInfo);
    }

    return resp;
  }
}
