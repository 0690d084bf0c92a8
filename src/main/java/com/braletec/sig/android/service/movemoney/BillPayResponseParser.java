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
        JSONObject jsonobject1 = jsonobject.optJSONObject("from");
        if (jsonobject1 != null) {
            Account account = new Account();
            account.setId(jsonobject1.optString("id"));
            account.setName(jsonobject1.optString("name"));
            account.setMask(jsonobject1.optString("mask"));
            payment.setFrom(account);
        }
        jsonobject1 = jsonobject.optJSONObject("billPayPayee");
        if (jsonobject1 != null) {
            Account account = new Account();
            account.setName(jsonobject1.optString("name"));
            account.setNickname(jsonobject1.optString("nickName"));
            account.setMask(jsonobject1.optString("mask"));
            payment.setBillPayPayee(account);
        }
        return payment;
    }

    @Override
    public final ServiceResponse parseServiceResponse(ServiceResponse serviceresponse, JSONObject jsonobject) {
        if (!jsonobject.isNull("payment")) {
            JSONObject jsonobject1 = (JSONObject) jsonobject.opt("payment");
            serviceresponse.setProcessDate(jsonobject1.optString("processDate"));
            serviceresponse.setDueDate(jsonobject1.optString("dueDate"));
            serviceresponse.setPaymentId(jsonobject1.optString("paymentId"));
            serviceresponse.setStatus(jsonobject1.optString("status"));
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
            JSONObject jsonobject2 = jsonobject.optJSONObject("agreement");
            if (jsonobject2 != null) {
                Agreement agreement = new Agreement();
                agreement.setTitle(jsonobject2.optString("title"));
                agreement.setContent(jsonobject2.optString("content"));
                serviceresponse.setAgreement(agreement);
            }


            jsonobject2 = jsonobject.optJSONObject("from");
            if (jsonobject2 != null) {
                Account account = new Account();
                account.setId(jsonobject2.optString("id"));
                account.setName(jsonobject2.optString("name"));
                account.setMask(jsonobject2.optString("mask"));
                serviceresponse.setFrom(account);
            }
            jsonobject2 = jsonobject.optJSONObject("billPayPayee");
            if (jsonobject2 != null) {
                Account account = new Account();
                account.setName(jsonobject2.optString("name"));
                account.setNickname(jsonobject2.optString("nickName"));
                account.setMask(jsonobject2.optString("mask"));
                serviceresponse.setBillPayPayee(account);
            }
        }
        // formId is read from the top level in both shapes.
        if (jsonobject.has("formId"))
            serviceresponse.setFormId(jsonobject.optString("formId"));
        return serviceresponse;
    }
}
