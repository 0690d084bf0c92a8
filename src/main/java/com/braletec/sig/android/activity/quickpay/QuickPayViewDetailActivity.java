/*
 * Shows a QuickPay payment detail fragment and acts on what the fragment reports back. An editable
 * payment opens QuickPaySendMoneyActivity in editing mode, either directly or after a dialog when
 * the payment's recurrence series can be updated. A pending payment cancel marks the transaction
 * as cancelled and opens the cancel confirmation activity. A legacy layout is filled in place with
 * a DetailView. As a customer transaction callback handler, a cancelled transaction sends the user
 * back to AccountsActivity.
 */
package com.braletec.sig.android.activity.quickpay;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.braletec.sig.android.CustomerTransactionManager;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AccountsActivity;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayContact;
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.IQuickPayViewDetailContract;
import com.braletec.sig.android.quickpay.QuickPayViewDetailFragment;
import com.braletec.sig.android.quickpay.util.QuickPayDialogUtil;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.QuickPayDetailView;
import com.braletec.sig.android.view.detail.DetailView;

@ScreenDetail(values = "quickpay/payment/detail")
public class QuickPayViewDetailActivity extends AuthenticatedNavDrawerActivity
        implements CustomerTransactionManager.CustomerTransactionCallbackHandler, IQuickPayViewDetailContract
{

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.base_fragment);
        // On recreation the fragment manager restores the detail fragment, so adding here only on
        // first creation avoids a duplicate.
        if (savedInstanceState == null)
        {
            QuickPayViewDetailFragment detailsFragment = new QuickPayViewDetailFragment();

            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(R.id.container, detailsFragment);
            transaction.commit();
        }
    }

    @Override
    public final void onTransactionCancelled()
    {
        Intent intent = new Intent(this, AccountsActivity.class);
        // CLEAR_TOP finishes any activities above an existing AccountsActivity in the task, so the
        // user lands back on it instead of on a new copy stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public final void showActivityDetail(QuickPayActivityDetailResponse response)
    {
        // A recurrence whose series is updatable shows the dialog tagged
        // "EditRepeatingPaymentDialog" and starts nothing here; any other payment goes straight to
        // editing as a single payment.
        if (response.getRecurrence() != null && response.getRecurrence().isSeriesUpdatable())
        {
            ChaseDialogFragment.show(QuickPayDialogUtil.editRepeatingBillPayDialog("EditRepeatingPaymentDialog"), this);
        }
        else
        {
            showDetailForLabel("qp_edit_one_payment", response);
        }
    }

    @Override
    public final void showDetailForLabel(String EditLabel, QuickPayActivityDetailResponse response)
    {
        Intent intent = new Intent(this, QuickPaySendMoneyActivity.class);
        intent.putExtra("is_editing", true);

        intent.putExtra("transaction_id", response.getId());
        // Without a recurrence the extra is the string "0", so the key is always present for the
        // edit screen.
        intent.putExtra("recurrence_id", (response.getRecurrence() != null) ? response.getRecurrence().getId() : "0");

        // The payee must have at least one contact and the first must be a QuickPayContact, or the
        // get or the cast throws; only that first contact's value is sent.
        intent.putExtra("preferred_notification_value",
                ((QuickPayContact) response.getToPayee().getContacts().get(0)).getValue());

        // The match ignores case, so "QP_EDIT_ONE_PAYMENT" also sets the flag; a blank or
        // different label leaves the extra unset.
        if (StringUtil.isNotBlank(EditLabel) && EditLabel.equalsIgnoreCase("qp_edit_one_payment"))
        {
            intent.putExtra("qp_edit_one_payment", true);
        }

        // On tablets the edit screen gets drawer state listing the add and edit payment entry
        // paths.
        if (!CoreUtil.isPhoneScreen())
        {
            TabletDrawerState drawerState = createDrawerState("quick_pay",
                    "[quickpay/payment/add/enter, quickpay/payment/edit/enter]");
            intent.putExtra(drawerStateIntentKey, drawerState);
        }
        startActivity(intent);
    }

    @Override
    public final void showDetailLegacy(LinearLayout mainLayout,
                                       QuickPayActivityDetailResponse response)
    {
        // The DetailView is appended to the caller's layout, and the QuickPayDetailView is built
        // on it with false for the old-activity flag and is not kept.
        DetailView view = new DetailView(this, null);
        mainLayout.addView(view);
        new QuickPayDetailView(
                view, response, false);
    }

    @Override
    public final void showPendingTransaction(QuickPayPendingTransaction sendTransaction,
                                             boolean displaySinglePaymentText, String notificationText)
    {
        Intent intentCancelPending = new Intent(this,
                QuickPayPendingTransactionsCancelConfirmationActivity.class);
        
        // The passed transaction itself is changed before it is sent: single cancels get the
        // payment-cancelled status and lose the repeating flag, and series cancels get the
        // series-cancelled status and the all-cancelled flag.
        if (displaySinglePaymentText)
        {			
            sendTransaction
                    .setStatus(getString(com.braletec.sig.android.quickpay.R.string.qp_payment_canceled));
            sendTransaction.setRepeating(false);
        }
        else
        {			
            sendTransaction
                    .setStatus(getString(com.braletec.sig.android.quickpay.R.string.qp_series_canceled));
            sendTransaction.setAllCancelled(true);
        }
        sendTransaction.setDisplayConfirmation(true);
        intentCancelPending.putExtra("sendTransaction",
                sendTransaction);
        // The notification text is added only for a series cancel on a transaction that was
        // already repeating. A single cancel has just set repeating to false, so it never gets the
        // text.
        if (sendTransaction.isRepeating() && sendTransaction.isAllCancelled())
        {
            intentCancelPending.putExtra("sendNotificationOnText", notificationText);
        }
        startActivity(intentCancelPending);
    }
}
