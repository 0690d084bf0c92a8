/*
 * Hosts the QuickPay decline-verify step. On a fresh create it inflates the toolbar layout and
 * adds a QuickPayDeclineVerifyFragment to the fragment container. It also tells that fragment's
 * contract which activity follows a decline.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.quickpay.IQuickPayDeclineVerifyContractor;
import com.braletec.sig.android.quickpay.QuickPayDeclineVerifyFragment;

@MoveMoneyFlow
public class QuickPayDeclineVerifyActivity extends AuthenticatedNavDrawerActivity implements IQuickPayDeclineVerifyContractor
{
	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		inflateContentWithToolbar(R.layout.activity_quick_pay_accept_money_confirmation);
		// On re-creation the fragment manager restores the fragment it already holds, so adding a
		// new one here would stack a second copy in the container.
		if (savedInstanceState != null)
		{
			return;
		}
		final QuickPayDeclineVerifyFragment verifyFragment = new QuickPayDeclineVerifyFragment();
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.fragment_container, verifyFragment);
		ft.commit();
	}

	@Override
	public final Class getDeclineTargetClass()
	{
		return QuickPayDeclineConfirmationActivity.class;
	}
}
