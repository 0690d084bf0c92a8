/*
 * Lists the accounts a quick deposit can go to and reports the chosen one to the host activity,
 * which must implement AccountSelectionListener. Account data comes either from a serialized
 * response in the launching intent, read in onCreate, or from GetDepositAccountsWithLocationsTask,
 * whose callback fills the list when it returns. In both cases populateAccounts fills the adapter
 * and preselects the id from the fragment arguments, then initListView wires row taps. A single
 * authorized account skips the list and goes straight to onTransactionReady. Every transaction
 * copies its tray and limit texts from the shared response field. While the fragment is started, a
 * bus listener finishes the activity when the "dialogError" dialog is confirmed.
 */
package com.braletec.sig.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.activity.task.GetDepositAccountsWithLocationsTask;
import com.braletec.sig.android.adapter.AccountAdapter;
import com.braletec.sig.android.domain.AccountBase;
import com.braletec.sig.android.domain.QuickDepositAccount;
import com.braletec.sig.android.domain.QuickDepositTransaction;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.service.quickdeposit.QuickDepositAccountsResponse;
import com.braletec.sig.android.uicore.BusProvider;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.fragment.JPFragment;
import com.braletec.sig.android.uicore.task.AsyncTaskCallback;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.squareup.otto.Subscribe;

import java.util.List;

@ScreenDetail(values = "quickdeposit/accountselection")
public class QuickDepositAccountSelectionFragment extends JPFragment {

    /**
     * A new adapter is made on each populateAccounts call, and this fragment edits its accounts
     * list and selectedPosition directly.
     */
    private AccountAdapter adapter;
    private View rootView;
    private EventListener eventListener;
    /**
     * Starts as the id from the arguments and is then replaced by the id of the last enabled row
     * the user tapped.
     */
    private String selectedAccountId;
    /**
     * Stays null until the intent extra or the task callback supplies it; buildTransaction and
     * findMatchingAccount read it, so rows are wired only after it is set.
     */
    private QuickDepositAccountsResponse response;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A response passed in the intent saves a service call; the view does not exist yet, so
        // filling the list waits for onCreateView.
        QuickDepositAccountsResponse quickDepositListResponse = (QuickDepositAccountsResponse)getActivity().getIntent().getSerializableExtra("quickDepositListResponse");
        if (quickDepositListResponse != null) {
            response = quickDepositListResponse;
            selectedAccountId = getSelectedAccountIdFromArguments();
        } else {
            // With no extra, the accounts are fetched; the callback then calls populateAccounts,
            // which needs rootView inflated.
            executeTask(GetDepositAccountsWithLocationsTask.class, callback, null);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.quick_deposit_account_selection_root_view, container, false);

        ((AccountSelectionListener)getActivity()).onAccountListLoading();

        // Only the intent path fills the list here, because rootView now exists; on the task path
        // the callback does it.
        if (response != null) {
            populateAccounts(response.getAccounts(), selectedAccountId);
            initListView();
        }

