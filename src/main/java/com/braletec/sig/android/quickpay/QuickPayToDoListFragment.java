package com.braletec.sig.android.quickpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.android.mobilecorelib.util.BaseApplication;
import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.PageInfo;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayAcceptMoneyTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityDetailResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayActivityType;
import com.braletec.sig.android.domain.quickpay.QuickPayDeclineTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayRecipient;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoItem;
import com.braletec.sig.android.domain.quickpay.QuickPayTodoListResponse;
import com.braletec.sig.android.domain.quickpay.QuickPayTransaction;
import com.braletec.sig.android.domain.quickpay.QuickPayTransactionActivityItem;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.quickpay.QuickPayTransactionService;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.fragment.PleaseWaitFragmentTask;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class QuickPayToDoListFragment extends JPFragment {
	private RecyclerView todoItemListView;
	private QuickPayTodoListResponse todoListResponse;
	private View rootView;
	private ArrayList<QuickPayTodoItem> todoItems;

	@Override
	public final View onCreateView (LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.qp_todo_list, container, false);
		getActivity().setTitle(R.string.qp_options_to_do_list_label);

		todoItemListView = (RecyclerView) rootView.findViewById(R.id.todo_item_list);

		LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getActivity());
		todoItemListView.setLayoutManager(itemLayoutManager);

		if (todoListResponse != null) {
			showTodoList(todoListResponse, false);
		} else {
			final Integer[] params = {1};
			executeTask(LoadQuickPayTodoListTask.class, params);
		}

		return rootView;
	}

	private String buildTitle() {
		PageInfo pageInfo = todoListResponse.getPageInfo();
		int itemCount = pageInfo.hasMore() ? pageInfo.getTotalItems() : pageInfo.getEnd();
		return String.format(getString(R.string.qp_options_to_do_list_label) + " (%d)", itemCount);
	}

	public final void showTodoList(QuickPayTodoListResponse response, boolean isLoadingMore) {
		todoListResponse = response;

		PageInfo pageInfo = response.getPageInfo();
		if (pageInfo != null && pageInfo.getTotalItems() > 0) {
			// Show the item count in the title.
			getActivity().setTitle(buildTitle());
		}

		//Show empty state if there are no to-do items.
		if (pageInfo != null && pageInfo.getTotalItems() > 0) {
			List<QuickPayTodoItem> newTodoItems = response.getTodoItems();

			if (todoItems == null) {
				todoItems = new ArrayList<>();
			}
			if (isLoadingMore) {
				todoItems.addAll(newTodoItems);
			}

			todoItemListView.setVisibility(View.VISIBLE);
			TodoListAdapter todoListAdapter = new TodoListAdapter(this, response, todoItems);
			todoItemListView.setAdapter(todoListAdapter);
			int positionStart = todoItems.size() - response.getTotalItems();
			todoItemListView.getLayoutManager().scrollToPosition(positionStart);
		} else {
			showEmptyState(todoListResponse);
		}
	}

	private void showEmptyState(QuickPayTodoListResponse todoListResponse) {
		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.quickpay_no_todo);
		LayoutInflater.from(getActivity()).inflate(R.layout.qp_no_todo, layout);
		layout.setVisibility(View.VISIBLE);

		boolean canRequestMoney = todoListResponse.canRequestMoney();
		boolean canSendMoney = todoListResponse.canSendMoney();

		if (canRequestMoney && canSendMoney) {
			View verticalDivider = rootView.findViewById(R.id.divider_vertical);
			verticalDivider.setVisibility(View.VISIBLE);
		}

		if (canRequestMoney) {
			Button requestMoney = (Button) rootView.findViewById(R.id.todo_request_money_button);
			requestMoney.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("isRequestForMoney", true);
					((IQuickPayToDoListContract) getActivity()).openDeclineVerify(intent);
					getActivity().finish();
				}
			});
			requestMoney.setVisibility(View.VISIBLE);
		}

		if (canSendMoney) {

			Button sendMoney = (Button) rootView.findViewById(R.id.todo_send_money_button);
			sendMoney.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((IQuickPayToDoListContract) getActivity()).openDeclineVerify(new Intent());
					getActivity().finish();
				}
			});
			sendMoney.setVisibility(View.VISIBLE);
		}

	}

	/** The decline, accept and send transactions for a to-do item, built from its detail (also used by the detail screen). */
	static QuickPayDeclineTransaction toDeclineTransaction(QuickPayActivityDetailResponse response) {
		QuickPayDeclineTransaction transaction = new QuickPayDeclineTransaction();
		transaction.setTransactionId("" + response.getId());
		transaction.setToken("" + response.getToken());
		transaction.setType(response.getActivityType().toString());
		transaction.setRecipient(response.getFromPayee());
		transaction.setAmount(response.getAmount().getValue());
		transaction.setSentOn(response.getSendOnDate());
		transaction.setExpiredDate(response.getExpiredDate());
		transaction.setMessage(response.getMemo());
		transaction.setInvoiceId("");
		transaction.setInvoiceRequest(false);
		if (response.getInvoiceNumber() != null) {
			transaction.setInvoiceId("" + response.getInvoiceNumber());
			transaction.setInvoiceRequest(true);
		}
		transaction.setDeclineReason(response.getDeclineReason());
		return transaction;
	}

	static QuickPayAcceptMoneyTransaction toAcceptTransaction(QuickPayActivityDetailResponse response) {
		QuickPayAcceptMoneyTransaction trxn = new QuickPayAcceptMoneyTransaction();
		QuickPayRecipient payee = response.getFromPayee();
		trxn.setRecipient(payee);
		trxn.setAccountName(response.getToAccount().getNicknameOrNameMask() != null ?
				response.getToAccount().getNicknameOrNameMask().toString() : "");
		trxn.setAmount(response.getAmount().getValue());
		trxn.setSentOn(response.getSendOnDate());
		trxn.setExpiredDate(response.getExpiredDate());
		trxn.setStatus(response.getStatus());
		trxn.setMessage(response.getMemo());
		trxn.setTransactionId("" + response.getId());
		trxn.setToken("" + response.getToken());
		trxn.setInvoiceId("");
		trxn.setInvoiceRequest(false);
		if (response.getInvoiceNumber() != null) {
			trxn.setInvoiceId("" + response.getInvoiceNumber());
			trxn.setInvoiceRequest(true);
		}
		trxn.setSenderCode("");
		return trxn;
	}

	static QuickPayTransaction toSendTransaction(QuickPayActivityDetailResponse response, boolean isResponseToARequest) {
		QuickPayTransaction quickPayTransaction = new QuickPayAcceptMoneyTransaction();

		QuickPayRecipient fromPayee = response.getFromPayee();
		if (fromPayee.getRecipientId() == null) {
			fromPayee.setRecipientId(fromPayee.getId());
		}
		quickPayTransaction.setRecipient(fromPayee);
		quickPayTransaction.setAmount(response.getAmount().getValue());
		quickPayTransaction.setSentOn(response.getSendOnDate());
		quickPayTransaction.setStatus(response.getStatus());
		quickPayTransaction.setTransactionId("" + response.getId());
		quickPayTransaction.setToken("" + response.getToken());
		quickPayTransaction.setInvoiceId("");
		quickPayTransaction.setInvoiceRequest(false);
		if (response.getInvoiceNumber() != null) {
			quickPayTransaction.setInvoiceId("" + response.getInvoiceNumber());
			quickPayTransaction.setInvoiceRequest(true);
		}
		quickPayTransaction.setResponseToARequest(isResponseToARequest);
		quickPayTransaction.setSenderCode("");
		return quickPayTransaction;
	}

	private enum TargetScreen {ACCEPT_CONFIRMATION, DECLINE_VERIFY, TODO_LIST_DETAIL, SEND_MONEY}

	public static class SubmitAcceptMoneyVerifyTask extends QuickPayTodoReferenceUpdatingFragmentTask<QuickPayToDoListFragment, QuickPayAcceptMoneyTransaction, Integer, QuickPayAcceptMoneyResponse> {
		private QuickPayAcceptMoneyTransaction acceptTransaction;

		@Override
		protected final void deliverResult(QuickPayAcceptMoneyResponse response) {
			if (response.hasErrors()) {
				final List<IServiceError> serviceErrors = response.getErrorMessages();
				IServiceError serviceError = serviceErrors.get(0);
				if (serviceError.getCode().equalsIgnoreCase("52214")) {
					if (fragment.getActivity() instanceof IQuickPayToDoListContract) {
						//For this error code, the activity shows the error instead of the default error message
						((IQuickPayToDoListContract) fragment.getActivity()).showToDoError(serviceError);
					}
				} else {
					UiHelper.showErrorListDialog(fragment.getActivity(), serviceErrors);
				}
				return;
			}
			Intent intent = new Intent();

			QuickPayTransaction transaction = acceptTransaction;
			transaction.setIsSubmitted(true);
			transaction.setStatus(response.getTransactionDetails().getStatus().getValue());
			transaction.setAcceptedOn(response.getTransactionDetails().getAcceptedOn().getValue());
			intent.putExtra("quick_pay_details", response.getTransactionDetails());
			intent.putExtra("quick_pay_transaction", transaction);

			if (fragment.getActivity() instanceof IQuickPayToDoListContract) {
				((IQuickPayToDoListContract) fragment.getActivity()).handleToDoResult(intent);
			}
		}

		@Override
		protected final QuickPayAcceptMoneyResponse performRequest(QuickPayAcceptMoneyTransaction[] quickPayAcceptMoneyTransactions) {
			acceptTransaction = quickPayAcceptMoneyTransactions[0];
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication application1 = BaseApplication.getInstance();
			if (registry.quickPayTransactionService == null) {
				registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
			}
			QuickPayAcceptMoneyResponse response = registry.quickPayTransactionService.acceptMoney(acceptTransaction);
			if (response == null || response.hasErrors()) {
				return response;
			}
			((IQuickPayToDoListContract) fragment.getActivity()).onAcceptMoneyVerified();
			return response;
		}
	}

	public static class LoadQuickPayActivityDetail extends PleaseWaitFragmentTask<QuickPayToDoListFragment,
			Serializable, Integer, QuickPayActivityDetailResponse> {
		private TargetScreen targetScreen;
		private QuickPayTransaction transaction;
		private QuickPayTodoItem todoItem;

		@Override
		protected final QuickPayActivityDetailResponse runInBackground(Serializable... params) {
			transaction = (QuickPayTransaction) params[0];
			todoItem = (QuickPayTodoItem) params[1];
			targetScreen = (TargetScreen) params[2];
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication application1 = BaseApplication.getInstance();
			if (registry.quickPayTransactionService == null) {
				registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
			}
			return (QuickPayActivityDetailResponse) registry.quickPayTransactionService.getActivityDetail(
				todoItem.getId(),
				QuickPayActivityType.valueOf(todoItem.getTypeString()),
				todoItem.getIsInvoiceRequest());
		}

		@Override
		protected final void deliverResult(QuickPayActivityDetailResponse response) {
			QuickPayToDoListFragment quickPayToDoListFragment = fragment;
			final Activity activity = quickPayToDoListFragment.getActivity();
			if (response.hasErrors()) {
				UiHelper.showErrorListDialog(activity, response.getErrorMessages());
				return;
			}

			Intent intent;

			switch (targetScreen) {
				case DECLINE_VERIFY:
					intent = buildDetailIntent(response);
					QuickPayDeclineTransaction transaction = toDeclineTransaction(response);

					intent.putExtra("quick_pay_transaction", transaction);
					if (activity instanceof IQuickPayToDoListContract) {
						((IQuickPayToDoListContract) activity).openTodoRequest(intent);
					}
					break;
				case ACCEPT_CONFIRMATION:
					QuickPayAcceptMoneyTransaction trxn = toAcceptTransaction(response);
					final QuickPayAcceptMoneyTransaction[] params = {trxn};
					final Class<?> taskClass = SubmitAcceptMoneyVerifyTask.class;
					final QuickPayToDoListFragment listFragment = quickPayToDoListFragment;
					// This task counts as running until its delivery returns, and executeTask starts
					// nothing while a task runs: the accept starts once this one has finished.
					listFragment.rootView.post(new Runnable() {
						@Override
						public void run() {
							listFragment.executeTask(taskClass, params);
						}
					});
					break;
				case TODO_LIST_DETAIL:
					intent = buildDetailIntent(response);
					intent.putExtra("quick_pay_transaction", response);
					((IQuickPayToDoListContract) activity).openPaymentReview(intent);
					break;
				case SEND_MONEY:
					intent = buildDetailIntent(response);
					QuickPayTransaction quickPayTransaction = toSendTransaction(response, this.transaction.isResponseToARequest());
					intent.putExtra("quick_pay_transaction", quickPayTransaction);

					((IQuickPayToDoListContract) activity).openToDoDetails(intent);
					break;
				default:
					break;
			}
		}

		private Intent buildDetailIntent(QuickPayActivityDetailResponse response) {
			Intent detailIntent = new Intent();
			detailIntent.putExtra("quick_pay_todo_item", todoItem);

			detailIntent.putExtra("activity_detail_id", todoItem.getId());
			detailIntent.putExtra("activity_detail_type", todoItem.getTypeString());
			detailIntent.putExtra("activity_detail_origin", true);

			// recipient is the payee, or the payer when there is no payee
			QuickPayRecipient toPayee = response.getToPayee();
			detailIntent.putExtra("recipient", response.getToPayee() == null ? response.getFromPayee() : toPayee);

			// funds availability item, filled only when the response has a message
			ArrayList<QuickPayTransactionActivityItem> list = new ArrayList<>();
			QuickPayTransactionActivityItem fundsInfo = null;
			if (StringUtil.isNotBlank(response.getFundsAvailabilityMsg())) {
				fundsInfo = new QuickPayTransactionActivityItem();
				LabeledValue funds = new LabeledValue();
				funds.setLabel(fragment.getString(R.string.qp_msg_funds_available_msg_label));
				funds.setValue(response.getFundsAvailabilityMsg());
				fundsInfo.setFundsAvailabilityMessage(funds);
			}
			list.add(fundsInfo);
			detailIntent.putExtra("quick_pay_details", list);

			detailIntent.putExtra("send_money_for_request", true);
			detailIntent.putExtra("called_from_todo_list", true);
			return detailIntent;
		}
	}

	public static class LoadQuickPayTodoListTask extends PleaseWaitFragmentTask<QuickPayToDoListFragment,
			Integer, Integer, QuickPayTodoListResponse> {

		@Override
		protected final QuickPayTodoListResponse runInBackground(Integer... pagination) {
			JPServiceRegistry registry = CoreUtil.getServiceRegistry();
			BaseApplication application = BaseApplication.getInstance();
			BaseApplication application1 = BaseApplication.getInstance();
			if (registry.quickPayTransactionService == null) {
				registry.quickPayTransactionService = new QuickPayTransactionService(application, application1);
			}
			return (QuickPayTodoListResponse) registry.quickPayTransactionService.getTodoList(
					new Hashtable<String, String>(), pagination[0]
			);
		}

		@Override
		protected final void deliverResult(QuickPayTodoListResponse response) {
			fragment.showTodoList(response, true);
			if (StringUtil.isNotBlank(response.getMissingPmtMessage())) {
				if (fragment.getActivity() instanceof IQuickPayToDoListContract) {
					((IQuickPayToDoListContract) fragment.getActivity()).showToDoMessage(response.getMissingPmtMessage());
				}
			}
		}
	}


	private static class TodoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private ArrayList<QuickPayTodoItem> items;
		private QuickPayToDoListFragment fragment;
		private PageInfo pageInfo;
		private int totalItems;
		private int itemCount;

		public TodoListAdapter (QuickPayToDoListFragment fragment, QuickPayTodoListResponse response, ArrayList<QuickPayTodoItem> items) {
			this.fragment = fragment;
			this.items = items;
			pageInfo = response.getPageInfo();
			totalItems = pageInfo.getTotalItems();
			if (response == null || totalItems < 0) {
				itemCount = 0;
			} else if (totalItems > 25 && pageInfo.hasMore()) {
				itemCount = this.items.size() + 1;
			} else {
				itemCount = this.items.size();
			}
		}

		private static class ViewHolderFooter extends RecyclerView.ViewHolder {
			private TextView headerView;
			private TextView footerText;

			public ViewHolderFooter (View itemView) {
				super(itemView);
				headerView = (TextView) itemView.findViewById(R.id.header);
				footerText = (TextView) itemView.findViewById(R.id.footer_text);
			}
		}

		private static class ViewHolderItem extends RecyclerView.ViewHolder {
			View topContent;
			TextView nameView;
			TextView secondLabelView;
			TextView amountView;
			Button declineCancelButton;
			Button declineVerifyButton;

			public ViewHolderItem(View itemView) {
				super(itemView);
				topContent = itemView.findViewById(R.id.top_content);
				nameView = (TextView) itemView.findViewById(R.id.name);
				secondLabelView = (TextView) itemView.findViewById(R.id.second_label);
				amountView = (TextView) itemView.findViewById(R.id.amount);
				declineCancelButton = (Button) itemView.findViewById(R.id.todo_decline_cancel_button);
				declineVerifyButton = (Button) itemView.findViewById(R.id.todo_decline_verify_button);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			RecyclerView.ViewHolder vh;
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());

			View view;
			switch (viewType) {
				case 1:
					view = inflater.inflate(R.layout.qp_todo_list_footer, parent, false);
					vh = new ViewHolderFooter(view);
					break;
				case 2:
					view = inflater.inflate(R.layout.qp_todo_item, parent, false);
					vh = new ViewHolderItem(view);
					break;
				default:
					throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
			}

			return vh;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder victim, int position) {
			final TodoListAdapter adapter = this;

			if (items == null) {
				return;
			}

			switch (victim.getItemViewType()) {
				case 1:
					ViewHolderFooter footerVH = (ViewHolderFooter) victim;
					footerVH.headerView.setText(R.string.qp_to_do_list_footer);
					footerVH.footerText.setText(totalItems + fragment.getString(R.string.qp_items_total) + pageInfo.getRemainingItems() + fragment.getString(R.string.qp_to_load));

					footerVH.itemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Integer[] params = {adapter.pageInfo.getEnd()};
							adapter.fragment.executeTask(LoadQuickPayTodoListTask.class, params);
						}
					});
					break;
				case 2:
					ViewHolderItem itemVH = (ViewHolderItem) victim;
					final QuickPayTodoItem todoItem = items.get(position);

					itemVH.nameView.setText(todoItem.getHeader());
					itemVH.secondLabelView.setText(todoItem.getSubLabel());
					itemVH.amountView.setText(todoItem.getAmount().toString());

					// Opens the details of the to-do item
					itemVH.topContent.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Serializable params[] = new Serializable[3];

							if (QuickPayActivityType.RequestReceived.isSameType(todoItem.getTypeString())) {
								params[0] = new QuickPayTransaction();
							} else {
								params[0] = new QuickPayAcceptMoneyTransaction();
							}
							params[1] = todoItem;
							params[2] = TargetScreen.TODO_LIST_DETAIL;
							adapter.fragment.executeTask(LoadQuickPayActivityDetail.class, params);
						}
					});

					itemVH.declineCancelButton.setText(R.string.decline_money_button);
					itemVH.declineCancelButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							QuickPayDeclineTransaction transaction = new QuickPayDeclineTransaction();
							Serializable[] params = {transaction,
									todoItem,
									TargetScreen.DECLINE_VERIFY};

							adapter.fragment.executeTask(LoadQuickPayActivityDetail.class, params);
						}
					});

					if (QuickPayActivityType.RequestReceived.isSameType(todoItem.getTypeString())) {
						final QuickPayTransaction transaction = new QuickPayTransaction();
						transaction.setResponseToARequest(true);
						itemVH.declineVerifyButton.setText(R.string.send_money_button);
						itemVH.declineVerifyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (adapter.fragment.getActivity() instanceof IQuickPayToDoListContract) {
								}
								if (todoItem.getTodoItemActionLabel().isAllowed()) {
									Serializable[] params = {transaction,
											todoItem,
											TargetScreen.SEND_MONEY};
									adapter.fragment.executeTask(LoadQuickPayActivityDetail.class, params);
								} else {
									String mssageText = BaseApplication.getInstance().getSession().quickPayTodoReference.getAccountMessage();
									UiHelper.showSimpleDialog(adapter.fragment.getActivity(), mssageText);
								}
							}
						});
					} else {
						itemVH.declineVerifyButton.setText(R.string.button_accept);
						itemVH.declineVerifyButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								QuickPayAcceptMoneyTransaction transaction = new QuickPayAcceptMoneyTransaction();
								if (todoItem.getTodoItemActionLabel().isAllowed()) {
									Serializable[] params = {transaction,
											todoItem,
											TargetScreen.ACCEPT_CONFIRMATION};
									adapter.fragment.executeTask(LoadQuickPayActivityDetail.class, params);
								} else {
									String messageText = BaseApplication.getInstance().getSession().quickPayTodoReference.getAccountMessage();
									UiHelper.showSimpleDialog(adapter.fragment.getActivity(), messageText);
								}
							}
						});
					}
					itemVH.topContent.setContentDescription(todoItem.getHeader() + " " + fragment.getString(R.string.btn_content_desc));
					break;
				default:
					throw new RuntimeException("there is no type that matches the type");
			}
		}

		@Override
		public final int getItemViewType (int position) {
			boolean showFooterVH = totalItems > 25 && pageInfo.hasMore() && (position == itemCount - 1);

			return showFooterVH ? 1 : 2;
		}

		@Override
		public final int getItemCount () {
			return itemCount;
		}
	}
}
