/*
 * Callbacks the accept-money verify fragment calls on its host activity: show a funds message,
 * report success, and return a result intent.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;

public interface IQuickPayAcceptMoneyVerifyContract {

    void showFundsMessage(String label, String message);

    void onAcceptMoneyVerified();

    void returnResult(Intent resultIntent);
}
