/*
 * Shows the confirmation after a pending Quick Pay transaction is cancelled, using the transaction
 * passed in the "sendTransaction" extra. onAuthenticatedCreate fills in the transaction details,
 * the formatted amount and an animated check mark. onKeyDown sends the back key to the landing
 * activity when the base handler has not handled it.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.navigation.Navigator;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.QuickPayLegacyDetailView;

public class QuickPayPendingTransactionsCancelConfirmationActivity extends QuickPayConfirmationActivity
{
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.qp_confirm);
        setTitle(R.string.confirmation);
        Bundle extras = getIntent().getExtras();
        QuickPayPendingTransaction transaction = (QuickPayPendingTransaction)extras.getSerializable("sendTransaction");
        QuickPayLegacyDetailView transactionView;
        // A repeating transaction with all occurrences cancelled also passes the
        // "sendNotificationOnText" extra to the detail view.
        if ((transaction.isRepeating()) && (transaction.isAllCancelled()))
            transactionView = new QuickPayLegacyDetailView(getBaseContext(), transaction, (ChaseApplication)getApplication(), (String)extras.getSerializable("sendNotificationOnText"));
        else
            transactionView = new QuickPayLegacyDetailView(getBaseContext(), transaction, (ChaseApplication)getApplication());
        ((ViewGroup)findViewById(R.id.qp_detail_main)).addView(transactionView);
        // 0 is View.VISIBLE; the content area is shown only once the detail view has been added.
        findViewById(R.id.content).setVisibility(0);
        ((TextView)findViewById(R.id.txt_confirmation_amount)).setText(new Dollar(transaction.getAmount()).formatted());
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.confirmation);
        findViewById(R.id.img_confirmation_check).startAnimation(animation);
        openQuickPayActivityList();
        resetTimeout();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        if (!handleKeyDown(keyCode))
        {
            // 4 is KeyEvent.KEYCODE_BACK; back goes to the flavor's landing activity, and any
            // other key the base handler did not take is passed to super.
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
