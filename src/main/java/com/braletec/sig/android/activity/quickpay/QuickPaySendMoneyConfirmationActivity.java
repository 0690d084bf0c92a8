/*
 * Hosts the send and request confirmation fragment and answers its callbacks through
 * IQuickPaySendMoneyConfirmationContract. The fragment is added only on a fresh start, with this
 * intent's extras as its arguments. After that it asks this activity to build the transaction
 * detail rows and to show status messages as simple dialogs.
 */
package com.braletec.sig.android.activity.quickpay;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.MoveMoneyFlow;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.quickpay.IQuickPaySendMoneyConfirmationContract;
import com.braletec.sig.android.quickpay.QuickPaySendMoneyConfirmationFragment;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.QuickPayDetailView;
import com.braletec.sig.android.view.detail.DetailView;

/**
 * Confirmation of a sent or requested payment; the extras from the send/request form go to the
 * fragment unchanged.
 */
@MoveMoneyFlow
public class QuickPaySendMoneyConfirmationActivity extends QuickPayConfirmationActivity implements IQuickPaySendMoneyConfirmationContract {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.qp_send_money_host);
        // On recreation the restored fragment is already in the container, so none is added.
        if (savedInstanceState != null) return;

        Fragment confirmationFragment = new QuickPaySendMoneyConfirmationFragment();
        confirmationFragment.setArguments(getIntent().getExtras());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, confirmationFragment);
        transaction.commit();
    }

    @Override
    public final void showTransactionDetails(LinearLayout container, QuickPayTransaction transaction, boolean editOnePayment) {
        // Each call appends a new DetailView to the container. A QuickPayDetailView is then built
        // over that view and the transaction, with this activity as its contract.
        DetailView view = new DetailView(this, null);
        container.addView(view);
        new QuickPayDetailView(this, view, transaction, editOnePayment, this);
    }

    @Override
    public final void showStatusMessage(String message) {
        // The message is shown in a plain dialog, and the screen stays open.
        UiHelper.showSimpleDialog(this, message);
    }

    /** The recipient row's action shows the settlement message it carries. */
    public final void handleContactAction(String message) {
        showStatusMessage(message);
    }
}
