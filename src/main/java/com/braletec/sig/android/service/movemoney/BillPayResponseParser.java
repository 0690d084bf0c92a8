package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.Dollar;

import org.json.JSONObject;

/**
 * Maps bill pay JSON into Payment and ServiceResponse objects.
 */
public class BillPayResponseParser extends ResponseParser {

    @Override
    public final Transaction parseTransaction(JSONObject jsonobject) {
        Payment payment = new Payment();
        payment.setTransactionId(jsonobject.optString("paymentId"));
        payment.setFromAccountId(jsonobject.optString("fundingAccountId"));
        payment.setAmount(new Dollar(jsonobject.optString("amount")));
        payment.setDeliverByDate(jsonobject.optString("dueDate"));
        payment.setPaymentToken(jsonobject.optString("paymentToken"));
        payment.setMemo(jsonobject.optString("memo"));
        payment.setProcessDate(jsonobject.optString("processDate"));
        payment.setToAccountId(jsonobject.optString("creditAccountId"));
        payment.setCancellable(jsonobject.optBoolean("cancellable"));
        payment.setEditable(jsonobject.optBoolean("updatable"));
        payment.setFromAccountNickname(jsonobject.optString("fundingAccountNickName"));
        payment.setFromAccountMask(jsonobject.optString("fundingAccountNumber"));
        payment.setToAccountNickname(jsonobject.optString("payeeNickName"));
        payment.setToAccountNumber(jsonobject.optString("creditAccountNumber"));
        payment.setStatus(jsonobject.optString("status"));
        // The same "frequency" value feeds both frequency setters.
        payment.setFrequency(jsonobject.optString("frequency"));
        payment.setMMBFrequency(jsonobject.optString("frequency"));
        payment.setRemainingInstances(jsonobject.optString("remainingInstances"));
        payment.setPayeeId(jsonobject.optString("payeeId"));
        payment.setOpenEnded(jsonobject.optString("openEnded"));
        payment.setPaymentModelId(jsonobject.optString("paymentModelId"));
        payment.setPaymentModelToken(jsonobject.optString("paymentModelToken"));
        // The nested accounts are optional and are set only when present. The payee account gets
        // no id.
        JSONObject accountJson = jsonobject.optJSONObject("from");
        if (accountJson != null) {
            Account account = new Account();
            account.setId(accountJson.optString("id"));
            account.setName(accountJson.optString("name"));
            account.setMask(accountJson.optString("mask"));
            payment.setFrom(account);
        }
        accountJson = jsonobject.optJSONObject("billPayPayee");
        if (accountJson != null) {
            Account account = new Account();
            account.setName(accountJson.optString("name"));
            account.setNickname(accountJson.optString("nickName"));
            account.setMask(accountJson.optString("mask"));
            payment.setBillPayPayee(account);
        }
        return payment;
    }

    @Override
    public final ServiceResponse parseServiceResponse(ServiceResponse serviceresponse, JSONObject jsonobject) {
        if (!jsonobject.isNull("payment")) {
            JSONObject paymentJson = (JSONObject) jsonobject.opt("payment");
            serviceresponse.setProcessDate(paymentJson.optString("processDate"));
            serviceresponse.setDueDate(paymentJson.optString("dueDate"));
            serviceresponse.setPaymentId(paymentJson.optString("paymentId"));
            serviceresponse.setStatus(paymentJson.optString("status"));
        } else {
            serviceresponse.setProcessDate(jsonobject.optString("processDate"));
            serviceresponse.setDueDate(jsonobject.optString("dueDate"));
            serviceresponse.setPaymentId(jsonobject.optString("paymentId"));
            serviceresponse.setStatus(jsonobject.optString("status"));
            serviceresponse.setMemo(jsonobject.optString("memo"));
            serviceresponse.setIncludesOptionalProductFee(jsonobject.optString("includesOptionalProductFee"));
            // An absent or null total leaves the field untouched instead of setting "".
            if (!jsonobject.isNull("totalPaymentAmount"))
                serviceresponse.setTotalPaymentAmount(jsonobject.optString("totalPaymentAmount"));
            serviceresponse.setMemo(jsonobject.optString("memo"));
            serviceresponse.setCutOffWarning(jsonobject.optString("cutOffWarning"));
            JSONObject nestedJson = jsonobject.optJSONObject("agreement");
            if (nestedJson != null) {
                Agreement agreement = new Agreement();
                agreement.setTitle(nestedJson.optString("title"));
                agreement.setContent(nestedJson.optString("content"));
                serviceresponse.setAgreement(agreement);
            }


            nestedJson = jsonobject.optJSONObject("from");
            if (nestedJson != null) {
                Account account = new Account();
                account.setId(nestedJson.optString("id"));
                account.setName(nestedJson.optString("name"));
                account.setMask(nestedJson.optString("mask"));
                serviceresponse.setFrom(account);
            }
            nestedJson = jsonobject.optJSONObject("billPayPayee");
            if (nestedJson != null) {
                Account account = new Account();
                account.setName(nestedJson.optString("name"));
                account.setNickname(nestedJson.optString("nickName"));
                account.setMask(nestedJson.optString("mask"));
                serviceresponse.setBillPayPayee(account);
            }
        }
        // formId is read from the top level in both shapes.
        if (jsonobject.has("formId"))
            serviceresponse.setFormId(jsonobject.optString("formId"));
        return serviceresponse;
    }
}
