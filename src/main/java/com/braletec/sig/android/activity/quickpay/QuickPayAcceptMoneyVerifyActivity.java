/*
 * Hosts the verification step of accepting a QuickPay payment and routes its outcome onward. On
 * first creation it passes the transaction and a details list from the intent to a
 * QuickPayAcceptMoneyVerifyFragment. Through IQuickPayAcceptMoneyVerifyContract, returnResult
 * sends a supplied intent on to QuickPayAcceptMoneyConfirmationActivity, and showFundsMessage
 * shows a detail alert.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.quickpay.IQuickPayAcceptMoneyVerifyContract;
import com.braletec.sig.android.quickpay.QuickPayAcceptMoneyVerifyFragment;

import java.util.ArrayList;

public class QuickPayAcceptMoneyVerifyActivity extends AuthenticatedNavDrawerActivity implements IQuickPayAcceptMoneyVerifyContract {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        // After recreation the restored fragment is already in the container, so only a fresh
        // start adds one.
        if (savedInstanceState != null) return;

        Fragment paymentFragment = new QuickPayAcceptMoneyVerifyFragment();

        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("quick_pay_transaction", (QuickPayAcceptMoneyTransaction) getIntent().getExtras().get("quick_pay_transaction"));
        // The raw ArrayList cast lets the list go in through putSerializable; the element type is
        // not checked here.
        dataBundle.putSerializable("quick_pay_details", (ArrayList) getIntent().getExtras().getSerializable("quick_pay_details"));
        paymentFragment.setArguments(dataBundle);

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, paymentFragment);
        manager.commit();
    }

    @Override
    public final void returnResult(Intent result) {
        // setClass replaces whatever target the intent had but keeps its extras, so everything the
        // caller put in reaches the confirmation screen.
        result.setClass(this, QuickPayAcceptMoneyConfirmationActivity.class);
        startActivity(result);
    }

    @Override
    public final void showFundsMessage(String title, String message) {
        super.showDetailAlert(title, message);
    }
}
