/*
 * Ways to display QuickPay activity detail: a deprecated legacy view drawn into a container,
 * detail for a label, a pending transaction with a request-money flag and subscription token, a
 * full detail response, and an alert with a title and message.
 */
package com.braletec.sig.android.quickpay;

import android.widget.LinearLayout;

import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;

public interface IQuickPayViewDetailContract {

    @Deprecated
    void showDetailLegacy(LinearLayout detailContainer, QuickPayActivityDetailResponse detailResponse);

    void showDetailForLabel(String label, QuickPayActivityDetailResponse detailResponse);

    void showPendingTransaction(QuickPayPendingTransaction transaction, boolean canRequestMoney, String subscriptionToken);

    void showActivityDetail(QuickPayActivityDetailResponse detailResponse);

    void showDetailAlert(String title, String message);

}
