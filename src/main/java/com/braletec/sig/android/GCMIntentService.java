/*
 * Handles GCM callbacks. Incoming messages are parsed from the JSON in the "aps" extra into a
 * title-and-body Bundle, the badge count is raised, and the Bundle is passed to the application
 * through INotification. This happens only while notifications are enabled globally and after
 * ChaseApplication.registerGcm has supplied the application through setApplication. A new
 * registration id is reported to the alerts service when the "is_authenticated" preference written
 * by ChaseApplication.setSession is true. The build version and id are then recorded under
 * "application.preferences", which ChaseApplication.registerGcm reads to decide whether to
 * re-register.
 */
package com.braletec.sig.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.ServiceRegistryBuilder;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {
    /**
     * Stays null until setApplication is called, and until then onMessage and onUnregistered
     * ignore events.
     */
    private static ChaseApplication application;

    public static void setApplication(final ChaseApplication application) {
        GCMIntentService.application = application;
    }

    public GCMIntentService() {
        super("YOUR_GCM_SENDER_ID");
        Log.e("NOTIFICATIONS", "CREATING THE SERVICE");
    }

    @Override
    protected final void onError(final Context context, final String msg) {
        Log.e("NOTIFICATIONS", "Error " + msg);
    }

    @Override
    protected final void onMessage(final Context context, final Intent intent) {
        Log.e("NOTIFICATIONS", "Message " + intent);
        if (NotificationHelper.isNotificationEnabledGlobally() && application != null) {
            try {
                String message = intent.getStringExtra("aps");
                JSONObject messageObj = new JSONObject(message);
                Bundle bundle = new Bundle();
                // Example: {"badge": 2, "alert": {"body": "Hi"}} stores badge 3 and puts "Hi" in
                // line1; a message with no badge stores 1.
                int badge = messageObj.optInt("badge", 0);
                PreferencesHelper.setNotificationsBadge(++badge);
                // A missing "alert" object or "body" string throws JSONException, which the catch
                // below prints, and the notification is dropped.
                message = messageObj.getJSONObject("alert").getString("body");
                bundle.putString("title", "You have received a notification");
                bundle.putString("line1", message);
                bundle.putString("line2", null);
                if(messageObj.getJSONObject("alert").has("action_loc_key")) {
                    bundle.putString("action_loc_key", messageObj.getJSONObject("alert").getString("action_loc_key"));
                }
                application.onNotification(bundle);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //Implement this interface in the calling class
    public interface INotification {
        /**
         * Body of the message to be displayed
         */
        abstract void onNotification(Bundle notification);
    }

    @Override
    protected final void onRegistered(final Context context, final String registrationId) {
        Log.d("NOTIFICATIONS", "REGISTER RegistrationId = " + registrationId);
        ChaseApplication app = ChaseApplication.getInstance();
        SharedPreferences settings = app.getSharedPreferences("application.preferences", MODE_PRIVATE);
        String versionStored = settings.getString("gcmRegisteredInAppVersion", null);
        // Registration bookkeeping runs at most once per build version.
        if (app.getString(R.string.app_build_version).equals(versionStored)) {
            // already registered for this app version
            return;
        }

        String oldGcmRegId = app.getSharedPreferences("application.preferences", MODE_PRIVATE)
                .getString("gcmRegisteredId", null);
        Log.d("NOTIFICATIONS", "REGISTER Updating old registration " + oldGcmRegId + " with " + registrationId);

        boolean exceptionLoggedIn = false;
        // Signed-out users skip the server update, and the id is then only stored locally.
        if (app.getSharedPreferences("application.preferences", MODE_PRIVATE)
                .getBoolean("is_authenticated", false)) {
            JPServiceRegistry jpServiceRegistry = ServiceRegistryBuilder.getRegistry();
            ChaseApplication application = ChaseApplication.getInstance();
            Context appContext = application.getApplicationContext();
            ChaseApplication app2 = ChaseApplication.getInstance();
            if (jpServiceRegistry.alertsService == null) {
                jpServiceRegistry.alertsService = new AlertsService(appContext, app2);
            }
            AlertsService service = jpServiceRegistry.alertsService;
            // The old token is the one stored here: GCM stores the new id before this callback.
            service.deviceToken = oldGcmRegId;
            exceptionLoggedIn = service.updateRegistrationId(registrationId)
                    .hasErrors();
        }
        // Storing is skipped only when the user is signed in and the server update reported
        // errors. The version then stays unrecorded, so a later registerGcm(true) requests
        // registration again.
        boolean exceptionLoggedOut = app.getSharedPreferences("application.preferences", MODE_PRIVATE)
                .getBoolean("is_authenticated", false) && exceptionLoggedIn;
        if (exceptionLoggedOut) {
            //do not update now
            return;
        }
        // Stores the id GCMRegistrar now holds rather than the callback argument.
        String newRegId = GCMRegistrar.getRegistrationId(app);
        String currentVersion = app.getString(R.string.app_build_version);
        SharedPreferences.Editor edits =
                app.getSharedPreferences("application.preferences", MODE_PRIVATE).edit();
        edits.putString("gcmRegisteredInAppVersion", currentVersion);
        edits.putString("gcmRegisteredId", newRegId);
        edits.commit();
    }

    @Override
    protected final void onUnregistered(final Context context, final String registrationId) {
        Log.e("NOTIFICATIONS", "Unregister RegistrationId " + registrationId);
        // The stored notification id is cleared only after the application has been set.
        if (application != null) {
            PreferencesHelper.removePreference("notificationId");
            GCMRegistrar.setRegisteredOnServer(context, false);
        }
    }

    public interface AlertsHandler {
        void onAlertsEnrolled();

        void onAlertsEnrollmentFailed();

        void onAlertsSuspended();

        void onAlertsResumeFailed();

        void onAlertsSuspensionFailed();

        void onAlertsResumed();

        void onAlertsUnregistered();

    }
}
