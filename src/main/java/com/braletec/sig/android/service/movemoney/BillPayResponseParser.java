/*
 * Turns bill-payment JSON into domain objects. One method maps a single list item into a Payment,
 * and the other fills a ServiceResponse from a submit reply. Lookups use the opt forms, so a
 * missing string comes back as "" and a missing boolean as false instead of throwing. The nested
 * "from" and "billPayPayee" objects become Account instances only when they are present.
 */
package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Agreement;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.Dollar;

import org.json.JSONObject;

public class BillPayResponseParser extends ResponseParser {

    @Override
    public final Transaction parseTransaction(JSONObject json) {
        Payment payment = new Payment();
        // The server's paymentId is stored as the transaction id, which the request builders send
        // back as paymentId.
        payment.setTransactionId(json.optString("paymentId"));
        payment.setFromAccountId(json.optString("fundingAccountId"));
        // The amount string goes straight to Dollar; a missing field passes "".
        payment.setAmount(new Dollar(json.optString("amount")));
        payment.setDeliverByDate(json.optString("dueDate"));
        payment.setPaymentToken(json.optString("paymentToken"));
        payment.setMemo(json.optString("memo"));
        payment.setProcessDate(json.optString("processDate"));
        payment.setToAccountId(json.optString("creditAccountId"));
        payment.setCancellable(json.optBoolean("cancellable"));
        payment.setEditable(json.optBoolean("updatable"));
        payment.setFromAccountNickname(json.optString("fundingAccountNickName"));
        payment.setFromAccountMask(json.optString("fundingAccountNumber"));
        payment.setToAccountNickname(json.optString("payeeNickName"));
        payment.setToAccountNumber(json.optString("creditAccountNumber"));
        payment.setStatus(json.optString("status"));
        // The same JSON value feeds both frequency fields.
        payment.setFrequency(json.optString("frequency"));
        payment.setMMBFrequency(json.optString("frequency"));
        payment.setRemainingInstances(json.optString("remainingInstances"));
        payment.setPayeeId(json.optString("payeeId"));
        payment.setOpenEnded(json.optString("openEnded"));
        payment.setPaymentModelId(json.optString("paymentModelId"));
        payment.setPaymentModelToken(json.optString("paymentModelToken"));
        // The funding account gets an id, while the payee account below gets a nickname instead.
        JSONObject accountJson = json.optJSONObject("from");
        if (accountJson != null) {
            Account account = new Account();
            account.setId(accountJson.optString("id"));
            account.setName(accountJson.optString("name"));
            account.setMask(accountJson.optString("mask"));
            payment.setFrom(account);
        }
        accountJson = json.optJSONObject("billPayPayee");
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
    public final ServiceResponse parseServiceResponse(ServiceResponse response, JSONObject json) {
        // isNull is true both when the key is missing and when it holds JSON null, so either case
        // takes the flat branch.
        if (!json.isNull("payment")) {
            // A value under "payment" that is not an object throws ClassCastException here.
            JSONObject paymentJson = (JSONObject) json.opt("payment");
            // The nested form yields only these four fields; memo, the totals, the agreement and
            // the accounts are read only from a flat reply.
            response.setProcessDate(paymentJson.optString("processDate"));
            response.setDueDate(paymentJson.optString("dueDate"));
            response.setPaymentId(paymentJson.optString("paymentId"));
            response.setStatus(paymentJson.optString("status"));
        } else {
            response.setProcessDate(json.optString("processDate"));
            response.setDueDate(json.optString("dueDate"));
            response.setPaymentId(json.optString("paymentId"));
            response.setStatus(json.optString("status"));
            response.setMemo(json.optString("memo"));
            response.setIncludesOptionalProductFee(json.optString("includesOptionalProductFee"));
            // Left untouched when absent, so any value already on the response is kept.
            if (!json.isNull("totalPaymentAmount"))
                response.setTotalPaymentAmount(json.optString("totalPaymentAmount"));
            response.setMemo(json.optString("memo"));
            response.setCutOffWarning(json.optString("cutOffWarning"));
            // An Agreement is built only when the reply carries one.
            JSONObject nestedJson = json.optJSONObject("agreement");
            if (nestedJson != null) {
                Agreement agreement = new Agreement();
                agreement.setTitle(nestedJson.optString("title"));
                agreement.setContent(nestedJson.optString("content"));
                response.setAgreement(agreement);
            }


            nestedJson = json.optJSONObject("from");
            if (nestedJson != null) {
                Account account = new Account();
                account.setId(nestedJson.optString("id"));
                account.setName(nestedJson.optString("name"));
                account.setMask(nestedJson.optString("mask"));
                response.setFrom(account);
            }
            nestedJson = json.optJSONObject("billPayPayee");
            if (nestedJson != null) {
                Account account = new Account();
                account.setName(nestedJson.optString("name"));
                account.setNickname(nestedJson.optString("nickName"));
                account.setMask(nestedJson.optString("mask"));
                response.setBillPayPayee(account);
            }
        }
        // Read from the top level in both branches.
        if (json.has("formId"))
            response.setFormId(json.optString("formId"));
        return response;
    }
}
