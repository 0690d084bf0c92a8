/*
 * Shows the user's accounts for alert history, and tapping a row opens AlertsHistoryActivity for
 * that account. On creation the session's splash response is checked first: if alerts are blocked,
 * its message is shown instead of the list. Otherwise a fresh start runs GetAccountsTask, which
 * fetches the accounts in the background, appends an extra all-accounts row, stores the list on
 * the activity and displays it. The list is saved in the instance state bundle, so a recreated
 * activity shows it again without fetching.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.alerts.AlertsAccountsServiceResponse;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.view.AlertsAccountsAdapter;

import java.util.ArrayList;

@ScreenDetail(values = "alerts/history/account/picker")
public class AlertsHistoryAccountListActivity extends AuthenticatedNavDrawerActivity {

    /**
     * Row positions in the list view match indexes here, which lets a click position pick the
     * account directly. It stays null until the task completes, and it is never set when alerts
     * are blocked.
     */
    ArrayList<Account> accounts;

    private ListView listView;

    private static String accountsKey = "ACCOUNTS_WITH_ALERTS";

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_list);
        setTitle(R.string.alert_choosetitle);

        final ChaseApplication application = (ChaseApplication) getApplication();
        // A missing session is created, and a missing splash response is replaced by a new object,
        // so isAlertsBlocked is never called on null.
        if (application.session == null) {
            application.session = new Session();
        }
        SplashResponse splashResponse =  application.session.splashResponse;
        if (splashResponse == null) {
            splashResponse = new SplashResponse();
        }

        //Alerts can be blocked by the splash response; show its message instead of the accounts.
        if (splashResponse.isAlertsBlocked()) {
            ChaseApplication chaseApplication = (ChaseApplication) getApplication();
            if (chaseApplication.session == null) {
                chaseApplication.session = new Session();
            }
            SplashResponse splashResponse1 =  chaseApplication.session.splashResponse;
            if (splashResponse1 == null) {
                splashResponse1 = new SplashResponse();
            }
            UiHelper.showMessageDialog(this, null, splashResponse1.getAlertsMessage());
        } else {
            // A null bundle means a first creation, so the accounts are fetched. A restored list
            // may be null if the activity was saved before the task finished, and displayAccounts
            // then shows nothing.
            if (savedInstanceState == null) {
                executeTask(GetAccountsTask.class, new Void[0]);
            } else {
                accounts = (ArrayList<Account>) savedInstanceState.getSerializable(accountsKey);
                displayAccounts(accounts);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The list is stored as it is, including null, under the same key that
        // onAuthenticatedCreate reads back.
        savedInstanceState.putSerializable(accountsKey, accounts);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void displayAccounts(ArrayList<Account> accounts) {
        // A null or empty list leaves the list view without an adapter or listener. A completed
        // task always passes at least one row, the appended all-accounts entry.
        if (accounts != null && accounts.size() > 0) {
            listView = (ListView) findViewById(R.id.listView);
            AlertsAccountsAdapter adapter = new AlertsAccountsAdapter(this,R.layout.row_account_alerts_list, accounts);
            listView.setAdapter(adapter);

            listView.setOnItemClickListener(new AccountItemClickListener());
            listView.setVisibility(View.VISIBLE);
        }
    }

    private class AccountItemClickListener implements AdapterView.OnItemClickListener {
        private AlertsHistoryAccountListActivity activity;

        public AccountItemClickListener() {
            activity = AlertsHistoryAccountListActivity.this;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last position is the all-accounts entry, a new Account with only a nickname set,
            // so its mask and id are whatever a bare Account returns.
            Account account = activity.accounts.get(position);
            Intent intent = new Intent(activity.getApplicationContext(), AlertsHistoryActivity.class);
            intent.putExtra("account_name", account.getNicknameWithoutMask());
            intent.putExtra("account_mask", account.getMask());
            intent.putExtra("account_id", account.getId());
            activity.startActivity(intent);
        }
    }

    /**
     * The task runs the service call off the UI thread and hands the result to onTaskComplete,
     * which updates the activity.
     */
    public static class GetAccountsTask extends CancelablePleaseWaitTask<AlertsHistoryAccountListActivity, Void, Void, AlertsAccountsServiceResponse> {
        @Override
        protected final AlertsAccountsServiceResponse runInBackground(final Void... params) {
            ((AlertsHistoryAccountListActivity) activity).getApplication();
            // The registry holds one shared alerts service, so later tasks reuse the instance
            // created here.
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The alerts service is created on first use
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(applicationContext, application);
            }
            return registry.alertsService.getAlertsAccounts();
        }

        @Override
        protected final void onTaskComplete(final AlertsAccountsServiceResponse response) {

            // When there are errors, the messages are shown, and the accounts field and list are
            // left unchanged.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog((AlertsHistoryAccountListActivity) activity, response.getErrorMessages());
            } else {
                ArrayList<Account> accounts = response.getAccounts();
                // A null list is replaced with an empty one so the all-accounts entry can still be
                // appended. For example, two returned accounts give three rows, with all-accounts
                // last.
                if (accounts == null) {
                    accounts = new ArrayList<Account>();
                }
                Account allAccounts = new Account();
                allAccounts.setNickname(((AlertsHistoryAccountListActivity) activity).getString(R.string.alert_manage_all_accounts));
                accounts.add(allAccounts);

                ((AlertsHistoryAccountListActivity) activity).accounts = accounts;
                ((AlertsHistoryAccountListActivity) activity).displayAccounts(accounts);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
