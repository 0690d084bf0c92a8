/*
 * Hosts the QuickPay payment-activity list in a QuickPayActivityFragment and opens a detail screen
 * for the transaction that is picked. Selection arrives through
 * IQuickPayActivityContract.onTransactionSelected, which forwards the item to
 * QuickPayViewDetailActivity under the "sendTransaction" extra.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.quickpay.IQuickPayActivityContract;
import com.braletec.sig.android.quickpay.QuickPayActivityFragment;
import com.braletec.sig.android.uicore.ScreenDetail;

@ScreenDetail(values = "quickpay/payment/activity")
public class QuickPayActivityActivity extends AuthenticatedNavDrawerActivity implements IQuickPayActivityContract {
	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);

	    // Only a fresh start adds the fragment, because after recreation the fragment manager has
	    // already restored it.
	    if (savedInstanceState != null) return;

	    QuickPayActivityFragment activityFragment = new QuickPayActivityFragment();

	    FragmentTransaction manager = getSupportFragmentManager().beginTransaction();
	    manager.add(R.id.fragment_container, activityFragment);
	    manager.commit();
    }

    @Override
    public final void onTransactionSelected(QuickPayTransactionActivityItem item) {
        final Intent intent = new Intent(this, QuickPayViewDetailActivity.class);
        intent.putExtra("sendTransaction", item);
        startActivity(intent);
    }
}
