/*
 * Host-activity callbacks the accept-money confirmation fragment uses to close with a result and
 * show funds availability; the send-money confirmation contract extends it.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;

public interface IQuickPayConfirmationContract {

    void finishWithResult(Intent resultIntent);

    void showFundsAvailability(String availabilityMessage);

    void onConfirmClicked();
}
