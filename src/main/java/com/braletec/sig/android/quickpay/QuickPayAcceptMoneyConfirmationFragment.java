/*
 * Shows the confirmation screen after money is accepted. It inflates the layout, reads the
 * transaction and an optional activity item from the fragment arguments, shows the formatted
 * amount, animates the check mark and appends a legacy detail view. The host activity is reached
 * only through IQuickPayConfirmationContract: the done button asks it to finish with an empty
 * result intent, and a funds-availability message, when one exists, is passed to it. The session's
 * last activity time is zeroed before the view is returned.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.quickpay.view.QuickPayLegacyDetailView;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.Dollar;

public class QuickPayAcceptMoneyConfirmationFragment extends JPFragment {

    private View rootView;
    private QuickPayAcceptMoneyTransaction transaction;
    private QuickPayTransactionActivityItem activityItem;

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment framework attaches the returned view to the
        // container itself.
        this.rootView = layoutInflater.inflate(R.layout.qp_confirm, container, false);

        // retrieve the arguments
        transaction = (QuickPayAcceptMoneyTransaction)getArguments().getSerializable("quick_pay_transaction");
        // activityItem may be absent and is null-checked further down; transaction must be present
        // because its amount is formatted a few lines below.
        activityItem = (QuickPayTransactionActivityItem)getArguments().getSerializable("quick_pay_details");

        getActivity().setTitle(R.string.confirmation);
        this.rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);
        ((TextView)this.rootView.findViewById(R.id.txt_confirmation_amount)).setText(new Dollar(transaction.getAmountValue()).formatted());

        Animation animation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.confirmation);
        this.rootView.findViewById(R.id.img_confirmation_check).startAnimation(animation);

        // The legacy detail view renders the accepted transaction and is appended to the detail
        // container in the layout.
        QuickPayLegacyDetailView detailView = new QuickPayLegacyDetailView(getActivity(), transaction, BaseApplication.getInstance());
        ((ViewGroup)this.rootView.findViewById(R.id.qp_detail_main)).addView(detailView);

        // The listener holds the fragment so it looks up the activity at click time rather than at
        // view creation.
        final QuickPayAcceptMoneyConfirmationFragment fragment = this;
        this.rootView.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the host does not implement the confirmation contract, tapping done does
                // nothing.
                if (fragment.getActivity() instanceof IQuickPayConfirmationContract) {
                    IQuickPayConfirmationContract confirmationActivity = (IQuickPayConfirmationContract) fragment.getActivity();
                    // The result intent carries no extras, so the host only learns that the user
                    // is done.
                    Intent result = new Intent();
                    confirmationActivity.finishWithResult(result);
                }
            }
        });

        // Funds availability is shown only when both the activity item and its message exist, and
        // only the message value is passed on, not its label.
        if (activityItem != null) {
            LabeledValue labeledValue = activityItem.getFundsAvailabilityMessage();
            if (labeledValue != null && getActivity() instanceof IQuickPayConfirmationContract) {
                IQuickPayConfirmationContract callback = (IQuickPayConfirmationContract)getActivity();
                callback.showFundsAvailability(labeledValue.getValue());
            }
        }

        // reset the session's inactivity timer
        BaseApplication.getInstance().getSession().lastActivityTime = 0L;

        return this.rootView;
    }

}
