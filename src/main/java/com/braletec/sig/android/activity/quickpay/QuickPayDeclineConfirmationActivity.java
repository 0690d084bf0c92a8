/*
 * Shows a QuickPay decline in a QuickPayDeclineConfirmationFragment, passing the
 * QuickPayDeclineTransaction from the intent under the same key. Back handling, to-do list routing
 * and funds alerts come from QuickPayConfirmationActivity.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.quickpay.QuickPayDeclineConfirmationFragment;

@MoveMoneyFlow
public class QuickPayDeclineConfirmationActivity extends QuickPayConfirmationActivity {

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        // Recreation skips adding the fragment, because the fragment manager restores the one
        // already in the container.
        if (savedInstanceState != null) return;

        QuickPayDeclineTransaction txn = (QuickPayDeclineTransaction) getIntent().getSerializableExtra("quick_pay_transaction");
        Fragment confirmationFragment = new QuickPayDeclineConfirmationFragment();
        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("quick_pay_transaction", txn);
        confirmationFragment.setArguments(dataBundle);

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, confirmationFragment);
        manager.commit();
    }
}
