/*
 * Resumes push alerts for this device and reports the outcome. resumeAlerts reads the GCM
 * registration id, stores it on the shared alerts service and asks it to resume notifications.
 * onTaskComplete either shows fatal errors and tells a handler activity of the failure, or enables
 * notifications and tells a handler activity that alerts resumed. Unlike enrollment, no
 * application-level handler is notified.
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
 * Resumes user for GCM Push Notifications.
 */
public class AlertsResumingTask extends PleaseWaitTask {

    /**
     * Pre-built so that a thrown exception can still be recorded as a fatal error and returned.
     */
    private AlertsServiceResponse alertsResponse = new AlertsServiceResponse();

    public AlertsResumingTask() {
        super();
    }

    @Override
    protected final Object runInBackground(Object... args) {
        return resumeAlerts();
    }

    @Override
    protected final void onTaskComplete(Object result) {
        AlertsServiceResponse response = (AlertsServiceResponse) result;

        // resuming this device failed, show the errors
        if (response.hasFatalErrors()) {
            // The error list is shown first; a handler activity is then told and the method
            // returns, while any other activity gets only the dialog.
            UiHelper.showErrorListDialog(activity, response.getErrorMessages());

            // notify the current screen if it handles alerts
            if (activity instanceof GCMIntentService.AlertsHandler) {
                ((GCMIntentService.AlertsHandler) activity).onAlertsResumeFailed();
                return;
            }
        } else {
            // Notifications are enabled before the screen callback runs.
            NotificationHelper.enableNotifications();

            // notify the current screen if it handles alerts
            if (activity instanceof GCMIntentService.AlertsHandler) {
                ((GCMIntentService.AlertsHandler) activity).onAlertsResumed();
            }
        }
    }

    private AlertsServiceResponse resumeAlerts() {
        ChaseApplication application = ChaseApplication.getInstance();

        // get the gcm device registration id
        String deviceRegistrationId = GCMRegistrar.getRegistrationId(application);

        JPServiceRegistry registry = ServiceRegistryBuilder.getRegistry();
        Context applicationContext = application.getApplicationContext();
        if (registry.alertsService == null) {
            registry.alertsService = new AlertsService(applicationContext, application);
        }
        AlertsService resumeService = registry.alertsService;
        // The shared service keeps the token between calls, so it is reset to the current
        // registration id each time.
        resumeService.deviceToken = deviceRegistrationId;

        try {
            alertsResponse = resumeService.resumeNotifications();

        } catch (Exception e) {

            // Catching every exception turns a failed call into a fatal error on the pre-built
            // response.
            alertsResponse.addGenericFatalError(e, "Notification Resuming Service Failed", activity, ChaseApplication.getInstance());
        }

        return alertsResponse;
    }

}
