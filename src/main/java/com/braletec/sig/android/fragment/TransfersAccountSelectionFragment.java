/*
 * Shows a list of accounts for one side of a transfer: either the account the money comes from or
 * the account it goes to, chosen by the "isFromList" argument, which defaults to the from side. In
 * normal mode onCreate starts a task, and its callback keeps the transfer options response and
 * fills an AccountAdapter. In edit mode the funding accounts from the "editResponse" argument are
 * used instead, and no task runs. populateAccounts groups the accounts under an internal header
 * and then an external header and marks the preselected one; setupAccountList attaches the adapter
 * to the list view, and a tap passes a map from buildSelectionParams to the host activity. While
 * the fragment is started, a bus listener finishes the activity when an error dialog's positive
 * button is pressed.
 */
package com.braletec.sig.android.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.task.RetrieveTransferAccountOptionsTask;
import com.braletec.sig.android.adapter.AccountAdapter;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.AccountBase;
import com.braletec.sig.android.domain.Balance;
import com.braletec.sig.android.domain.TransferAccountOption;
import com.braletec.sig.android.domain.TransferOption;
import com.braletec.sig.android.domain.TransferOptionsResponse;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.transfer.TransferEditReferenceResponse;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.task.AsyncTaskCallback;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.StringUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The first screen value names the from-account list and the second names the to-account list;
 * getSessionId picks between them by index.
 */
