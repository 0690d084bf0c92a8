/*
 * Loads the alert subscriptions after the authenticated screen is created and shows their
 * descriptions in a plain list. onAuthenticatedCreate stores the ACCOUNT extra before it starts
 * GetAlertSubscriptionTask, whose background work reads that extra back through getAccountId.
 * onTaskComplete then either shows the service errors or passes the list to displaySubscriptions.
 * The subscriptions field keeps the same list the adapter was built from, so a tapped position
 * indexes the matching subscription when AlertEditActivity is started.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.AlertSubscriptionInfo;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.alerts.AlertSubscriptionResponse;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.ArrayList;

/**
 * Lists the alerts of the account passed as the ACCOUNT extra or, for the online security row
 * (ONLINE_SECURITY_ITEM_ID, no account), the alerts tied to no account. Picking an alert opens
 * AlertEditActivity for it.
 */
@ScreenDetail(values = "alerts/settings/manage")
public class ManageAlertsActivity extends AuthenticatedNavDrawerActivity {

    /**
     * Null when the screen was opened without an ACCOUNT extra; the task's background work reads
     * it through getAccountId.
     */
    private Account account;

    /**
     * Kept in the same order as the adapter's row texts, which lets a click position pick a
     * subscription; set only after the task succeeds.
     */
    private ArrayList<AlertSubscriptionInfo> subscriptions;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_list);
        setTitle(R.string.alert_manage_alerts_for);
        // Must be set before the task starts, because runInBackground asks for the account id.
        account = (Account) getIntent().getSerializableExtra("ACCOUNT");
        executeTask(GetAlertSubscriptionTask.class, new Void[0]);
    }

    /**
     * Null for the online security alerts, so the service sends no account id.
     */
    private String getAccountId() {
        return account != null ? account.getId() : null;
    }

    private void displaySubscriptions(ArrayList<AlertSubscriptionInfo> subscriptions) {
        this.subscriptions = subscriptions;
        // One row text per subscription, in list order, so row i shows the description of
        // subscriptions.get(i); an empty list gives an empty ListView.
        ArrayList<String> names = new ArrayList<String>();
        for (AlertSubscriptionInfo info : subscriptions) {
            names.add(info.getAlertSubscription().getDesc());
        }
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);
                Intent intent = new Intent(ManageAlertsActivity.this, AlertEditActivity.class);
                // The position comes from the adapter built on names, so it indexes the
                // subscriptions field directly; for example, tapping the third row sends
                // subscriptions.get(2).
                intent.putExtra("ALERT_SUBSCRIPTION", ManageAlertsActivity.this.subscriptions.get(position).getAlertSubscription());
                // Passes the same id the list was loaded with, so the editor works on this
                // account's subscriptions or on the account-less ones.
                intent.putExtra("ACCOUNT_ID", getAccountId());
                startActivity(intent);
            }
        });
    }

    public static class GetAlertSubscriptionTask extends CancelablePleaseWaitTask<ManageAlertsActivity, Void, Void, AlertSubscriptionResponse> {
        @Override
        protected final AlertSubscriptionResponse runInBackground(Void... params) {
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            // The alerts service is created on first use and kept in the shared registry, so later
            // tasks reuse this instance.
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            return registry.alertsService.getAlertSubscription(activity.getAccountId());
        }

        @Override
        protected final void onTaskComplete(AlertSubscriptionResponse response) {
            // On errors the list is left as it was and only the error dialog shows.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(activity, response.getErrorMessages());
            } else {
                ArrayList<AlertSubscriptionInfo> subscriptions = response.getAlertSubscriptions();
                // A missing list is replaced with an empty one so displaySubscriptions can loop
                // over it without a null check.
                activity.displaySubscriptions(subscriptions != null ? subscriptions : new ArrayList<AlertSubscriptionInfo>());
            }
        }
    }
}
