package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

/**
 * Pay variant of the request builder.
 */
public class PayRequestGenerator extends RequestGenerator {
    public PayRequestGenerator(Context context, ChaseApplication chaseapplication) {
        super(context, chaseapplication);
    }

    /**
     * Unlike bill pay, processDate is always the deliver-by date. Amount and deliver-by date must
     * be non-null, because Hashtable rejects null values.
     */
    @Override
    public final Hashtable<String, String> buildUpdateRequest(Transaction transaction, String s,
            RequestFlags requestflags) {
        Hashtable<String, String> hashtable = super.buildUpdateRequest(transaction, s, requestflags);
        Payment payment = (Payment) transaction;
        hashtable.put("paymentId", payment.getTransactionId());
        hashtable.put("paymentToken", payment.getPaymentToken());
        hashtable.put("amount", payment.getAmount().toPlainString());
        hashtable.put("dueDate", payment.getDeliverByDate());
        hashtable.put("memo", payment.getMemo() != null ? payment.getMemo() : "");
        hashtable.put("processDate", payment.getDeliverByDate());
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("payeeId", payment.getPayeeId());
        hashtable.put("validateOnly", String.valueOf(requestflags.isForValidation()));
        hashtable.put("updateModel", String.valueOf(requestflags.isUpdateModel()));
        // formId is sent only when not validating.
        if (!requestflags.isForValidation())
            hashtable.put("formId", payment.getFormId());
        if (!payment.isOneTime())
            putModelParams(hashtable, payment);
        return hashtable;
    }

    /**
     * cancelModel is "true" only for recurring payments with a non-empty model token, which then
     * sends the model token and id too.
     */
    @Override
    public final Hashtable<String, String> buildCancelRequest(Transaction transaction, String s) {
        Hashtable<String, String> hashtable = super.buildCancelRequest(transaction, s);
        Payment payment = (Payment) transaction;
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("paymentId", payment.getTransactionId());
        hashtable.put("paymentToken", payment.getPaymentToken());
        String s1 = "false";
        if (!payment.isOneTime() && StringUtil.isNotEmpty(payment.getPaymentModelToken())) {
            s1 = "true";
            hashtable.put("paymentModelToken", payment.getPaymentModelToken());
            hashtable.put("paymentModelId", payment.getPaymentModelId());
        }
        hashtable.put("cancelModel", s1);
        return hashtable;
    }
}
