/*
 * Shows the confirmation after a pending QuickPay transaction is cancelled. It reads the
 * transaction from the "sendTransaction" argument, adds a detail view built from it, shows the
 * formatted amount and plays the check-mark animation. Done hands an empty result intent to a host
 * that implements IQuickPayConfirmationContract.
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
import com.braletec.sig.android.domain.quickpay.QuickPayPendingTransaction;
import com.braletec.sig.android.quickpay.view.QuickPayLegacyDetailView;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.Dollar;

public class QuickPayPendingTransactionsCancelConfirmationFragment extends JPFragment {

    private View rootView;

    private QuickPayPendingTransaction transaction;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.qp_confirm, container, false);
        transaction = (QuickPayPendingTransaction)getArguments().get("sendTransaction");

        getActivity().setTitle(R.string.confirmation);

        QuickPayLegacyDetailView detailView;
        // Only a repeating transaction with all occurrences cancelled reads the
        // "sendNotificationOnText" argument and passes it to the detail view; every other case
        // uses the three-argument constructor.
        if (transaction.isRepeating() && transaction.isAllCancelled()) {
            String notificationText = (String)getArguments().getSerializable("sendNotificationOnText");
            detailView =  new QuickPayLegacyDetailView(
                            getActivity(), transaction, BaseApplication.getInstance(), notificationText
            );
        } else {
            detailView =  new QuickPayLegacyDetailView(
                              getActivity(), transaction, BaseApplication.getInstance()
            );
        }
        ViewGroup detailFrame = (ViewGroup)rootView.findViewById(R.id.qp_detail_main);
        detailFrame.addView(detailView);
        // The content container is made visible once the detail view has been added.
        rootView.findViewById(R.id.content).setVisibility(View.VISIBLE);

        ((TextView)rootView.findViewById(R.id.txt_confirmation_amount)).setText(new Dollar(transaction.getAmount()).formatted());

        Animation animation = AnimationUtils.loadAnimation(BaseApplication.getInstance(), R.anim.confirmation);
        rootView.findViewById(R.id.img_confirmation_check).startAnimation(animation);

        rootView.findViewById(R.id.done_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a host that doesn't implement the contract, Done does nothing.
                if (getActivity() instanceof IQuickPayConfirmationContract) {
                    Intent intent = new Intent();
                    ((IQuickPayConfirmationContract)getActivity()).finishWithResult(intent);
                }
            }
        });

        // Each time this view is created, the shared session's lastActivityTime is set to zero.
        BaseApplication.getInstance().getSession().lastActivityTime = 0L;

        return rootView;
    }

}
