/*
 * Builds the result screen for a declined transaction from the "quick_pay_transaction" argument: a
 * title chosen by the transaction type, a detail view of the transaction and a Done button that
 * hands an empty result intent to the host activity. The session's lastActivityTime is set to zero
 * when the view is built.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.quickpay.view.QuickPayLegacyDetailView;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.util.StringUtil;

/**
 * Displays the results of a successful decline transaction
 */
public class QuickPayDeclineConfirmationFragment extends JPFragment {

	private View rootView;
	private QuickPayDeclineTransaction declineTransaction;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qp_decline_confirm, container,
				false);

		declineTransaction = (QuickPayDeclineTransaction) getArguments()
				.getSerializable("quick_pay_transaction");
		// Only request-received and money-received transactions change the title; any other type
		// keeps the activity's current title.
		if (QuickPayActivityType.RequestReceived.isSameType(declineTransaction
				.getType())) {
			getActivity().setTitle(R.string.qp_decline_confirmation_title);
		} else if (QuickPayActivityType.MoneyReceived
				.isSameType(declineTransaction.getType())) {
			getActivity().setTitle(R.string.qp_decline_money_confirmation_title);
		}

		// Passes true here, where the verify screen passes false for the same argument.
		QuickPayLegacyDetailView detailLisView = new QuickPayLegacyDetailView(getActivity(),
				declineTransaction, true, BaseApplication.getInstance());

		((ViewGroup) rootView.findViewById(R.id.qp_detail_top))
				.addView(detailLisView);

		TextView declineReasonTextView = (TextView) rootView
				.findViewById(R.id.decline_memo_title);
		// When a decline reason is present the memo title is made INVISIBLE, which keeps its space
		// in the layout; when it is empty the title shows the no-reason label instead.
		if (StringUtil.isNotEmpty(declineTransaction.getDeclineReason())) {
			declineReasonTextView.setVisibility(View.INVISIBLE);
		} else {
			declineReasonTextView.setText(R.string.qp_no_decline_reason_label);
		}

		rootView.findViewById(R.id.done_button).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The result intent carries no extras; the host must implement the
						// confirmation contract or the tap does nothing.
						if (getActivity() instanceof IQuickPayConfirmationContract) {
							Intent doneIntent = new Intent();
							((IQuickPayConfirmationContract) getActivity())
									.finishWithResult(doneIntent);
						}
					}
				});
		BaseApplication.getInstance().getSession().lastActivityTime = 0L;

		return rootView;
	}
}
