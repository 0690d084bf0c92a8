/*
 * Builds update and cancel parameter tables for plain payments by adding Payment fields to the
 * parent RequestGenerator's tables. The transaction must be a Payment, since both methods cast it.
 * This class has no validate builder of its own. Hashtable rejects null values, so every field
 * copied without a check must be set.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class PayRequestGenerator extends RequestGenerator {
    public PayRequestGenerator(Context context, ChaseApplication application) {
        super(context, application);
    }

    @Override
    public final Hashtable<String, String> buildUpdateRequest(Transaction transaction, String profileName,
            RequestFlags flags) {
        Hashtable<String, String> hashtable = super.buildUpdateRequest(transaction, profileName, flags);
        Payment payment = (Payment) transaction;
        hashtable.put("paymentId", payment.getTransactionId());
        hashtable.put("paymentToken", payment.getPaymentToken());
        // Amount and deliver-by date have no defaults here, and a missing amount throws.
        hashtable.put("amount", payment.getAmount().toPlainString());
        hashtable.put("dueDate", payment.getDeliverByDate());
        hashtable.put("memo", payment.getMemo() != null ? payment.getMemo() : "");
        // This is the deliver-by date in every case, so dueDate and processDate carry the same
        // value.
        hashtable.put("processDate", payment.getDeliverByDate());
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("payeeId", payment.getPayeeId());
        hashtable.put("validateOnly", String.valueOf(flags.isForValidation()));
        hashtable.put("updateModel", String.valueOf(flags.isUpdateModel()));
        // formId is sent only when the request is a real submit.
        if (!flags.isForValidation())
            hashtable.put("formId", payment.getFormId());
        // One-time payments skip the model parameters.
        if (!payment.isOneTime())
            putModelParams(hashtable, payment);
        return hashtable;
    }

    @Override
    public final Hashtable<String, String> buildCancelRequest(Transaction transaction, String userId) {
        Hashtable<String, String> hashtable = super.buildCancelRequest(transaction, userId);
        Payment payment = (Payment) transaction;
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("paymentId", payment.getTransactionId());
        hashtable.put("paymentToken", payment.getPaymentToken());
        // Becomes "true", adding the model token and id, only for a recurring payment with a
        // non-empty model token.
        String cancelModel = "false";
        if (!payment.isOneTime() && StringUtil.isNotEmpty(payment.getPaymentModelToken())) {
            cancelModel = "true";
            hashtable.put("paymentModelToken", payment.getPaymentModelToken());
            hashtable.put("paymentModelId", payment.getPaymentModelId());
        }
        hashtable.put("cancelModel", cancelModel);
        return hashtable;
    }
}
