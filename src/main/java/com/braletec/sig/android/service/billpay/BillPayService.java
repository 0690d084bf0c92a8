/*
 * Builds request parameters for bill-pay gateway calls (listing payees, cancelling, reading and
 * editing payments, checking available dates and validating a new payee) and turns each reply into
 * a typed response. Each method starts from the inherited default parameters and adds its own
 * keys. It resolves the endpoint from a path key through getGatewayUrl. It then either runs
 * executeAndParse, or fetches raw JSON with JSONClient and maps it with Gson. Editing takes two
 * calls on path_modify_pay: editPayment sends validateOnly=true, then submitEdit sends
 * validateOnly=false with a formId. Most failures inside a method are caught and recorded on the
 * returned response through addGenericFatalError rather than thrown.
 */
package com.braletec.sig.android.service.billpay;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.DollarDeserializer;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.PaymentDetails;
import com.braletec.sig.android.domain.PaymentLock;
import com.braletec.sig.android.domain.Recurrence;
import com.braletec.sig.android.service.movemoney.BillPayRequestGenerator;
import com.braletec.sig.android.service.movemoney.BillPayResponseParser;
import com.braletec.sig.android.service.movemoney.MoveMoneyService;
import com.braletec.sig.android.service.movemoney.ServiceResponse;
import com.braletec.sig.android.service.movemoney.ServiceURL;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.JSONClient;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Hashtable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Specialises the money-movement service for Payment. The context, applicationInfo,
 * getDefaultParams, getGatewayUrl and executeAndParse members used below all come from the
 * superclass, and the constructor only forwards its collaborators to it.
 */
public class BillPayService extends MoveMoneyService<Payment> {

    public BillPayService(Context context, ChaseApplication application, ServiceURL serviceURL, BillPayRequestGenerator requestGenerator, BillPayResponseParser responseParser) {
        super(context, application, serviceURL, requestGenerator, responseParser);
    }

