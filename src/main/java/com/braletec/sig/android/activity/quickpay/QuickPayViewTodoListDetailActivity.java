/*
 * Shows the detail fragment for a QuickPay to-do item and copies selected launch extras into its
 * arguments. The fragment's callbacks then either retarget intents it hands over to the accept
 * confirmation, send money or decline verify activities, or show alerts, service errors and an
 * inline detail view. Unlike QuickPayTodoListActivity, none of these launches adds tablet drawer
 * state.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoItem;
import com.braletec.sig.android.quickpay.IQuickPayTodoViewDetailsContract;
import com.braletec.sig.android.quickpay.QuickPayViewTodoListDetailFragment;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.QuickPayDetailView;
import com.braletec.sig.android.view.detail.DetailView;

@MoveMoneyFlow
/**
 * Payment details of pending payments with button actions from ToDo activity
 *
 */
public class QuickPayViewTodoListDetailActivity extends AuthenticatedNavDrawerActivity implements
		IQuickPayTodoViewDetailsContract
{

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
        inflateContentWithToolbar(R.layout.base_fragment);
		// On recreation the fragment manager restores the fragment with its saved arguments, so
		// the extras are copied only on first creation.
		if (savedInstanceState == null)
		{
			QuickPayViewTodoListDetailFragment detailsFragment = new QuickPayViewTodoListDetailFragment();

            Bundle fragmentExtras = new Bundle();
            // A missing flag defaults to false, so the fragment always receives both booleans,
            // even when the launching intent lacks them.
            boolean isActivityDetailOriginModified = (getIntent().hasExtra("activity_detail_origin")) ? getIntent().getExtras().getBoolean(
                    "activity_detail_origin") : false;
            boolean isFromOldActivites = (getIntent().hasExtra("ACTIVITY_DETAIL_OLD")) ? getIntent().getExtras().getBoolean(
                    "ACTIVITY_DETAIL_OLD") : false;
            fragmentExtras.putBoolean("activity_detail_origin", isActivityDetailOriginModified);
            fragmentExtras.putBoolean("ACTIVITY_DETAIL_OLD", isFromOldActivites);
            // The to-do item and transaction are copied only when present, and each must hold the
            // cast type or a ClassCastException is thrown.
            if(getIntent().hasExtra("quick_pay_todo_item"))
                fragmentExtras.putSerializable("quick_pay_todo_item", (QuickPayTodoItem) getIntent().getExtras().get(
                        "quick_pay_todo_item"));
            if(getIntent().hasExtra("quick_pay_transaction"))
                fragmentExtras.putSerializable("quick_pay_transaction", (QuickPayActivityDetailResponse) getIntent().getExtras().get(
                        "quick_pay_transaction"));

            detailsFragment.setArguments(fragmentExtras);

			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();
			// Added without a tag, since nothing here looks the fragment up later.
			transaction.add(R.id.container, detailsFragment);
			transaction.commit();

		}

	}

    @Override
    public final void showDetailsMessage(String label, String message) {
        showDetailAlert(label, message);
    }

    @Override
    public final void handleDetailsIntent(Intent intent) {
        // The intent keeps the extras the fragment set and only changes its target.
        intent.setClass(this, QuickPayAcceptMoneyConfirmationActivity.class);
        startActivity(intent);
    }

    @Override
    public final void openDetailAction(Intent intent) {
        intent.setClass(this, QuickPaySendMoneyActivity.class);
        startActivity(intent);
    }

    @Override
    public final void openDetailReview(Intent intent) {
        // Opens the decline verify activity, matching the intent's existing extras.
        intent.setClass(this, QuickPayDeclineVerifyActivity.class);
        startActivity(intent);
    }

    @Override
    public final void showDetailsError(IServiceError error) {
        // Error handling matches the to-do list screen and hands the helper an intent for the
        // settings screen.
        UiHelper.showServiceErrorStartActivityDialog(this, error, new Intent(this, QuickPaySettingsActivity.class));
    }

    @Override
    public final void showActivityDetails(LinearLayout mainLayout, QuickPayActivityDetailResponse response, boolean isOldActivity) {
        DetailView view = new DetailView(this, null);
        mainLayout.addView(view);
        // The old-activity flag is passed through from the caller, whereas
        // QuickPayViewDetailActivity always passes false.
        new QuickPayDetailView(view, response, isOldActivity);
    }
}
