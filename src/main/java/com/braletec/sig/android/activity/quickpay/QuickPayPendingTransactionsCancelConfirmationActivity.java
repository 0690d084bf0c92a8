/*
 * Shows the cancel confirmation by adding QuickPayPendingTransactionsCancelConfirmationFragment to
 * the host layout, with this intent's extras as the fragment's arguments.
 */
package com.braletec.sig.android.activity.quickpay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.quickpay.QuickPayPendingTransactionsCancelConfirmationFragment;

/**
 * Confirmation of a cancelled pending payment; the "sendTransaction" and "sendNotificationOnText"
 * extras go to the fragment unchanged.
 */
@MoveMoneyFlow
public class QuickPayPendingTransactionsCancelConfirmationActivity extends QuickPayConfirmationActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.qp_send_money_host);
        // After recreation the fragment manager restores the fragment, so adding another here
        // would put a second copy in the container.
        if (savedInstanceState != null) return;

        Fragment confirmationFragment = new QuickPayPendingTransactionsCancelConfirmationFragment();
        // The extras bundle is passed as it is; an intent without extras leaves the fragment with
        // null arguments.
        confirmationFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, confirmationFragment);
        transaction.commit();
    }
}
