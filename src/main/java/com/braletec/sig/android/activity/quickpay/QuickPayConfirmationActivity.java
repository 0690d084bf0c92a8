/*
 * Shared base for QuickPay confirmation screens. Back first lets an open panel collapse; otherwise
 * it jumps to the accounts screen named by AppFlavor instead of returning to earlier flow steps.
 * Contract callbacks send results to QuickPayTodoListActivity (with a drawer state on tablets),
 * show funds availability in a detail alert, and treat confirm as navigating up.
 */
package com.braletec.sig.android.activity.quickpay;

import android.content.Intent;
import android.view.KeyEvent;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.quickpay.IQuickPayConfirmationContract;
import com.braletec.sig.android.uicore.util.CoreUtil;

public abstract class QuickPayConfirmationActivity extends AuthenticatedNavDrawerActivity implements IQuickPayConfirmationContract {
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When collapsePanelOnBack reports it handled the key, nothing else runs for this press.
        if (collapsePanelOnBack(keyCode)) return true;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AppFlavor();
        }

        // Back is consumed here, so super.onKeyDown never receives it; every other key falls
        // through.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            new AppFlavor();
            Navigator.openActivity(keyCode, this, AppFlavor.getAccountsActivityClass());
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void finishWithResult(Intent result) {
        if (!CoreUtil.isPhoneScreen()) {
            // Tablets get a drawer state focused on the to-do list screen; phones skip it.
            TabletDrawerState drawerState = createDrawerState("quick_pay", "[quickpay/todo/list]");
            result.putExtra(drawerStateIntentKey, drawerState);
        }

        result.setClass(this, QuickPayTodoListActivity.class);
        startActivity(result);
    }

    @Override
    public final void showFundsAvailability(String message) {
        showDetailAlert(getString(R.string.bill_pay_add_start_text_7), message);
    }

    @Override
    public final void onConfirmClicked() {
        navigateUp();
    }
}
