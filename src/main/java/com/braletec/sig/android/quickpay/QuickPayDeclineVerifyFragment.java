/*
 * Asks the user to confirm declining a transaction taken from the activity's
 * "quick_pay_transaction" extra and to type an optional reason. Confirm starts the
 * SubmitDeclineVerify task, which sends the decline through the transaction service and, on
 * success, opens the host's confirmation activity with both the response and the transaction.
 * Cancel just finishes the activity.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.quickpay.view.QuickPayLegacyDetailView;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;

/**
 * Lets a user ensure that they want to decline a transaction. A user may comment about why they are
 * declining the transaction.
 */
public class QuickPayDeclineVerifyFragment extends JPFragment {

	private View rootView;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qp_decline_verify, container, false);

		// The transaction comes from the activity's intent extras, not the fragment arguments, so
		// the host must start with that extra set.
		QuickPayDeclineTransaction transaction = (QuickPayDeclineTransaction) this.getActivity()
				.getIntent().getExtras().getSerializable("quick_pay_transaction");

		// The title changes only for the request-received and money-received types.
		if (QuickPayActivityType.RequestReceived.isSameType(transaction.getType())) {
			this.getActivity().setTitle(R.string.qp_decline_request_title);
		}
		else if (QuickPayActivityType.MoneyReceived.isSameType(transaction.getType())) {
			this.getActivity().setTitle(R.string.qp_decline_money_title);
		}

		QuickPayLegacyDetailView detailLisView =
				new QuickPayLegacyDetailView(this.getActivity(),
						transaction, false, BaseApplication.getInstance());

		((LinearLayout) rootView.findViewById(R.id.qp_detail_main)).addView(detailLisView);

		// The request runs as a task class, not inline; the task later reaches the screen through
		// its fragment field.
		rootView.findViewById(R.id.todo_decline_verify_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				executeTask(SubmitDeclineVerify.class);
			}
		});

		rootView.findViewById(R.id.todo_decline_cancel_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});

		return rootView;
	}

	/**
	 * Reads the transaction and the typed reason from the fragment's activity both before the
	 * request and when delivering the result, so it relies on that activity still showing the
	 * reason field.
	 */
	public static class SubmitDeclineVerify extends QuickPayTodoReferenceUpdatingFragmentTask {

		@Override
		protected final JPResponse performRequest(Object[] params) {
			QuickPayDeclineTransaction declineTransaction = (QuickPayDeclineTransaction) this.fragment.getActivity().getIntent().getExtras()
					.getSerializable("quick_pay_transaction");
			// The reason is copied from the EditText onto the transaction just before sending; an
			// empty field sends an empty string.
			declineTransaction.setDeclineReason(((EditText) this.fragment.getActivity()
					.findViewById(R.id.qp_decline_reason_edittext)).getText().toString());

			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication sessionApplication = BaseApplication.getInstance();
			// Creates the transaction service on first use and stores it in the registry, so later
			// requests reuse the same instance.
			if (registry.quickPayTransactionService == null) {
				registry.quickPayTransactionService = new QuickPayTransactionService(application, sessionApplication);
			}
			return registry.quickPayTransactionService.declineMoney(declineTransaction);
		}

		@Override
		protected final void deliverResult(Object response) {
			QuickPayDeclineResponse declineResponse = (QuickPayDeclineResponse) response;
			// Errors in the response are shown as a list dialog and the user stays on this screen.
			if (declineResponse.hasErrors()) {
				UiHelper.showErrorListDialog(this.fragment.getActivity(), declineResponse.getErrorMessages());
			} else {
				Intent confirmationIntent = new Intent(this.fragment.getActivity(),
						((IQuickPayDeclineVerifyContractor) this.fragment.getActivity()).getDeclineTargetClass());
				confirmationIntent.putExtra("decline_details", declineResponse);
				// The transaction and reason are read again here so the confirmation receives the
				// transaction with the reason the user typed.
				QuickPayDeclineTransaction declineTransaction = (QuickPayDeclineTransaction) this.fragment.getActivity().getIntent().getExtras()
						.getSerializable("quick_pay_transaction");
				declineTransaction.setDeclineReason(((EditText) this.fragment.getActivity().findViewById(R.id.qp_decline_reason_edittext)).getText().toString());
				confirmationIntent.putExtra("quick_pay_transaction", declineTransaction);
				this.fragment.getActivity().startActivity(confirmationIntent);
			}
		}
	}
}