@ScreenDetail(values = {"transfer/payment/fromaccount", "transfer/payment/toaccount"})
public class TransfersAccountSelectionFragment extends JPFragment {
	// Id of the highlighted from-account. It is seeded from the arguments once options arrive and
	// replaced on each tap in the from list, so a rebuilt view keeps the same highlight.
	private String selectedFromAccountId;
	// Id of the highlighted to-account, seeded and updated the same way for the to list.
	private String selectedToAccountId;
	private AccountAdapter accountAdapter;
	// Stored only after the callback has checked it for errors and selectable options, so the from
	// and to lookups below read it without a null check; it stays null in edit mode.
	private TransferOptionsResponse transferOptionsResponse;
	private TransferEditReferenceResponse editResponse;
	private View rootView;
	// Runs when the retrieve task started in onCreate completes.
	private AsyncTaskCallback retrieveCallback = new AsyncTaskCallback() {
		@Override
		public final void handleResult(JPResponse response) {
			TransferOptionsResponse transferAccountsResponse = (TransferOptionsResponse) response;
			// An error response or a response without usable options stops here with a dialog, and
			// transferOptionsResponse keeps its old value.
			if (transferAccountsResponse.hasErrors()) {
				UiHelper.showErrorListDialog(getActivity(), transferAccountsResponse.getErrorMessages());
				return;
			}
			if (!hasSelectableOptions(transferAccountsResponse)) {
				UiHelper.showErrorDialog(getActivity(), R.string.error_transfer_start_2);
				return;
			}
			transferOptionsResponse = transferAccountsResponse;
			// For the to list, the candidates are the to-accounts of the option whose from-account
			// id equals the selectedFromAccountId argument.
			if (isFromList(TransfersAccountSelectionFragment.this)) {
				selectedFromAccountId = getSelectedFromAccountId(TransfersAccountSelectionFragment.this);
				populateAccounts(getFromAccounts(), selectedFromAccountId);
			} else {
				selectedToAccountId = getSelectedToAccountId(TransfersAccountSelectionFragment.this);
				populateAccounts(getToAccounts(getSelectedFromAccountId(TransfersAccountSelectionFragment.this)), selectedToAccountId);
			}
			setupAccountList();
		}
	};
	// A new listener is created in every onStart and unregistered in onStop, so bus events reach
	// it only while the fragment is started.
	private TransfersAccountSelectionFragment.EventListener busListener;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The editResponse argument switches to edit mode: its funding accounts are shown directly
		// and no network task is started.
		if (getArguments() != null && getArguments().containsKey("editResponse")) {
			editResponse = (TransferEditReferenceResponse) getArguments().getSerializable("editResponse");
		} else {
			executeTask(RetrieveTransferAccountOptionsTask.class, retrieveCallback, null);
		}
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.transfers_account_selection_root_view, container, false);
		// While editing, the action bar hides the up, home and logo affordances; onDestroyView
		// turns up navigation back on.
		if (isEditing()) {
			((JPActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			((JPActivity) getActivity()).getSupportActionBar().setDisplayShowHomeEnabled(false);
			((JPActivity) getActivity()).getSupportActionBar().setDisplayUseLogoEnabled(false);
		}
		if (editResponse != null) {
			List<Account> fundingAccounts = editResponse.getFundingAccounts();
			// Each funding Account is copied field by field into a TransferAccountOption, with a
			// fresh Balance when the account has one, because populateAccounts and the adapter
			// work with TransferAccountOption items.
			ArrayList<TransferAccountOption> fromOptions = new ArrayList<TransferAccountOption>(fundingAccounts.size());

			for (int i = 0; i < fundingAccounts.size(); i++) {
				TransferAccountOption tao = new TransferAccountOption();
				Account a = fundingAccounts.get(i);
				tao.setId(a.getId());
				tao.setName(a.getName());
				tao.setMask(a.getMask());
				tao.setExternal(a.isExternal());
				if (a.getBalance() != null) {
					Balance balance = new Balance();
					balance.setLabel(a.getBalance().getLabel());
					balance.setType(a.getBalance().getType());
					balance.setValue(a.getBalance().getValue());
					tao.setBalance(balance);
				}
				fromOptions.add(tao);
			}
			// The highlight comes from the selectedFromAccountId argument; a missing argument
			// gives null, which selects nothing.
			populateAccounts(fromOptions, getArguments() != null && getArguments().containsKey("selectedFromAccountId") ? getArguments().getString("selectedFromAccountId") : null);
			setupAccountList();
		} else if (transferOptionsResponse != null) {
			final boolean isFromList = getArguments() != null && getArguments().containsKey("isFromList") ? getArguments().getBoolean("isFromList") : true;
			if (isFromList) {
				populateAccounts(getFromAccounts(), selectedFromAccountId);
			} else {
				final String id = getArguments() != null && getArguments().containsKey("selectedFromAccountId") ? getArguments().getString("selectedFromAccountId") : null;
				populateAccounts(getToAccounts(id), selectedToAccountId);
			}
			setupAccountList();
		}

		BehaviorAnalyticsAspect.getInstance();
		BehaviorAnalyticsAspect.trackViewTree(rootView);
		return rootView;
	}

	@Override
	public void onStart() {
		super.onStart();
		busListener = new EventListener();
		BusProvider.getBus().register(busListener);
	}

	// Collects the from-account of every transfer option in response order, one entry per option,
	// so two options with the same from-account give two rows.
	private ArrayList getFromAccounts() {
		final List<TransferOption> transferOptions = transferOptionsResponse.getTransferAccountOptions();
		final int size = transferOptions.size();
		ArrayList fromAccounts = new ArrayList();

		for (int i = 0; i < size; i++) {
			fromAccounts.add(transferOptions.get(i).getFromAccount());
		}
		return fromAccounts;
	}

	private void setupAccountList() {
		final boolean isFromList = getArguments() != null && getArguments().containsKey("isFromList") ? getArguments().getBoolean("isFromList") : true;
		if (isFromList) {
			// The title is a plain prefix followed by a bold, lowercased noun, and only the noun
			// differs between the from and to lists.
			Spanned accountSelectionText = Html.fromHtml(getString(R.string.account_selection_text_2) + "<b>" + getString(R.string.account_selection_text_3).toLowerCase() + "</b>");
			TextView title = (TextView) rootView.findViewById(R.id.transfers_account_selection);
			title.setText(accountSelectionText);
		} else {
			Spanned accountSelectionText = Html.fromHtml(getString(R.string.account_selection_text_2) + "<b>" + getString(R.string.account_selection_text).toLowerCase() + "</b>");
			TextView title = (TextView) rootView.findViewById(R.id.transfers_account_selection);
			title.setText(accountSelectionText);
		}

		// The same list view id serves both the from list and the to list.
		ListView accountListView = (ListView) rootView.findViewById(R.id.transfer_from_account_list);
		accountListView.setAdapter(accountAdapter);
		accountListView.setItemsCanFocus(true);
		accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The finally block makes the selection tracking run even when the adapter or the
				// listener throws.
				try {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
					accountAdapter.selectItem(position, view);
					AccountSelectionListener activity = getSelectionListener(TransfersAccountSelectionFragment.this);
					// The listener is told before the selected id field changes, so the map is
					// built only from the tapped item and the arguments.
					activity.onAccountSelected(buildSelectionParams(TransfersAccountSelectionFragment.this, (AccountBase) (accountAdapter.accounts.get(position))), isEditing());
					if (isFromList(TransfersAccountSelectionFragment.this)) {
						selectedFromAccountId = ((AccountBase) (accountAdapter.accounts.get(position))).getId();
					} else {
						selectedToAccountId = ((AccountBase) (accountAdapter.accounts.get(position))).getId();
					}

					// Refreshes the list so the adapter redraws with its new selection.
					accountAdapter.notifyDataSetChanged();
				} finally {
					BehaviorAnalyticsAspect.getInstance();
					BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
				}

			}
		});
	}

	// False unless the isEditing argument is present and true.
	private boolean isEditing() {
		return getArguments() != null && getArguments().containsKey("isEditing") && getArguments().getBoolean("isEditing");
	}

	// Builds the map handed to onAccountSelected. It always holds isFromAccountList, fromAccount,
	// earliestDueDate and externalTransferMessage, and for the to list it also holds toAccount.
	// The date and message come from editResponse when it is set, otherwise from
	// transferOptionsResponse.
	static HashMap buildSelectionParams(final TransfersAccountSelectionFragment fragment, final AccountBase selectedOption) {
		String earliestDueDate;
		String externalTransferMessage;
		if (fragment.editResponse != null) {
			earliestDueDate = fragment.editResponse.getEarliestDeliveryDate();
			externalTransferMessage = fragment.editResponse.getExternalTransferMessage();
		} else {
			earliestDueDate = fragment.transferOptionsResponse.getEarliestDueDate();
			externalTransferMessage = fragment.transferOptionsResponse.getExternalTransferMessage();
		}
		HashMap params = new HashMap();
		final boolean isFromList = fragment.getArguments() != null && fragment.getArguments().containsKey("isFromList") ? fragment.getArguments().getBoolean("isFromList") : true;
		params.put("isFromAccountList", isFromList);
		if (isFromList) {
			if (fragment.editResponse != null) {
				List<Account> fundingAccounts = fragment.editResponse.getFundingAccounts();
				params.put("fromAccount", findFundingAccountOption(fundingAccounts, selectedOption));

			} else {
				params.put("fromAccount", fragment.findFromAccountOption(selectedOption));
			}
		} else {
			// For the to list, the from side is the option whose from-account id equals the
			// selectedFromAccountId argument; when that argument is blank, fromAccount stays null.
			TransferOption selected = null;
			TransferAccountOption fromAcctOption = null;

			final String fromAccountId = fragment.getArguments() != null && fragment.getArguments().containsKey("selectedFromAccountId") ? fragment.getArguments().getString("selectedFromAccountId") : null;
			if (StringUtil.isNotBlank(fromAccountId)) {
				Iterator<TransferOption> iterator = fragment.transferOptionsResponse.getTransferAccountOptions().iterator();
				while (iterator.hasNext()) {
					TransferOption transferOption = iterator.next();
					// Reads the same selectedFromAccountId argument again, so it compares against
					// the same value as fromAccountId.
					if (transferOption.getFromAccount().getId().contentEquals(fragment.getArguments() != null && fragment.getArguments().containsKey("selectedFromAccountId") ? fragment.getArguments().getString("selectedFromAccountId") : null)) {
						fromAcctOption = transferOption.getFromAccount();
						selected = transferOption;
						break;
					}
				}
			}
			params.put("fromAccount", fromAcctOption);
			// toAccount is the matched option's to-account whose id equals the tapped item's id,
			// or null when none does.
			params.put("toAccount", findToAccountOption(selected, selectedOption.getId()));
		}

		params.put("earliestDueDate", earliestDueDate);
		params.put("externalTransferMessage", externalTransferMessage);
		return params;
	}

	// Returns a new TransferAccountOption copied from the first funding account whose getId()
	// result is == to the tapped item's, or null when none is.
	private static TransferAccountOption findFundingAccountOption(final List<Account> accounts, final AccountBase base) {
		for (int i = 0; i < accounts.size(); i++) {
			Account ta = accounts.get(i);
			if (base.getId() == ta.getId()) {
				TransferAccountOption tao = new TransferAccountOption();
				tao.setId(ta.getId());
				tao.setName(ta.getName());
				tao.setMask(ta.getMask());
				tao.setExternal(ta.isExternal());
				if (ta.getBalance() != null) {
					Balance balance = new Balance();
					balance.setLabel(ta.getBalance().getLabel());
					balance.setType(ta.getBalance().getType());
					balance.setValue(ta.getBalance().getValue());
					tao.setBalance(balance);
				}
				return tao;
			}
		}
		return null;
	}

	// Scans the options in order and returns the first from-account whose id equals the selected
	// id; it returns null for a null selection or when nothing matches.
	private TransferAccountOption findFromAccountOption(final AccountBase selectedOption) {
		if (selectedOption != null) {
			Iterator<TransferOption> iterator = transferOptionsResponse.getTransferAccountOptions().iterator();
			TransferOption transferOption;
			do {
				if (!iterator.hasNext()) {
					return null;
				}
				transferOption = iterator.next();
			} while (!transferOption.getFromAccount().getId().contentEquals(selectedOption.getId()));

			return transferOption.getFromAccount();
		} else {
			return null;
		}
	}

	// Returns the to-account list of the first option whose from-account id equals fromAccountId,
	// or null when no option matches.
	private ArrayList getToAccounts(String fromAccountId) {
		Iterator<TransferOption> iterator = transferOptionsResponse.getTransferAccountOptions().iterator();
		TransferOption selected;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			selected = iterator.next();
		} while (!selected.getFromAccount().getId().contentEquals(fromAccountId));
		return selected.getToAccounts();
	}

	// Searches the option's to-accounts in order and returns the first one whose id matches, or
	// null.
	private static TransferAccountOption findToAccountOption(final TransferOption selected, final String selectedAccountId) {
		Iterator<TransferAccountOption> iterator = selected.getToAccounts().iterator();
		TransferAccountOption option;
		do {
			if (!iterator.hasNext()) {
				return null;
			}

			option = iterator.next();
		} while (!option.getId().contentEquals(selectedAccountId));
		return option;
	}

	/**
	 * prepare the accounts for the adapter
	 *
	 * @param accounts list of all accounts
	 */
	private void populateAccounts(final ArrayList accounts, final String selectedAccountId) {
		// Accounts are split by isExternal and keep their order within each group. Internal
		// accounts go in first under their header, then external ones under theirs, and an empty
		// group gets no header. For example, [external A, internal B, internal C] becomes internal
		// header, B, C, external header, A. A new adapter replaces the old one on each call, so
		// setupAccountList must run afterwards to attach it.
		Map<String, ArrayList<TransferAccountOption>> resultList = new HashMap<String, ArrayList<TransferAccountOption>>();
		ArrayList<TransferAccountOption> internalList = new ArrayList<TransferAccountOption>();
		ArrayList<TransferAccountOption> externalList = new ArrayList<TransferAccountOption>();
		for (TransferAccountOption a : (ArrayList<TransferAccountOption>) accounts) {
			if (a.isExternal()) {
				externalList.add(a);
			} else {
				internalList.add(a);
			}
		}

		resultList.put("ExternalAccount", externalList);
		resultList.put("InternalAccount", internalList);
		ArrayList<TransferAccountOption> internalAccounts = resultList.get("InternalAccount");
		ArrayList<TransferAccountOption> externalAccounts = resultList.get("ExternalAccount");
		accountAdapter = new AccountAdapter(getActivity());

		if (internalAccounts != null) {
			if (!internalAccounts.isEmpty()) {
				if (internalAccounts.size() > 0) {
					accountAdapter.addHeader(getString(R.string.transfers_account_selection_text_2));
					for (int i = 0; i < internalAccounts.size(); i++) {
						accountAdapter.accounts.add(internalAccounts.get(i));
						accountAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		if (externalAccounts != null) {
			if (!externalAccounts.isEmpty()) {
				if (externalAccounts.size() > 0) {
					accountAdapter.addHeader(getString(R.string.transfers_account_selection_text));

					for (int i = 0; i < externalAccounts.size(); i++) {
						accountAdapter.accounts.add(externalAccounts.get(i));
						accountAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		selectAccountById(selectedAccountId);
	}

	// Sets the adapter's selectedPosition to the first index i, counting from 0 up to getCount(),
	// whose account id equals selectedAccountId. A null id on either side matches nothing and
	// leaves the position as the new adapter set it.
	private void selectAccountById(final String selectedAccountId) {
		for (int i = 0; i < accountAdapter.getCount(); i++) {
			final AccountBase accountBase = (AccountBase) accountAdapter.accounts.get(i);
			if (accountBase.getId() != null && selectedAccountId != null
					&& accountBase.getId().contentEquals(selectedAccountId)) {
				accountAdapter.selectedPosition = i;
				return;
			}
		}
	}

	// True when there is at least one option and, if there is exactly one, it has to-accounts. For
	// example, null or empty gives false, a single option without to-accounts gives false, a
	// single option with them gives true, and two or more options give true without checking
	// to-accounts.
	static boolean hasSelectableOptions(final TransferOptionsResponse response) {
		final List<TransferOption> transferOptions = response.getTransferAccountOptions();
		return transferOptions != null && transferOptions.size() != 0 && (transferOptions.size() != 1 || transferOptions.get(0).hasToAccounts());
	}

	// Casts the host activity, so a host that does not implement AccountSelectionListener fails
	// here with a ClassCastException.
	static AccountSelectionListener getSelectionListener(final TransfersAccountSelectionFragment fragment) {
		return (AccountSelectionListener) fragment.getActivity();
	}

	// Defaults to true, so a missing isFromList argument means the from list.
	static boolean isFromList(final TransfersAccountSelectionFragment fragment) {
		return fragment.getArguments() != null && fragment.getArguments().containsKey("isFromList") ? fragment.getArguments().getBoolean("isFromList") : true;
	}

	// Null when the selectedToAccountId argument is absent.
	static String getSelectedToAccountId(final TransfersAccountSelectionFragment fragment) {
		return fragment.getArguments() != null && fragment.getArguments().containsKey("selectedToAccountId") ? fragment.getArguments().getString("selectedToAccountId") : null;
	}

	// Null when the selectedFromAccountId argument is absent.
	static String getSelectedFromAccountId(final TransfersAccountSelectionFragment fragment) {
		return fragment.getArguments() != null && fragment.getArguments().containsKey("selectedFromAccountId") ? fragment.getArguments().getString("selectedFromAccountId") : null;
	}

	// Turns up navigation back on when the view is destroyed, undoing the edit-mode setting from
	// onCreateView.
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((JPActivity) getActivity()).getSupportActionBar();
		((JPActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	// Returns the first ScreenDetail value for the from list and the second for the to list.
	@Override
	public final String getSessionId() {
		final ScreenDetail screenDetail = getClass().getAnnotation(ScreenDetail.class);
		final String[] screens = screenDetail == null ? null : screenDetail.values();
		final boolean isFromList = getArguments() != null && getArguments().containsKey("isFromList") ? getArguments().getBoolean("isFromList") : true;
		return isFromList ? screens[0] : screens[1];
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pairs with the register call in onStart, so each listener instance is removed before the
		// next start creates another.
		BusProvider.getBus().unregister(busListener);
	}

	// Implemented by the host activity to receive the map from buildSelectionParams together with
	// the edit-mode flag.
	public interface AccountSelectionListener {
		void onAccountSelected(HashMap<String, Object> params, boolean isEditing);
	}

	private class EventListener {
		private TransfersAccountSelectionFragment outerFragment = TransfersAccountSelectionFragment.this;
		@Subscribe
		public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
			// Only a dialog tagged dialogError closes the activity; positive-button events from
			// other dialogs are ignored.
			if (event.tag.contentEquals("dialogError")) {
				outerFragment.getActivity().finish();
			}

		}
	}
}
