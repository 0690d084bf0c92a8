/*
 * Reads the alert subscription and account id from the intent. It shows the threshold field only
 * when the alert has a threshold. On save, it builds a one-subscription ModifyAlertsRequest that
 * copies the alert's ids and devices and takes the threshold value from the input. ModifyAlertTask
 * creates the alerts service in the shared registry if needed, sends the request together with the
 * screen's account id, and then either lists the errors in a dialog or closes the screen.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.braletec.sig.analytics.AlertsBehaviorAnalyticsAspect;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.AlertSubscription;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.service.alerts.AlertsServiceResponse;
import com.braletec.sig.android.service.alerts.ModifyAlertsRequest;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits one alert (the ALERT_SUBSCRIPTION extra) of the account in ACCOUNT_ID: its threshold, if
 * it has one. Save sends the alert back through the alerts service's modify call.
 */
@ScreenDetail(values = "alerts/settings/edit")
public class AlertEditActivity extends AuthenticatedNavDrawerActivity {

    public View thresholdContainer;

    public EditText thresholdInput;

    private AlertSubscription subscription;

    private String accountId;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_alert_edit);
        // The extra must be present, since the next lines read the subscription without a null
        // check.
        subscription = (AlertSubscription) getIntent().getSerializableExtra("ALERT_SUBSCRIPTION");
        accountId = getIntent().getStringExtra("ACCOUNT_ID");
        setTitle(subscription.getDesc());

        thresholdContainer = findViewById(R.id.alert_threshold_container);
        thresholdInput = (EditText) findViewById(R.id.alert_threshold_input);
        // Alerts without a threshold have nothing to edit here.
        if (subscription.getThreshold() != null) {
            // The field starts with the alert's current threshold value.
            thresholdInput.setText(subscription.getThreshold().getValue());
        } else {
            // With the container hidden, the input is never read, because buildRequest makes the
            // same null check before it uses the field.
            thresholdContainer.setVisibility(View.GONE);
        }
        AlertsBehaviorAnalyticsAspect.aspectOf();
        AlertsBehaviorAnalyticsAspect.updateContentDescription(this);

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // The request is built on the UI thread at click time, so it holds the text as
                // typed when Save is pressed.
                executeTask(ModifyAlertTask.class, buildRequest());
            }
        });
    }

    /**
     * The alert as the service knows it, with the threshold value from the input.
     */
    private ModifyAlertsRequest buildRequest() {
        // The account id goes into the request and is also passed separately to modifyAlert from
        // the task.
        ModifyAlertsRequest request = new ModifyAlertsRequest();
        request.setAccountId(accountId);
        // ModifiedSubscription is an inner class, so each instance is created through the request
        // it belongs to; Threshold is created through its subscription in the same way.
        ModifyAlertsRequest.ModifiedSubscription modified = request.new ModifiedSubscription();
        modified.setSubscriptionId(subscription.getSubscriptionId());
        modified.setSubscriptionTypeId(subscription.getSubscriptionTypeId());
        // Ids and devices are copied unchanged from the loaded alert, so the threshold value is
        // the only thing this screen can change.
        modified.setDevices(subscription.getDevices());
        if (subscription.getThreshold() != null) {
            ModifyAlertsRequest.ModifiedSubscription.Threshold threshold = modified.new Threshold();
            // String.valueOf turns the id into the text form that the request's threshold holds.
            threshold.setThresholdId(String.valueOf(subscription.getThreshold().getThresholdId()));
            // The text is sent as typed; an empty field sends an empty value.
            threshold.setValue(thresholdInput.getText().toString());
            modified.setThreshold(threshold);
        }
        // The request always carries exactly one subscription: the alert being edited.
        List<ModifyAlertsRequest.ModifiedSubscription> subscriptions = new ArrayList<ModifyAlertsRequest.ModifiedSubscription>();
        subscriptions.add(modified);
        request.setSubscriptions(subscriptions);
        return request;
    }

    /**
     * Closes the screen once the change is saved; errors are shown and the screen stays.
     */
    public static class ModifyAlertTask extends CancelablePleaseWaitTask<AlertEditActivity, Object, Void, AlertsServiceResponse> {
        @Override
        protected final AlertsServiceResponse runInBackground(Object... params) {
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            // Created once and kept in the shared registry, so later alert tasks reuse the same
            // service.
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(ChaseApplication.getInstance().getApplicationContext(), ChaseApplication.getInstance());
            }
            // params[0] is the request built on the UI thread; the account id is read from the
            // screen that started the task.
            return registry.alertsService.modifyAlert((ModifyAlertsRequest) params[0], activity.accountId);
        }

        @Override
        protected final void onTaskComplete(AlertsServiceResponse response) {
            // On errors the screen stays open with its input, so the user can correct the value
            // and save again.
            if (response.hasErrors()) {
                UiHelper.showErrorListDialog(activity, response.getErrorMessages());
            } else {
                activity.finish();
            }
        }
    }
}
