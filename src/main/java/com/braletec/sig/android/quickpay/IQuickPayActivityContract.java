/*
 * Callback that lets an implementer react when one QuickPay transaction activity item is selected.
 */
package com.braletec.sig.android.quickpay;

import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;

public interface IQuickPayActivityContract {

    void onTransactionSelected(QuickPayTransactionActivityItem selectedTransaction);
}
