/*
 * Hosts the QuickPay to-do list fragment and turns its contract callbacks into launches of other
 * QuickPay activities. Each callback retargets the intent it receives with setClass, so the extras
 * the fragment put on it reach the next screen. On screens other than phone size it also attaches
 * a TabletDrawerState under drawerStateIntentKey. That state is built from "quick_pay" and a
 * bracketed list of screen paths in the same form as the ScreenDetail values. Service errors go to
 * a dialog that is given an intent for QuickPaySettingsActivity.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.IQuickPayToDoListContract;
import com.braletec.sig.android.quickpay.QuickPayToDoListFragment;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

@MoveMoneyFlow
@ScreenDetail(values = "quickpay/todo/list")
/**
 * QuickPay ToDo list page.
 * This page initiates the send money, accept money and decline flows for ToDo items.
 *
 */
public class QuickPayTodoListActivity extends AuthenticatedNavDrawerActivity
        implements IQuickPayToDoListContract
{
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.base_fragment);
        // Only on first creation; after recreation the fragment manager restores the list
        // fragment, and adding another would put two lists in the container.
        if (savedInstanceState == null)
        {
            QuickPayToDoListFragment mListFragment = new QuickPayToDoListFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, mListFragment);
            transaction.commit();
        }
    }

    @Override
    public final void handleToDoResult(Intent intent)
    {
        // This accept-money confirmation launch never attaches drawer state, whatever the screen
        // size.
        intent.setClass(this, QuickPayAcceptMoneyConfirmationActivity.class);
        startActivity(intent);
    }

    @Override
    public final void openToDoDetails(Intent intent)
    {
        intent.setClass(this, QuickPaySendMoneyActivity.class);
        // Drawer state is only added on non-phone screens; on phones the intent goes out with just
        // the caller's extras.
        if (!CoreUtil.isPhoneScreen())
        {
            // The path list names the add and edit payment entry screens, the same ones
            // QuickPayViewDetailActivity passes when it opens QuickPaySendMoneyActivity.
            TabletDrawerState drawerState = createDrawerState(
                    "quick_pay",
                    "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }
        startActivity(intent);
    }

    @Override
    public final void openTodoRequest(Intent intent)
    {
        // Despite the method name, this opens QuickPayDeclineVerifyActivity.
        intent.setClass(this, QuickPayDeclineVerifyActivity.class);
        if (!CoreUtil.isPhoneScreen())
        {
            TabletDrawerState drawerState = createDrawerState(
                    "quick_pay",
                    "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }
        startActivity(intent);
    }

    @Override
    public final void openPaymentReview(Intent intent)
    {
        // Opens the to-do detail activity, and the drawer state lists the to-do list path itself.
        intent.setClass(this, QuickPayViewTodoListDetailActivity.class);
        if (!CoreUtil.isPhoneScreen())
        {
            TabletDrawerState drawerState = createDrawerState(
                    "quick_pay",
                    "[quickpay/todo/list]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }
        startActivity(intent);
    }

    @Override
    public final void openDeclineVerify(Intent intent)
    {
        // Despite the method name, this opens QuickPayChooseRecipientActivity with a
        // recipient-list drawer path.
        intent.setClass(this, QuickPayChooseRecipientActivity.class);
        if (!CoreUtil.isPhoneScreen())
        {
            TabletDrawerState drawerState = createDrawerState(
                    "quick_pay",
                    "[quickpay/recipient/add/list]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }
        startActivity(intent);
    }

    @Override
    public final void showToDoError(IServiceError error)
    {
        // The helper receives an intent for the settings screen together with the error.
        UiHelper.showServiceErrorStartActivityDialog(this, error, new Intent(this, QuickPaySettingsActivity.class));
    }

    @Override
    public final void showToDoMessage(String message)
    {
        // The alert title is always the call-central string, whatever the message.
        showDetailAlert(getString(R.string.error_call_central), message);
    }
}
