package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.IAlertsAnalytics;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.AlertHistoryItem;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.alerts.AlertsHistoryResponse;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.service.alerts.AlertsServiceResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.EndlessLoadingListAdapterWrapper;
import com.braletec.sig.android.view.FastListAdapter;
import com.braletec.sig.android.view.detail.AlertAccountHistoryRow;
import com.braletec.sig.android.view.detail.AlertHistoryRow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Index 0 is the screen id for the full notification list and index 1 is for the single-account
 * list. getSessionId picks between them using accountMode.
 */
@ScreenDetail(values = {"alerts/notification/list","alerts/history/list"})
public class AlertsHistoryActivity extends AuthenticatedNavDrawerActivity implements EndlessLoadingListAdapterWrapper.ILoadMoreCallback, IAlertsAnalytics {

    private ArrayList<AlertHistoryItem> alertItems = new ArrayList<AlertHistoryItem>();
    private EndlessLoadingListAdapterWrapper loadMoreAdapter;
    private AlertsHistoryAdapter alertsAdapter;
    private ListView alertsListView;
    private AlertsHistoryResponse alertsResponse;
    private int newAlertsCount;
    private int page;
    private String accountId;
    private String accountName;
    private String accountMask;
    private TextView emptyView;
    private boolean noAccountId;
    private boolean accountMode = false;
    private Button pickAccountButton;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        // These extras come from a row click in AlertsHistoryAccountListActivity. Without them,
        // accountName stays empty and the full notification list is shown.
        if (getIntent() != null && getIntent().getExtras() != null) {
            accountName = getIntent().getExtras().getString("account_name");
            accountMask = getIntent().getExtras().getString("account_mask");
            accountId = getIntent().getExtras().getString("account_id");
        }