    /**
     * Requests payees in the Active, Rejected or Pending Review state. Errors reported by the
     * server are copied onto the local response, which is returned at once. On success the whole
     * JSON body is deserialized into a new response, and the local instance is dropped.
     */
    public final BillPayGetPayeesResponse listPayees() {
        BillPayGetPayeesResponse billPayGetPayeesResponse = new BillPayGetPayeesResponse();
        try {

            String serviceUrl = getGatewayUrl("path_list_payees");
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            // The status filter is sent as a single JSON-array string, not as repeated keys.
            params.put("status", "[\"Active\",\"Rejected\",\"Pending Review\"]");
            params.put("listType", "PAYEE_LIST");

            JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, serviceUrl, params);
            billPayGetPayeesResponse.setErrorMessagesFromJSONArray(jsonObject);
            if (billPayGetPayeesResponse.hasErrors()) return billPayGetPayeesResponse;


            // The Dollar adapter makes amount fields in the payee payload deserialize through
            // DollarDeserializer; validatePayeeAdd uses a plain Gson without it.
            Gson gson = new GsonBuilder().registerTypeAdapter(Dollar.class, new DollarDeserializer()).create();
            return gson.fromJson(jsonObject.toString(), BillPayGetPayeesResponse.class);
        } catch (Exception e) {
            // Any exception, including a failed fetch or malformed JSON, becomes a generic fatal
            // error on the local response, and that response is returned.
            billPayGetPayeesResponse.addGenericFatalError(e, "Could not get bill pay payees", this.context, this.applicationInfo);
        }
        return billPayGetPayeesResponse;
    }

    /**
     * Cancels one payment, or its whole recurring series when cancelSeries is true (sent as
     * cancelModel). Hashtable rejects null values, so a null payment id, token or product throws
     * and ends as a generic fatal error. The repeating-model fields are added only when non-null,
     * so they cannot cause that.
     */
    public final ServiceResponse cancelPayment(PaymentDetails payment, String product, boolean cancelSeries) {
        ServiceResponse response = new ServiceResponse();
        try {
            Hashtable<String, String> params = getDefaultParams(applicationInfo);

            params.put("cancelModel", Boolean.toString(cancelSeries));
            params.put("paymentId", payment.getPaymentId());
            params.put("paymentToken", payment.getToken());


            if (payment.getRepeatingModelId() != null) {
                params.put("repeatingModelId", payment.getRepeatingModelId());
            }
            if (payment.getRepeatingModelToken() != null) {
                params.put("repeatingModelToken", payment.getRepeatingModelToken());
            }


            params.put("product", product);

            response = this.executeAndParse(applicationInfo, getGatewayUrl("path_cancel_pay"), params, ServiceResponse.class);
        } catch (Exception e) {
            response.addGenericFatalError(e, "Could not cancel transaction, please try later.", this.context, this.applicationInfo);
        }
        return response;
    }


    /**
     * Loads the editable state of a payment: referenceNumber is sent under the key series, and
     * modelId only when it is non-empty. getDefaultParams runs before the try, so a failure there
     * reaches the caller instead of the returned response.
     */
    public final BillPayEditReferenceResponse getEditReference(String paymentId, String modelId, String product, String referenceNumber) {
        BillPayEditReferenceResponse billPayActivityDetails = new BillPayEditReferenceResponse();
        Hashtable<String, String> params = getDefaultParams(applicationInfo);
        try {
            params.put("paymentId", paymentId);
            if (StringUtil.isNotEmpty(modelId)) {
                params.put("modelId", modelId);
            }
            params.put("product", product);
            params.put("series", referenceNumber);

            billPayActivityDetails = this.executeAndParse(applicationInfo, getGatewayUrl("path_list_bill_pay_edit_reference"), params, BillPayEditReferenceResponse.class);
        } catch (Exception e) {
            billPayActivityDetails.addGenericFatalError(e, "Unable to retrieve edit reference" + " detail.", context, applicationInfo);
        }
        return billPayActivityDetails;
    }

    /**
     * Fetches the detail of one payment by id and product. As in getEditReference, the default
     * parameters are built outside the try block.
     */
    public final BillPayActivityDetailResponse getActivityDetail(String product, String paymentId) {
        BillPayActivityDetailResponse billPayActivityDetails = new BillPayActivityDetailResponse();
        Hashtable<String, String> params = getDefaultParams(applicationInfo);
        try {
            params.put("paymentId", paymentId);
            params.put("product", product);

            billPayActivityDetails = this.executeAndParse(applicationInfo, getGatewayUrl("path_list_bill_pay_details"), params, BillPayActivityDetailResponse.class);
        } catch (Exception e) {
            billPayActivityDetails.addGenericFatalError(e, "Unable to retrieve activity detail.", this.context, this.applicationInfo);
        }
        return billPayActivityDetails;
    }

    /**
     * Sends an edited payment for validation only (validateOnly=true), taking every value from a
     * BillPayEditReferenceResponse. submitEdit later posts to the same path with
     * validateOnly=false. A null product already throws at the first put and is reported through
     * the catch.
     */
    public final BillPayEditResponse editPayment(BillPayEditReferenceResponse referenceResponse) {
        BillPayEditResponse billPayEditResponse = new BillPayEditResponse();

        Hashtable<String, String> params = getDefaultParams(applicationInfo);
        try {
            params.put("validateOnly", "true");

            params.put("product", referenceResponse.getProduct());
            // A non-null recurrence targets the recurring model: its id, token and schedule go
            // with updateModel=true. Otherwise only the single payment's id and token go, with
            // updateModel=false. String.valueOf turns a null id or token into the text "null"
            // rather than throwing.
            if (referenceResponse.getRecurrence() != null) {
                params.put("updateModel", Boolean.toString(true));
                params.put("paymentModelId", String.valueOf(referenceResponse.getRecurrence().getId()));
                params.put("paymentModelToken", String.valueOf(referenceResponse.getRecurrence().getToken()));

                params.put("frequency", referenceResponse.getRecurrence().getFrequency());
                params.put("subFrequency1", referenceResponse.getRecurrence().getSubFrequency1());
                if (StringUtil.isNotEmpty(referenceResponse.getRecurrence().getSubFrequency2())) {
                    params.put("subFrequency2", referenceResponse.getRecurrence().getSubFrequency2());
                }

                params.put("openEnded", Boolean.toString(referenceResponse.getRecurrence().isOpenEnded()));
                // numberOfPayments is added only when the remaining-payment count is non-empty.
                if (StringUtil.isNotEmpty(referenceResponse.getRecurrence().getRemainingPayments())) {
                    params.put("numberOfPayments", String.valueOf(referenceResponse.getRecurrence().getRemainingPayments()));
                }
            } else {
                params.put("updateModel", Boolean.toString(false));
                params.put("paymentId", String.valueOf(referenceResponse.getId()));
                params.put("paymentToken", String.valueOf(referenceResponse.getToken()));
            }

            params.put("accountId", referenceResponse.getFundingAccountId());
            // Each amount is sent as its toPlainString text, only when it is present and isValid()
            // holds; any other amount is left out of the request.
            if (referenceResponse.getAmount() != null && referenceResponse.getAmount().isValid()) {
                params.put("amount", referenceResponse.getAmount().toPlainString());
            }
            if (referenceResponse.getDueDate() != null) {
                params.put("dueDate", referenceResponse.getDueDate());
            }

            // The product check ignores case, so MERCHANT and merchant both take this branch,
            // which sends processDate and memo. Other products send the payment option instead.
            if ("MERCHANT".equalsIgnoreCase(referenceResponse.getProduct())) {
                if (referenceResponse.getProcessDate() != null) {
                    params.put("processDate", referenceResponse.getProcessDate());
                }
                String nickNameOrMemo = referenceResponse.getMemo();
                if (StringUtil.isNotEmpty(nickNameOrMemo)) {
                    params.put("memo", nickNameOrMemo);
                }
            } else {
                // An option id of -999 is never sent; any other value goes as optionId. A null
                // option id throws here and ends in the outer catch.
                if (!referenceResponse.getPaymentOptionId().equals("-999")) {
                    params.put("optionId", String.valueOf(referenceResponse.getPaymentOptionId()));
                }
            }
            // This second accountId put replaces the earlier one with the String.valueOf form of
            // the same value.
            params.put("accountId", String.valueOf(referenceResponse.getFundingAccountId()));

            if (referenceResponse.getAdditionalEscrowAmount() != null && referenceResponse.getAdditionalEscrowAmount().isValid()) {
                params.put("additionalEscrow", referenceResponse.getAdditionalEscrowAmount().toPlainString());
            }
            if (referenceResponse.getAdditionalPrincipalAmount() != null && referenceResponse.getAdditionalPrincipalAmount().isValid()) {
                params.put("additionalPrincipal", referenceResponse.getAdditionalPrincipalAmount().toPlainString());
            }
            if (referenceResponse.getAdditionalInterestAmount() != null && referenceResponse.getAdditionalInterestAmount().isValid()) {
                params.put("additionalInterest", referenceResponse.getAdditionalInterestAmount().toPlainString());
            }

            // The advanced option follows the same -999 rule and goes under the key
            // advanceOptionId.
            if (!referenceResponse.getAdvancedPaymentOptionId().equals("-999")) {
                params.put("advanceOptionId", referenceResponse.getAdvancedPaymentOptionId());
            }
            // Payment locks become one JSON array string, each entry holding lockId and
            // lockAmount, with a missing amount sent as 0.00. For example, two locks where only
            // the second lacks an amount give
            // [{"lockId":…,"lockAmount":…},{"lockId":…,"lockAmount":"0.00"}]. A null list leaves
            // helocBillPayLockInfo out entirely.
            try {
                List<PaymentLock> paymentLocks = referenceResponse.getPaymentLocks();
                if (paymentLocks != null) {
                    JSONArray paymentLockJSON = new JSONArray();
                    for (PaymentLock paymentLock : paymentLocks) {
                        JSONObject paymentLockObj = new JSONObject();
                        paymentLockObj.put("lockId", paymentLock.getId());
                        paymentLockObj.put("lockAmount", (paymentLock.getAmount() == null) ? "0.00" : paymentLock.getAmount().toPlainString());
                        paymentLockJSON.put(paymentLockObj);
                    }
                    params.put("helocBillPayLockInfo", paymentLockJSON.toString());
                }
            } catch (JSONException e) {
                e.getMessage();
                return null;
            }


            if (referenceResponse.getOtherFees() != null && referenceResponse.getOtherFees().isValid()) {
                params.put("otherFees", referenceResponse.getOtherFees().toPlainString());
            }
            if (referenceResponse.getUnpaidLateCharges() != null && referenceResponse.getUnpaidLateCharges().isValid()) {
                params.put("unpaidLateCharges", referenceResponse.getUnpaidLateCharges().toPlainString());
            }

            billPayEditResponse = this.executeAndParse(applicationInfo, getGatewayUrl("path_modify_pay"), params, BillPayEditResponse.class);
        } catch (Exception e) {
            billPayEditResponse.addGenericFatalError(e, "Unable to retrieve bill pay edit response.", this.context, this.applicationInfo);
        }
        return billPayEditResponse;
    }

    /**
     * Commits an edit on path_modify_pay with validateOnly=false, identifying it by formId. With
     * updateModel true, modelId and modelToken are sent as the recurring model's id and token.
     * With false, the same two arguments are sent as paymentId and paymentToken.
     */
    public final BillPayEditResponse submitEdit(String formId, String product, boolean updateModel, String modelId, String modelToken) {
        BillPayEditResponse billPayAddPayeeResponse = new BillPayEditResponse();

        try {
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            params.put("validateOnly", "false");
            params.put("formId", formId);
            params.put("product", product);

            if (updateModel) {
                params.put("updateModel", "true");
                params.put("paymentModelId", modelId);
                params.put("paymentModelToken", modelToken);
            } else {
                params.put("updateModel", "false");
                params.put("paymentId", modelId);
                params.put("paymentToken", modelToken);
            }

            billPayAddPayeeResponse = this.executeAndParse(applicationInfo, getGatewayUrl("path_modify_pay"), params, BillPayEditResponse.class);
        } catch (Exception e) {
            billPayAddPayeeResponse.addGenericFatalError(e, "Sorry, Could not add payee information" + " at this time. Please, try Later.", this.context, this.applicationInfo);
        }
        return billPayAddPayeeResponse;
    }

    /**
     * Asks for selectable dates for a schedule from the funding account (fromId) to the pamentId
     * argument (toId). The schedule is described by the recurrence's frequency, sub-frequencies
     * and openEnded flag. A null recurrence, or a null required value, throws and is returned as a
     * generic fatal error.
     */
    public final BillPayEditReferenceResponse fetchAvailableDates(Recurrence recurrence, String product, String fromAccountId, String pamentId) {
        BillPayEditReferenceResponse billPayDateInquiryResponse = new BillPayEditReferenceResponse();

        try {
            Hashtable<String, String> params = getDefaultParams(applicationInfo);
            params.put("product", product);
            params.put("fromId", fromAccountId);
            params.put("toId", pamentId);

            params.put("frequency", recurrence.getFrequency());
            params.put("subFrequency1", recurrence.getSubFrequency1());

            // subFrequency2 is optional and sent only when non-empty, while subFrequency1 is
            // always put and therefore must not be null.
            if (StringUtil.isNotEmpty(recurrence.getSubFrequency2())) {
                params.put("subFrequency2", recurrence.getSubFrequency2());
            }

            params.put("openEnded", String.valueOf(recurrence.isOpenEnded()));

            billPayDateInquiryResponse = this.executeAndParse(applicationInfo, getGatewayUrl("path_bill_pay_available_dates"), params, BillPayEditReferenceResponse.class);
        } catch (Exception e) {
            billPayDateInquiryResponse.addGenericFatalError(e, "Could not get bill pay available dates", context, applicationInfo);
        }

        return billPayDateInquiryResponse;
    }

    /**
     * Validates a new payee without creating it (validateOnly=true). Required fields are put
     * directly and optional ones only when non-empty. As in listPayees, a server error list comes
     * back on the local response, while a success is mapped by Gson into a new one.
     */
    public final BillPayPayeeAddResponse validatePayeeAdd(BillPayPayeeAddValidationRequest request) {
        BillPayPayeeAddResponse billPayAddPayeeResponse = new BillPayPayeeAddResponse();
        try {

            String serviceUrl = getGatewayUrl("path_bill_pay_payee_add");
            Hashtable<String, String> parameters = getDefaultParams(applicationInfo);

            parameters.put("validateOnly", Boolean.toString(true));
            parameters.put("name", request.payeeName);
            // An empty nickname falls back to the payee name, so nickName is always sent.
            parameters.put("nickName", StringUtil.isEmpty(request.payeeNickName) ? request.payeeName : request.payeeNickName);

            String payeeAccNumber = request.accountNumber;
            if (StringUtil.isNotEmpty(payeeAccNumber)) {
                parameters.put("accountNumber", payeeAccNumber);
            }
            parameters.put("addressLine1", request.addressLine1);

            String payeeAddress2 = request.addressLine2;
            if (StringUtil.isNotEmpty(payeeAddress2)) {
                parameters.put("addressLine2", payeeAddress2);
            }
            String payeeAddress3 = null;
            if (StringUtil.isNotEmpty(payeeAddress3)) {
                parameters.put("addressLine3", payeeAddress3);
            }
            parameters.put("city", request.city);
            parameters.put("state", request.state);
            // Dashes are stripped from the ZIP code, so 12345-6789 is sent as 123456789. A null
            // zipCode throws and becomes a fatal error.
            parameters.put("zipCode", request.zipCode.replace("-", ""));

            String payeePhone = request.phone;
            if (StringUtil.isNotEmpty(payeePhone)) {
                parameters.put("phone", StringUtil.cleanPhoneNumber(payeePhone));
            }

            String payeeOptionId = request.merchantOptionId;
            if (StringUtil.isNotEmpty(payeeOptionId)) {
                parameters.put("optionId", payeeOptionId);
            }
            String payeeMemo = request.message;
            if (StringUtil.isNotEmpty(payeeMemo)) {
                parameters.put("memo", payeeMemo);
            }

            // The call reaches the endpoint resolved from path_bill_pay_payee_add, with the
            // validate-only flag set above.
            JSONObject jsonObject = JSONClient.fetchJsonWithParams(applicationInfo, serviceUrl, parameters);
            billPayAddPayeeResponse.setErrorMessagesFromJSONArray(jsonObject);
            if (billPayAddPayeeResponse.hasErrors()) return billPayAddPayeeResponse;

            Gson gson = new Gson();
            return gson.fromJson(jsonObject.toString(), BillPayPayeeAddResponse.class);
        } catch (Exception e) {
            billPayAddPayeeResponse.addGenericFatalError(e, "Sorry, Could not validate payee information" + " at this time. Please, try Later.", this.context, this.applicationInfo);
        }
        return billPayAddPayeeResponse;
    }
}
