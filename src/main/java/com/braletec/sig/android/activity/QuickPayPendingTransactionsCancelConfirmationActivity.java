package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.QuickPayLegacyDetailView;

/**
 * Confirmation screen for cancelling a pending Quick Pay transaction.
 */
public class QuickPayPendingTransactionsCancelConfirmationActivity extends QuickPayConfirmationActivity
{
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(2130968821);
        setTitle(2131232296);
        Bundle extras = getIntent().getExtras();
        // The intent must carry a "sendTransaction" extra; a null transaction fails at
        // isRepeating.
        QuickPayPendingTransaction transaction = (QuickPayPendingTransaction)extras.getSerializable("sendTransaction");
        QuickPayLegacyDetailView transactionView;
        // Only a repeating transaction with every occurrence cancelled passes the
        // "sendNotificationOnText" extra to the detail view.
        if ((transaction.isRepeating()) && (transaction.isAllCancelled()))
            transactionView = new QuickPayLegacyDetailView(getBaseContext(), transaction, (ChaseApplication)getApplication(), (String)extras.getSerializable("sendNotificationOnText"));
        else
            transactionView = new QuickPayLegacyDetailView(getBaseContext(), transaction, (ChaseApplication)getApplication());
        ((ViewGroup)findViewById(2131690660)).addView(transactionView);
        // 0 is View.VISIBLE.
        findViewById(2131690661).setVisibility(0);
        ((TextView)findViewById(2131690662)).setText(new Dollar(transaction.getAmount()).formatted());
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 2131034120);
        findViewById(2131690663).startAnimation(animation);
        openQuickPayActivityList();
        resetTimeout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        // Keys consumed by handleKeyDown report handled and skip the handling below.
        if (!handleKeyDown(keyCode))
        {
            // 4 is KeyEvent.KEYCODE_BACK. Back goes to the home target instead of returning to the
            // previous activity. Other keys get the default handling.
            if (keyCode == 4)
            {
                new AppFlavor();
                Navigator.navigateBack(keyCode, this, AppFlavor.getLandingActivityClass());
            }
            else
            {
                handled = super.onKeyDown(keyCode, event);
            }
        }
        return handled;
    }
}
