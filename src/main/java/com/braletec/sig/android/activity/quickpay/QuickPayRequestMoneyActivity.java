package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;

import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.quickpay.QuickPayRequestMoneyFragment;

/**
 * Hosts the request-money form; everything else is as on the send-money screen.
 */
@MoveMoneyFlow
public class QuickPayRequestMoneyActivity extends QuickPaySendMoneyActivity {
    @Override
    protected Fragment createFormFragment() {
        return new QuickPayRequestMoneyFragment();
    }
}
