/*
 * Extends the confirmation callbacks for send-money, adding a way to render a transaction's
 * details into a container (with a flag for offering notification opt-out) and to show a status
 * message.
 */
package com.braletec.sig.android.quickpay;

import android.widget.LinearLayout;

import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;

public interface IQuickPaySendMoneyConfirmationContract extends IQuickPayConfirmationContract {

    void showTransactionDetails(LinearLayout detailContainer, QuickPayTransaction transaction, boolean allowNotificationOptOut);

    void showStatusMessage(String statusMessage);

}
