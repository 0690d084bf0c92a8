/*
 * Builds the to-do detail screen from its arguments and hands every follow-up to the host
 * activity, which must implement IQuickPayTodoViewDetailsContract. The detail rows and any
 * funds-availability message are drawn by the host. Decline, and send for a received request, pass
 * a copy of the activity's intent with the built transaction to the host. Accepting a payment runs
 * AcceptMoneyTask, which reads the transaction kept on the fragment, updates it from the answer
 * and passes it on to the host.
 */
package com.braletec.sig.android.quickpay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoItem;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

/**
 * Details of one to-do item opened from the to-do list, with the list's actions for it: decline,
 * and accept the money (payment received) or send it (request received). The detail response and
 * the to-do item come in the arguments; the follow-up screens get the screen's intent extras.
 */
public class QuickPayViewTodoListDetailFragment extends JPFragment {

	/**
	 * Set in onCreateView and read later by the click listeners, so it must stay set while the
	 * view exists.
	 */
	private QuickPayActivityDetailResponse detail;
	/**
	 * Assigned just before AcceptMoneyTask runs; deliverResult reads it back through the fragment
	 * and marks it submitted.
	 */
	private QuickPayAcceptMoneyTransaction acceptTransaction;

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.qp_todo_detail, container, false);
		// The arguments must hold this entry: a missing bundle or detail fails with a
		// NullPointerException on the next lines.
		detail = (QuickPayActivityDetailResponse) getArguments().getSerializable("quick_pay_transaction");
		// May be null; the action check then skips the allowed test and goes straight to send or
		// accept.
		final QuickPayTodoItem todoItem = (QuickPayTodoItem) getArguments().getSerializable("quick_pay_todo_item");
		// Any activity type other than RequestReceived is handled as money received, with the
		// accept button and the accept task.
		final boolean isRequest = QuickPayActivityType.RequestReceived == detail.getActivityType();
		getActivity().setTitle(isRequest ? R.string.quick_pay_request_received_detail_title : R.string.quick_pay_money_received_detail_title);
		// As on the activity detail, the amount shows above the rows, which leave it out.
		((TextView) rootView.findViewById(R.id.qp_amount_value)).setText(new Dollar(detail.getAmount().getValue()).formatted());

		// A host activity that does not implement the contract fails here with a
		// ClassCastException.
		final IQuickPayTodoViewDetailsContract host = (IQuickPayTodoViewDetailsContract) getActivity();
		// Bundle.getBoolean yields false when the flag is absent.
		host.showActivityDetails((LinearLayout) rootView.findViewById(R.id.detailed_table), detail, getArguments().getBoolean("ACTIVITY_DETAIL_OLD"));
		if (StringUtil.isNotBlank(detail.getFundsAvailabilityMsg())) {
			host.showDetailsMessage(getString(R.string.qp_msg_funds_available_msg_label), detail.getFundsAvailabilityMsg());
		}

		rootView.findViewById(R.id.todo_decline_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Copying the activity's intent carries its extras forward; the put below replaces
				// any earlier transaction extra.
				Intent intent = new Intent(getActivity().getIntent());
				intent.putExtra("quick_pay_transaction", QuickPayToDoListFragment.toDeclineTransaction(detail));
				host.openDetailReview(intent);
			}
		});

		Button actionButton = (Button) rootView.findViewById(R.id.todo_decline_verify_button);
		// The same button sends money for a request and accepts it for a received payment.
		actionButton.setText(isRequest ? R.string.send_money_button : R.string.button_accept);
		actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As on the list, an item whose action is not allowed only shows the account message.
				if (todoItem != null && !todoItem.getTodoItemActionLabel().isAllowed()) {
					UiHelper.showSimpleDialog(getActivity(), BaseApplication.getInstance().getSession().quickPayTodoReference.getAccountMessage());
				} else if (isRequest) {
					Intent intent = new Intent(getActivity().getIntent());
					intent.putExtra("quick_pay_transaction", QuickPayToDoListFragment.toSendTransaction(detail, true));
					host.openDetailAction(intent);
				} else {
					// Stored on the fragment before the task starts, so deliverResult can update
					// this same object.
					acceptTransaction = QuickPayToDoListFragment.toAcceptTransaction(detail);
					executeTask(AcceptMoneyTask.class, acceptTransaction);
				}
			}
		});
		return rootView;
	}

	/**
	 * Static nested class, so it keeps no hidden reference to the fragment and reaches it through
	 * the task's fragment field.
	 */
	public static class AcceptMoneyTask extends QuickPayTodoReferenceUpdatingFragmentTask<QuickPayViewTodoListDetailFragment, QuickPayAcceptMoneyTransaction, Integer, QuickPayAcceptMoneyResponse> {

		@Override
		protected final QuickPayAcceptMoneyResponse performRequest(QuickPayAcceptMoneyTransaction... transactions) {
			// The service is created once in the shared registry on first use; later tasks reuse
			// that instance.
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			if (registry.quickPayTransactionService == null) {
				registry.quickPayTransactionService = new QuickPayTransactionService(BaseApplication.getInstance(), BaseApplication.getInstance());
			}
			// Only the first transaction passed to executeTask is sent.
			return registry.quickPayTransactionService.acceptMoney(transactions[0]);
		}

		@Override
		protected final void deliverResult(QuickPayAcceptMoneyResponse response) {
			IQuickPayTodoViewDetailsContract host = (IQuickPayTodoViewDetailsContract) fragment.getActivity();
			if (response.hasErrors()) {
				// Only the first error decides between the screen and the error list dialog.
				IServiceError serviceError = response.getErrorMessages().get(0);
				// This code is shown by the screen (it leads to the settings), as on the list.
				if (serviceError.getCode().equalsIgnoreCase("52214")) {
					host.showDetailsError(serviceError);
				} else {
					UiHelper.showErrorListDialog(fragment.getActivity(), response.getErrorMessages());
				}
				// On error the stored transaction is left unchanged and no detail intent is sent.
				return;
			}
			QuickPayAcceptMoneyTransaction transaction = fragment.acceptTransaction;
			transaction.setIsSubmitted(true);
			// Status and accepted-on time come from the answer's transaction details.
			transaction.setStatus(response.getTransactionDetails().getStatus().getValue());
			transaction.setAcceptedOn(response.getTransactionDetails().getAcceptedOn().getValue());
			// A fresh intent, unlike the click paths, so only these two extras reach the host.
			Intent intent = new Intent();
			intent.putExtra("quick_pay_details", response.getTransactionDetails());
			intent.putExtra("quick_pay_transaction", transaction);
			host.handleDetailsIntent(intent);
		}
	}
}
