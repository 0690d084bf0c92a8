/*
 * Hosts a QuickPayChooseRecipientNotificationFragment, fed with the intent's recipient and its
 * is_editing flag. Through IQuickPayChooseRecipientNotificationContract it names the next screen
 * (request or send money, according to the isRequestForMoney extra). On tablets it also adds the
 * matching drawer state to an outgoing intent.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.IQuickPayChooseRecipientNotificationContract;
import com.braletec.sig.android.quickpay.QuickPayChooseRecipientNotificationFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;

@ConditionalMoveMoneyFlow
public class QuickPayChooseRecipientNotificationActivity extends AuthenticatedNavDrawerActivity implements IQuickPayChooseRecipientNotificationContract {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        // After recreation the fragment manager has already restored the fragment, so it is added
        // only on a fresh start.
        if (savedInstanceState != null) return;

        Fragment chooseNotificationFragment = new QuickPayChooseRecipientNotificationFragment();

        Bundle dataBundle = new Bundle();
        dataBundle.putSerializable("recipient", getIntent().getExtras().getSerializable("recipient"));
        // is_editing defaults to false when absent, so a plain launch is treated as not editing.
        dataBundle.putBoolean("is_editing", getIntent().getBooleanExtra("is_editing", false));
        chooseNotificationFragment.setArguments(dataBundle);

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, chooseNotificationFragment);
        manager.commit();
    }

    @Override
    public final Class getNotificationTargetClass() {
        // isRequestForMoney true selects the request-money screen; otherwise the send-money screen
        // is used.
        return getIntent().getBooleanExtra("isRequestForMoney", false) ? QuickPayRequestMoneyActivity.class : QuickPaySendMoneyActivity.class;
    }

    @Override
    public final Intent buildNotificationIntent(Intent intent) {
        // Tablet-only stuff
        boolean isRequestForMoney = getIntent().getBooleanExtra("isRequestForMoney", false);
        // Phones get the intent back untouched. Tablets get a drawer state for the request-money
        // entry screen, or for the add and edit payment entry screens.
        if (!CoreUtil.isPhoneScreen()) {
            TabletDrawerState drawerState = isRequestForMoney ?
                    createDrawerState("quick_pay", "[quickpay/payment/add/enter/request]") :
                    createDrawerState("quick_pay", "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }

        return intent;
    }
}