        // An empty account name selects the full list with an account picker button. Otherwise the
        // account layout is used. The adapter makes the same accountName check, so the row views
        // always match the chosen layout.
        if (TextUtils.isEmpty(accountName)) {
            inflateContentWithToolbar(R.layout.activity_notification_history);
            emptyView = (TextView) findViewById(R.id.emptyView);
            setTitle(R.string.alerts_history);

            pickAccountButton = (Button) findViewById(R.id.pick_account_button);

            final AlertsHistoryActivity activity = this;
            pickAccountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity,
                            AlertsHistoryAccountListActivity.class);
                    // With CLEAR_TOP, if the picker is already in the back stack, the activities
                    // above it are removed instead of a second picker being stacked.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                }
            });

        } else {
            inflateContentWithToolbar(R.layout.acct_activity_notification_history);
            accountMode = true;
            emptyView = (TextView) findViewById(R.id.emptyView);
            setTitle(R.string.alert_choosetitle);

            final TextView accountNameTextView = (TextView) findViewById(R.id.account_name);
            final TextView maskTextView = (TextView) findViewById(R.id.mask);
            final String alertsFor = this.getResources().getString(R.string.alert_manage_alerts_for);

            // A row without an id, such as the "all accounts" entry, sets noAccountId. That flag
            // reaches Filter.customerAlerts and selects the CUSTOMER_ALERTS filter.
            if (TextUtils.isEmpty(accountId)) {
                emptyView.setText(R.string.no_alert_history_msg);
                noAccountId = true;
            }
            if (!TextUtils.isEmpty(accountMask)) {
                maskTextView.setText(String.format(" (%s)", accountMask));
            }
            accountNameTextView.setText(String.format("%s %s",alertsFor,accountName));
            newAlertsCount = 0;
        }
        emptyView.setVisibility(View.GONE);
        alertsAdapter = new AlertsHistoryAdapter(this, alertItems);

        alertsListView = (ListView) findViewById(R.id.alerts_list);
        loadMoreAdapter = new EndlessLoadingListAdapterWrapper(alertsAdapter, ((ChaseApplication) getApplication()).getApplicationContext());
        loadMoreAdapter.loadMoreCallback = this;
        alertsListView.setAdapter(loadMoreAdapter);

        // On re-creation the page, the items and the last response are restored from the saved
        // state, and no fetch is started.
        if (savedInstanceState != null) {
            page = savedInstanceState.getInt("page");
            newAlertsCount = savedInstanceState.getInt("new_alerts", 0);
            ArrayList<AlertHistoryItem> alerts = (ArrayList<AlertHistoryItem>) savedInstanceState.getSerializable("notifications");
            if (alerts != null) {
                alertItems.clear();
                alertItems.addAll(alerts);
                loadMoreAdapter.notifyDataSetChanged();
            }
            alertsResponse = (AlertsHistoryResponse) savedInstanceState.getSerializable("response");
        } else {
            final ChaseApplication application = (ChaseApplication) getApplication();
            if (application.session == null) {
                application.session = new Session();
            }
            SplashResponse splashResponse =  application.session.splashResponse;
            if (splashResponse == null) {
                splashResponse = new SplashResponse();
            }

            if (!splashResponse.isAlertsBlocked()){
                // The badge is read before it is reset, so the first newAlertsCount rows can be
                // flagged as new. For example, a badge of 3 marks positions 0, 1 and 2.
                newAlertsCount = PreferencesHelper.getNotificationsBadge();
                // The notification list clears the unread badge
                if (!accountMode) {
                    executeTask(ResetNotificationsBadge.class, new Void[0]);
                    PreferencesHelper.setNotificationsBadge(0);
                }
                page = 1;
            }
            fetchNotifications();
        }

        // This restores the empty view and the end-of-list state from the saved response. After a
        // fresh fetch, RetrieveNotifications.onTaskComplete applies the same state instead.
        if (alertsResponse != null) {
            if (alertsResponse.getAlertsPage() != null && !alertsResponse.getAlertsPage().getPageItems().isEmpty()) {
                if (!alertsResponse.getAlertsPage().isMore()) {
                    loadMoreAdapter.hasMore.set(false);
                    loadMoreAdapter.notifyDataSetChanged();
                }
                emptyView.setVisibility(View.GONE);
                alertsListView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                alertsListView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the intent lets the extras be read again. The list is cleared and the page
        // reset before setup runs again with no saved state, so a new fetch starts from page 1.
        setIntent(intent);
        alertItems.clear();
        page = 1;
        onAuthenticatedCreate(null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the alerts
        outState.putSerializable("notifications", alertItems);
        // Save the last response
        outState.putSerializable("response", alertsResponse);

        outState.putInt("new_alerts", newAlertsCount);
        outState.putInt("page", page);
    }

    private void fetchNotifications() {
        // The filter captures the current page when the call is made. The page only advances in
        // onTaskComplete after a non-empty page arrives.
        executeTask(RetrieveNotifications.class, new Filter[]{new Filter(page,accountId,noAccountId)});
    }

    @Override
    public final void onLoadMore() {
        fetchNotifications();
    }

    @Override
    public final HashMap getAnalyticsData() {
        // The method returns null instead of an empty map when there is neither an account id nor
        // account mode.
        final HashMap<String, Object> dataMap = new HashMap();
        if (StringUtil.isNotEmpty(accountId)) {
            dataMap.put("accountId", accountId);
        }
        if (accountMode) {
            dataMap.put("deviceType", "pushAndroid");
        }
        if (!dataMap.isEmpty()) {
            return dataMap;
        }
        return null;
    }

    @Override
    public final String getSessionId() {
        if (!accountMode) {
            return getClass().getAnnotation(ScreenDetail.class).values()[0];
        }
        return getClass().getAnnotation(ScreenDetail.class).values()[1];
    }

    public class AlertsHistoryAdapter extends FastListAdapter {

        private AlertsHistoryActivity activity;

        @Override
        protected final void bindView(final View view, final Object item, final boolean isMaskedLayout, final int position) {
            final AlertHistoryItem alert = (AlertHistoryItem) item;
            // newAlertsCount is only used by rows in the full list. Account rows get no "new"
            // flag.
            if (TextUtils.isEmpty(activity.accountName)) {
                AlertHistoryRow row = (AlertHistoryRow) view;
                row.setData(alert, isMaskedLayout, position < activity.newAlertsCount);
            } else {
                AlertAccountHistoryRow row = (AlertAccountHistoryRow) view;
                row.setData(alert);
            }
        }

        public AlertsHistoryAdapter(final Context ctx, final List<AlertHistoryItem> data) {
            super((AlertsHistoryActivity) ctx, (ArrayList) data);
            activity = AlertsHistoryActivity.this;
        }

        @Override
        protected final LinearLayout createView(final AlertsHistoryActivity ctx) {

            if (TextUtils.isEmpty(activity.accountName)) {
                return new AlertHistoryRow(ctx);
            } else {
                return new AlertAccountHistoryRow(ctx);
            }
        }
    }

    // Immutable request parameters for one history page. customerAlerts carries the activity's
    // noAccountId flag.
    public static class Filter {
        final String accountId;
        final int page;
        final boolean customerAlerts;

        public Filter(final int page, final String accountId, final boolean customerAlerts) {
            this.page = page;
            this.accountId = accountId;
            this.customerAlerts = customerAlerts;
        }
    }

    public static class RetrieveNotifications extends CancelablePleaseWaitTask<AlertsHistoryActivity, Filter, Void, AlertsHistoryResponse> {

        @Override
        protected final AlertsHistoryResponse runInBackground(final Filter... params) {
            final Filter filter = params[0];
            // An account id takes precedence over customerAlerts, and the default is ALL_ALERTS.
            // For example, an id with customerAlerts true still sends ACCOUNT_ALERTS.
            String notificationFilter = "ALL_ALERTS";
            if (filter.customerAlerts) {
                notificationFilter = "CUSTOMER_ALERTS";
            }
            if (!TextUtils.isEmpty(filter.accountId)) {
                notificationFilter = "ACCOUNT_ALERTS";
            }
            ((AlertsHistoryActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The alerts service is created on first use
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(applicationContext, application);
            }
            // The page number is sent as a string, for example "2".
            return registry.alertsService.getAlertsHistory(String.valueOf(filter.page)
                    ,notificationFilter,filter.accountId);
        }

        @Override
        protected void onPreExecute() {
            // Only the first page shows the please-wait dialog. Later pages, requested through
            // onLoadMore, load without it.
            final int page = ((AlertsHistoryActivity) activity).page;
            if (page == 1) {
                super.onPreExecute();
            }
        }

        @Override
        protected final void onTaskComplete(final AlertsHistoryResponse response) {
            if (response == null) {
                UiHelper.showErrorDialog((AlertsHistoryActivity) activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else if (response.hasErrors()) {
                UiHelper.showErrorListDialog((AlertsHistoryActivity) activity, response.getErrorMessages());
            } else {
                ((AlertsHistoryActivity) activity).alertsResponse = response;
                // A non-empty page is appended to the existing items and advances page by one. If
                // isMore is false, hasMore on the wrapper is cleared.
                if (((AlertsHistoryActivity) activity).alertsResponse != null && ((AlertsHistoryActivity) activity).alertsResponse.getAlertsPage() != null
                        && !((AlertsHistoryActivity) activity).alertsResponse.getAlertsPage().getPageItems().isEmpty()) {
                    ((AlertsHistoryActivity) activity).alertItems.addAll(((AlertsHistoryActivity) activity).alertsResponse.getAlertsPage().getPageItems());
                    ((AlertsHistoryActivity) activity).alertsAdapter.notifyDataSetChanged();
                    if (!((AlertsHistoryActivity) activity).alertsResponse.getAlertsPage().isMore()) {
                        ((AlertsHistoryActivity) activity).loadMoreAdapter.hasMore.set(false);
                        ((AlertsHistoryActivity) activity).loadMoreAdapter.notifyDataSetChanged();
                    }
                    ((AlertsHistoryActivity) activity).page++;
                    ((AlertsHistoryActivity) activity).emptyView.setVisibility(View.GONE);
                    ((AlertsHistoryActivity) activity).alertsListView.setVisibility(View.VISIBLE);
                } else {
                    ((AlertsHistoryActivity) activity).emptyView.setVisibility(View.VISIBLE);
                    ((AlertsHistoryActivity) activity).alertsListView.setVisibility(View.GONE);
                }
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ((AlertsHistoryActivity) activity).finish();
        }
    }

    public static class ResetNotificationsBadge extends CancelablePleaseWaitTask<AlertsHistoryActivity, Void, Void, AlertsServiceResponse> {

        @Override
        protected final AlertsServiceResponse runInBackground(final Void... params) {
            ((AlertsHistoryActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The alerts service is created on first use
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(applicationContext, application);
            }
            return registry.alertsService.resetBadgeCount();
        }

        @Override
        protected final void onTaskComplete(final AlertsServiceResponse response) {

            // Only a null response is reported. The server-side badge reset needs no other UI
            // feedback.
            if (response == null) {
                UiHelper.showErrorDialog((AlertsHistoryActivity) activity, com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            ((AlertsHistoryActivity) activity).finish();
        }
    }
}
