/*
 * Builds the string parameter tables sent for bill payments: a validate request, an update request
 * and a cancel request. Each one starts from the parent RequestGenerator's table and adds payment
 * fields. The transaction must be a Payment, since every method casts it. Hashtable rejects null
 * values, so any field copied without a null check must be set on the payment. The validate
 * builder returns null when the rate-lock list can't be turned into JSON, and MoveMoneyService
 * checks for that.
 */
package com.braletec.sig.android.service.movemoney;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Payment;
import com.braletec.sig.android.domain.RateLock;
import com.braletec.sig.android.domain.Transaction;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BillPayRequestGenerator extends RequestGenerator {
    public BillPayRequestGenerator(Context context, ChaseApplication application) {
        super(context, application);
    }

    @Override
    public final Hashtable<String, String> buildValidateRequest(Transaction transaction, String profileName,
            RequestFlags flags) {
        // The validate table is seeded from the parent's update builder, so it starts with the
        // same base entries as an update.
        Hashtable<String, String> hashtable = super.buildUpdateRequest(transaction, profileName, flags);
        Payment payment = (Payment) transaction;
        // There is no null check here: a payment without a payee, or with a null product or payee
        // id, throws.
        hashtable.put("product", payment.getPayee().getProduct());
        hashtable.put("payeeId", payment.getPayee().getPayeeId());
        // A missing amount is sent as "0.00", and the other money fields below use the same
        // default.
        hashtable.put("amount", payment.getAmount() != null ? payment.getAmount().toPlainString() : "0.00");
        hashtable.put("dueDate", payment.getDueDate() != null ? payment.getDueDate() : "");
        hashtable.put("memo", payment.getMemo() != null ? payment.getMemo() : "");
        hashtable.put("processDate", payment.getProcessDate() != null ? payment.getProcessDate() : "");
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("validateOnly", String.valueOf(flags.isForValidation()));
        hashtable.put("updateModel", String.valueOf(flags.isUpdateModel()));
        hashtable.put("additionalEscrow", payment.getAdditionalEscrow() != null ? payment.getAdditionalEscrow()
                .toPlainString() : "0.00");
        hashtable.put("additionalPrincipal", payment.getAdditionalPrincipal() != null ? payment
                .getAdditionalPrincipal().toPlainString() : "0.00");
        hashtable.put("additionalInterest", payment.getAdditionalInterest() != null ? payment.getAdditionalInterest()
                .toPlainString() : "0.00");
        // The payment id is sent under the key optionId, with "0" when it is absent.
        hashtable.put("optionId", payment.getPaymentId() != null ? payment.getPaymentId() : "0");
        hashtable.put("advanceOptionId", payment.getAdvanceOptionId() != null ? payment.getAdvanceOptionId() : "0");
        hashtable.put("otherFees", payment.getOtherFees() != null ? payment.getOtherFees().toPlainString() : "0.00");
        hashtable.put("unpaidLateCharges", payment.getUnpaidLateCharges() != null ? payment.getUnpaidLateCharges()
                .toPlainString() : "0.00");
        try {
            // With no lock list, the helocBillPayLockInfo key is left out entirely.
            if (payment.getAdditionalPrincipalLocks() != null) {
                JSONArray lockArray = new JSONArray();
                Iterator iterator = payment.getAdditionalPrincipalLocks().iterator();
                while (iterator.hasNext()) {
                    RateLock lock = (RateLock) iterator.next();
                    JSONObject lockJson = new JSONObject();
                    lockJson.put("lockId", lock.getLockId());
                    // Each lock becomes an object holding lockId and lockAmount.
                    lockJson.put("lockAmount", lock.getLockAmount());
                    lockArray.put(lockJson);

                    // The entry is put again on every pass with the whole array built so far, so
                    // after two locks it holds a two-element array.
                    hashtable.put("helocBillPayLockInfo", lockArray.toString());
                }
            }
        } catch (JSONException jsonexception) {
            jsonexception.getMessage();
            // null tells the caller that the lock list could not be converted
            return null;
        }
        // formId is sent only for a real submit, not for validate-only calls.
        if (!flags.isForValidation())
            hashtable.put("formId", payment.getFormId());
        if (payment.isOneTime())
            ;
        return hashtable;
    }

    @Override
    public final Hashtable<String, String> buildUpdateRequest(Transaction transaction, String profileName,
            RequestFlags flags) {
        // Unlike the validate builder, this one has no defaults for amount or due date, so both
        // must be set.
        Hashtable<String, String> hashtable = super.buildUpdateRequest(transaction, profileName, flags);
        Payment payment = (Payment) transaction;
        hashtable.put("paymentId", payment.getTransactionId());
        hashtable.put("paymentToken", payment.getPaymentToken());
        hashtable.put("amount", payment.getAmount().toPlainString());
        hashtable.put("dueDate", payment.getDeliverByDate());
        hashtable.put("memo", payment.getMemo() != null ? payment.getMemo() : "");
        // Falls back to the deliver-by date when no process date is set, so both keys can carry
        // the same value.
        hashtable.put("processDate", payment.getProcessDate() != null ? payment.getProcessDate() : payment
                .getDeliverByDate());
        hashtable.put("accountId", payment.getFromAccountId());
        hashtable.put("payeeId", payment.getPayeeId());
        hashtable.put("validateOnly", String.valueOf(flags.isForValidation()));
        hashtable.put("updateModel", String.valueOf(flags.isUpdateModel()));
        if (!flags.isForValidation())
            hashtable.put("formId", payment.getFormId());
        // Recurring payments also carry the model parameters added by the parent's putModelParams.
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
        // Sent as a string. It becomes "true" only for a recurring payment that has a non-empty
        // model token, and only then are the model token and id added.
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
