/*
 * Shows the result of declining a received QuickPay request or payment by titling the screen from
 * the transaction type, adding the detail view, showing the formatted amount and playing the
 * decline animation.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.QuickPayLegacyDetailView;

@MoveMoneyFlow
public class QuickPayDeclineConfirmationActivity extends QuickPayConfirmationActivity
{
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        setContentLayout(R.layout.qp_decline_confirmation_page);
        // The launching intent must carry a QuickPayDeclineTransaction under
        // quick_pay_transaction.
        QuickPayDeclineTransaction declinetransaction = (QuickPayDeclineTransaction) getIntent().getSerializableExtra("quick_pay_transaction");
        // RequestReceived gets the request-declined title and MoneyReceived the send-declined
        // title; any other type keeps the default title.
        if (QuickPayActivityType.RequestReceived.isSameType(declinetransaction.getType()))
        {
            setTitle(R.string.qp_requestDeclined);
        }
        else if (QuickPayActivityType.MoneyReceived.isSameType(declinetransaction.getType()))
        {
            setTitle(R.string.qp_sendDeclined);
        }

        QuickPayLegacyDetailView quickpaydetailview = new QuickPayLegacyDetailView(getBaseContext(), declinetransaction, true, (ChaseApplication) getApplication());
        ((ViewGroup) findViewById(R.id.details)).addView(quickpaydetailview);
        findViewById(R.id.shareGroup).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.amountTxt)).setText((new Dollar(declinetransaction.getAmount())).formatted());
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.decline);
        findViewById(R.id.declineLayout).startAnimation(animation);
        // No activity type is set here, so the activity button opens the list without a
        // quick_pay_activity_type extra.
        openQuickPayActivityList();
        resetTimeout();
    }
}