        BehaviorAnalyticsAspect.getInstance().trackViewTree(rootView);
        return rootView;
    }

    /**
     * Needs rootView inflated. With one authorized account, the host gets onTransactionReady and
     * the method returns early, leaving the adapter empty and skipping selection. With one
     * unauthorized account, the title is shown and the row is listed with its denied reason. With
     * a null or empty list, the error dialog tagged "dialogError" appears and EventListener
     * handles it.
     */
    private void populateAccounts(List<QuickDepositAccount> accounts, String selectedAccountId) {
        adapter = new AccountAdapter(getActivity());
        if (accounts != null && !accounts.isEmpty() && accounts.size() > 0) {

            //A single authorized account is passed on directly and the selection title stays hidden.
            if (accounts.size() == 1) {
                QuickDepositAccount onlyAccount = accounts.get(0);
                if (onlyAccount.getAuthorization().isAuthorized()) {
                    ((AccountSelectionListener)getActivity()).onTransactionReady(buildTransaction(onlyAccount));
                    return;
                } else {
                    // A lone unauthorized account is still listed so that its denied reason can be
                    // seen.
                    rootView.findViewById(R.id.selectAnAccountTitle).setVisibility(View.VISIBLE);
                }
            } else {
                rootView.findViewById(R.id.selectAnAccountTitle).setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < accounts.size(); i++) {
                QuickDepositAccount account = accounts.get(i);
                // The same element viewed as an AccountBase; the denied message is set on it, and
                // the row is added as that object.
                AccountBase accountBase = accounts.get(i);
                // Storing the denied reason makes the click handler ignore this row, because it
                // acts only when getDeniedReasonMessage is null.
                if (!account.getAuthorization().isAuthorized()) {
                    accountBase.setDeniedReasonMessage(account.getAuthorization().getDeniedReasonMessage());
                }
                adapter.accounts.add(accountBase);
                adapter.notifyDataSetChanged();
            }

        } else {
            // This tag is the one EventListener matches, so confirming this dialog finishes the
            // activity.
            UiHelper.showMessageDialog(getActivity(), "dialogError", getString(R.string.quick_deposit_account_selection_text));
        }

        //Set selected account
        selectAccountById(selectedAccountId);
    }

    /**
     * A linear scan that compares ids by content and stores the first matching position in
     * adapter.selectedPosition. A null id or no match leaves the position unchanged. It does not
     * notify the adapter, so the choice shows when initListView attaches the adapter.
     */
    private void selectAccountById(String selectedAccountId) {
        if(selectedAccountId != null){
            for (int i = 0; i < adapter.getCount(); i++) {
                AccountBase account = adapter.accounts.get(i);
                if (account.getId() != null && selectedAccountId != null && account.getId().contentEquals(selectedAccountId)) {
                    adapter.selectedPosition = i;
                    return;
                }
            }
        }
    }

    /**
     * On a tap on a row with no denied reason, the handler highlights the row, sends a transaction
     * to the host, remembers the id and redraws. Denied rows do nothing except the analytics
     * calls.
     */
    private void initListView() {
        ListView listView = (ListView) rootView.findViewById(R.id.listViewRecipientSection);
        listView.setAdapter(adapter);

        listView.setItemsCanFocus(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long rowId) {
                try {
                    BehaviorAnalyticsAspect.getInstance().trackAdapterItemClick(adapterView, position);
                    if (adapter.accounts.get(position).getDeniedReasonMessage() == null) {
                        adapter.selectItem(position, v);
                        ((AccountSelectionListener)getActivity()).onTransactionSelected(buildTransaction(adapter.accounts.get(position)));
                        selectedAccountId = adapter.accounts.get(position).getId();
                        adapter.notifyDataSetChanged();
                    }
                } finally {
                    // Placed in finally so the selection is tracked even if the tap handling
                    // throws.
                    BehaviorAnalyticsAspect.getInstance().trackAdapterItemSelection(adapterView, v, position);
                }
            }
        });
    }

    /**
     * The deposit account is found by id in the response, so it is null when no id matches. The
     * account count is the full response list, denied accounts included.
     */
    private QuickDepositTransaction buildTransaction(AccountBase accountBase) {
        QuickDepositTransaction transaction = new QuickDepositTransaction();
        transaction.setDepositAccount(findMatchingAccount(accountBase));
        transaction.setTrayContent(response.getTrayContent());
        transaction.setLimitExceededMessage(response.getLimitExceededMsg());
        transaction.setLimitsTrayTitle(response.getLimitsTrayTitle());
        transaction.setLimitsTrayMessage(response.getLimitsTrayMessage());
        transaction.setDepositAccountSize(response.getAccounts().size());
        return transaction;
    }

    /**
     * Returns the first response account whose id matches by content, or null. It calls
     * contentEquals on accountBase's id, so that id must not be null.
     */
    private QuickDepositAccount findMatchingAccount(AccountBase accountBase) {
        for (QuickDepositAccount quickDepositAccount : response.getAccounts()) {
            if(accountBase.getId().contentEquals(quickDepositAccount.getId())) {
                return quickDepositAccount;
            }
        }
        return null;
    }


    /**
     * If the result has errors, the error list dialog is shown and the list stays empty. Otherwise
     * the response is stored and the list is filled and wired.
     */
    private AsyncTaskCallback callback = new AsyncTaskCallback() {

        @Override
        public final void handleResult(JPResponse result) {
            QuickDepositAccountsResponse quickDepositAccountsResponse = (QuickDepositAccountsResponse) result;

            if (quickDepositAccountsResponse.hasErrors()) {
                UiHelper.showErrorListDialog(getActivity(), quickDepositAccountsResponse.getErrorMessages());
            } else {
                response = quickDepositAccountsResponse;
                selectedAccountId = getSelectedAccountIdFromArguments();

                populateAccounts(response.getAccounts(), getSelectedAccountIdFromArguments());
                initListView();
            }
        }
    };

    @Override
    public void onStart() {
      super.onStart();
      // A new listener is registered on each start and removed on stop, so dialog events reach it
      // only while the fragment is started.
      eventListener = new EventListener();
      BusProvider.getBus().register(eventListener);
    }

    @Override
    public void onStop() {
      super.onStop();
      BusProvider.getBus().unregister(eventListener);
    }

    private class EventListener {
    @Subscribe
        public void onPositiveButtonClick(AlertDialogPositiveEvent positiveEvent) {
            String activeDialogId = positiveEvent.dialogTag;
            // Only the no-accounts error dialog closes the activity; other dialog tags are
            // ignored.
            if (activeDialogId.contentEquals("dialogError")) {
                getActivity().finish();
            }
        }
    }


    /**
     * Returns null when there are no arguments or the key is absent.
     */
    private String getSelectedAccountIdFromArguments() {
        if (this.getArguments() != null && this.getArguments().containsKey("selected_deposit_account_id")) {
            return this.getArguments().getString("selected_deposit_account_id");
        } else {
            return null;
        }
    }

    /**
     * The fragment casts getActivity() to this type without a check, so any other host throws
     * ClassCastException. onAccountListLoading runs on each view creation, onTransactionReady for
     * an automatically chosen single account, and onTransactionSelected for a tapped row.
     */
    public interface AccountSelectionListener {
        void onTransactionSelected(QuickDepositTransaction quickDepositTransaction);
        void onTransactionReady(QuickDepositTransaction quickDepositTransaction);
        void onAccountListLoading();
    }
}
