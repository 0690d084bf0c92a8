/*
 * Registers this device for push alerts and tells interested screens how it went. runInBackground
 * delegates to enrollAlerts, which reads the device's GCM registration id, sets it on the shared
 * alerts service and calls its enrollment. onTaskComplete then either shows the fatal errors, or
 * enables notifications and notifies both the current activity and the handler held by the
 * application.
 */
package com.braletec.sig.android.activity.task;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.GCMIntentService;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.service.alerts.AlertsServiceResponse;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.google.android.gcm.GCMRegistrar;

/**
 * Enrolls user for GCM Push Notifications.
 */
public class AlertsEnrollmentTask extends PleaseWaitTask {

    /**
     * Starts as an empty response so the catch block has an object to record the failure on when
     * the service call throws.
     */
    private AlertsServiceResponse alertsResponse = new AlertsServiceResponse();

    public AlertsEnrollmentTask() {
        super();
    }

    @Override
    protected final Object runInBackground(Object... args) {
        return enrollAlerts();
    }

    @Override
    protected final void onTaskComplete(Object result) {
        AlertsServiceResponse response = (AlertsServiceResponse) result;

        // enrolling this device failed, show the errors
        if (response.hasFatalErrors()) {

            UiHelper.showErrorListDialog(activity, response.getErrorMessages());

            // notify the current screen if it handles alerts
            if (activity instanceof GCMIntentService.AlertsHandler) {
                ((GCMIntentService.AlertsHandler) activity).onAlertsEnrollmentFailed();
                return;
            }
        } else {
            NotificationHelper.enableNotifications();

            // notify the current screen if it handles alerts
            if (activity instanceof GCMIntentService.AlertsHandler) {
                ((GCMIntentService.AlertsHandler) activity).onAlertsEnrolled();
            }

            // also notify the handler registered on the application
            GCMIntentService.AlertsHandler handler = ChaseApplication.getInstance().accountsActivity;
            if (handler != null) {
                handler.onAlertsEnrolled();
            }
        }
    }

    private AlertsServiceResponse enrollAlerts() {
        ChaseApplication application = ChaseApplication.getInstance();

        // get the gcm device registration id
        String deviceRegistrationId = GCMRegistrar.getRegistrationId(application);

        JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
        Context applicationContext = application.getApplicationContext();
        if (registry.alertsService == null) {
            registry.alertsService = new AlertsService(applicationContext, application);
        }
        AlertsService enrollmentService = registry.alertsService;
        // The registration id is set on the shared service before the call, replacing any token an
        // earlier alerts task left there.
        enrollmentService.deviceToken = deviceRegistrationId;

        try {
            // try to enroll this device for push notifications
            alertsResponse = enrollmentService.enrollNotifications();

        } catch (Exception e) {

            // Any exception from the call is recorded as a fatal error, so onTaskComplete receives
            // a response with errors instead of the task failing.
            alertsResponse.addGenericFatalError(e, "Notification Enrollment Service Failed", activity, ChaseApplication.getInstance());
        }

        return alertsResponse;
    }
}
