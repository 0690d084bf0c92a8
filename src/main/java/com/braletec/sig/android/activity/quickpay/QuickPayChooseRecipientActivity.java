/*
 * Hosts the QuickPay recipient picker in a QuickPayChooseRecipientFragment and answers its
 * navigation calls through IQuickPayChooseRecipientContract. The intent's isRequestForMoney flag
 * decides both the home screen (request or send money) and, on tablets, the drawer state added to
 * outgoing intents. The manage flag and the transaction are forwarded to the fragment.
 * launchWithIntent sends a caller-built intent to QuickPayAddRecipientActivity.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.ConditionalMoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.IQuickPayChooseRecipientContract;
import com.braletec.sig.android.quickpay.QuickPayChooseRecipientFragment;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.CoreUtil;

@ConditionalMoveMoneyFlow
@ScreenDetail(values = "quickpay/recipient/add/list")
public class QuickPayChooseRecipientActivity extends AuthenticatedNavDrawerActivity implements IQuickPayChooseRecipientContract {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

        if (savedInstanceState != null) {
            return;
        }

        Fragment chooseRecipientFragment = new QuickPayChooseRecipientFragment();

        Bundle dataBundle = new Bundle();
        boolean manageRecipient = getIntent().getBooleanExtra("quick_pay_manage_recipient", false);
        QuickPayTransaction quickPayTransaction = (QuickPayTransaction) getIntent().getSerializableExtra("quick_pay_transaction");
        dataBundle.putBoolean("quick_pay_manage_recipient", manageRecipient);
        // isRequestForMoney defaults to false, so a launch without it is treated as the send-money
        // flow.
        dataBundle.putBoolean("isRequestForMoney", getIntent().getBooleanExtra("isRequestForMoney", false));
        dataBundle.putSerializable("quick_pay_transaction", quickPayTransaction);
        chooseRecipientFragment.setArguments(dataBundle);

        FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
        manager.add(R.id.fragment_container, chooseRecipientFragment);
        manager.commit();

        // The new AppFlavor instance is discarded, so any effect comes from its constructor alone.
        new AppFlavor();
    }

    @Override
    public final Intent addRecipientExtras(Intent intent) {
        // Tablet-only stuff
        boolean isRequestForMoney = getIntent().getBooleanExtra("isRequestForMoney", false);
        // On tablets the outgoing intent carries a drawer state listing the screens of the target
        // flow: the request-money entry screen, or the add and edit payment entry screens. On
        // phones the intent is returned unchanged.
        if (!CoreUtil.isPhoneScreen()) {
            TabletDrawerState drawerState = isRequestForMoney ?
                    createDrawerState("quick_pay", "[quickpay/payment/add/enter/request]") :
                    createDrawerState("quick_pay", "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }

        return intent;
    }

    @Override
    public final Class getHomeActivityClass() {
        // True selects QuickPayRequestMoneyActivity; an absent or false flag selects
        // QuickPaySendMoneyActivity.
        return getIntent().getBooleanExtra("isRequestForMoney", false) ? QuickPayRequestMoneyActivity.class : QuickPaySendMoneyActivity.class;
    }

    @Override
    public final Class getNextActivityClass() {
        return QuickPayRecipientDetailsActivity.class;
    }

    @Override
    public final void launchWithIntent(Intent result) {
        // setClass overrides any target on the passed intent but keeps its extras.
        result.setClass(this, QuickPayAddRecipientActivity.class);
        startActivity(result);
    }
}
