/*
 * Hooks for a QuickPay to-do list: handle a returned intent, react to a verified accept-money,
 * open the decline-verify, review, request or detail screens with an intent, and show service
 * errors or messages.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;

import com.braletec.sig.android.service.IServiceError;

public interface IQuickPayToDoListContract {

    void handleToDoResult(Intent resultExtras);

    void onAcceptMoneyVerified();

    void openDeclineVerify(Intent intent);

    void openPaymentReview(Intent intent);

    void openTodoRequest(Intent intent);

    void openToDoDetails(Intent intent);

    void showToDoError(IServiceError ex);

    void showToDoMessage(String qp_request_declined);
}
