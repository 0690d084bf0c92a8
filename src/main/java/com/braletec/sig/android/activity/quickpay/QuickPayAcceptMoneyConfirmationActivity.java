/*
 * Shows the confirmation screen after a QuickPay payment is accepted, by hosting a
 * QuickPayAcceptMoneyConfirmationFragment. It copies the transaction and its details from the
 * launching intent into the fragment's arguments under the same keys. Back-key handling and result
 * routing come from QuickPayConfirmationActivity.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.quickpay.QuickPayAcceptMoneyConfirmationFragment;

@MoveMoneyFlow
public class QuickPayAcceptMoneyConfirmationActivity extends QuickPayConfirmationActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        // On recreation the fragment manager restores the fragment already in the container, so
        // adding another one would stack a second copy.
        if (savedInstanceState != null) return;

        QuickPayAcceptMoneyTransaction txn = (QuickPayAcceptMoneyTransaction) getIntent().getSerializableExtra("quick_pay_transaction");
        QuickPayTransactionActivityItem detail = (QuickPayTransactionActivityItem) getIntent().getExtras().getSerializable("quick_pay_details");
        Fragment confirmationFragment = new QuickPayAcceptMoneyConfirmationFragment();
        Bundle dataBundle = new Bundle();
        // The keys match the ones read from the intent, so the fragment reads the values under the
        // same names the launcher used.
        dataBundle.putSerializable("quick_pay_transaction", txn);
        dataBundle.putSerializable("quick_pay_details", detail);
        confirmationFragment.setArguments(dataBundle);

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, confirmationFragment);
        manager.commit();
    }
}
