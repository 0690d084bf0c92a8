/*
 * Robolectric tests of push alerts. They cover re-registering a device enrolled under an older app
 * version, delivering a bank alert as a notification, opening it into the alerts history, and
 * handling a push meant for another user. The constructor seeds the server's pushDevices with the
 * OLD id. signInOnEnrolledDevice stores the same id and an older app version in preferences, signs
 * in, and runs GCMIntentService so the new registration reaches the server. push then delivers the
 * alert payload for the current token and runs the service again to post a notification, which
 * open taps through NotificationLandingActivity. The app field is set at sign-in and must be set
 * before runService or push.
 */
package com.braletec.sig.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.braletec.sig.android.activity.AlertsHistoryActivity;
import com.braletec.sig.android.activity.HomeActivity;
import com.braletec.sig.android.activity.LogOutActivity;
import com.braletec.sig.android.activity.NotificationLandingActivity;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gcm.PushService;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import bankserver.AlertsEndpoints;
import bankserver.BankServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class PushTest {

    /**
     * The registration id held before the test: on the server always, and in preferences for the
     * enrolled-device tests.
     */
    private static final String OLD = "YOUR_GCM_SENDER_ID:old";
    private final BankServer server;
    private Application app;

    public PushTest() throws Exception {
        server = new BankServer();
        // The unquoted keys and values parse because Gson's JsonParser is lenient. The entry marks
        // OLD as an active device of the user.
        server.data.getAsJsonObject("pushDevices").add(OLD, new JsonParser().parse("{userId: jsmith, status: active}"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Push was on for the profile (jsmith's is "RBG" in the app) under an older app version; jsmith signs in, the app registers anew. */
    private void signInOnEnrolledDevice(String profileId) throws Exception {
        AlertsTest.deviceWithPushService(OLD);
        // The stored id with app version 0.9 makes the registration look older than the running
        // app. commit writes synchronously, so sign-in reads these values.
        RuntimeEnvironment.getApplication().getSharedPreferences("application.preferences", Context.MODE_PRIVATE).edit()
                .putString("gcmRegisteredId", OLD).putString("gcmRegisteredInAppVersion", "0.9").commit();
        // Enrollment is stored under the given profile id: RBG matches the signed-in user, and any
        // other id makes the push belong to someone else.
        PreferencesHelper.setAlertsEnrollment(profileId, 1);
        app = LoginTest.signInToAccounts(server).getApplication();
        runService();
    }

    /** Runs the intent GCMReceiver gave GCMIntentService, as the system would. */
    private void runService() throws Exception {
        Intent intent;
        // Skips other started services until the one for GCMIntentService. If none is queued,
        // getNextStartedService gives null and the test fails with an exception.
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!GCMIntentService.class.getName().equals(intent.getComponent().getClassName()));
        // Creates the service and hands it the intent through onStartCommand with flags 0 and
        // start id 1.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
        AppStart.settle();
    }

    /** The bank's alert goes by push to the device; returns the notification posted. */
    private Notification push(String subscriptionId) throws Exception {
        // The alert payload maps each registration token to its message, so the app's current
        // token picks its own copy.
        String token = GCMRegistrar.getRegistrationId(app);
        Bundle data = new Bundle();
        data.putString("aps", AlertsEndpoints.alert(server, "jsmith", subscriptionId).get(token));
        // deliver must return true, or the test fails here.
        assertTrue(PushService.deliver(app, token, data));
        AppStart.settle();
        // Delivery queues another start of the service, and running it posts the notification.
        runService();
        // Takes the first notification posted, which is the pushed one because each test pushes
        // once.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
    }

    private static Activity open(Notification notification) throws Exception {
        // The tap is replayed with the intent saved in the notification's PendingIntent.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Activity landing = Robolectric.buildActivity(NotificationLandingActivity.class, tap).setup().get();
        AppStart.settle();
        return landing;
    }

    /** The new registration goes to the bank; its alert comes as a notification that opens the alerts, clearing the count. */
    @Test
    public void newRegistrationPushNotificationOpensAlerts() throws Exception {
        signInOnEnrolledDevice("RBG");
        JsonObject devices = server.data.getAsJsonObject("pushDevices");
        // Re-registration replaced the device: the new token is on the server and OLD is gone.
        assertTrue(devices.has(GCMRegistrar.getRegistrationId(app)) && !devices.has(OLD));

        Notification notification = push("S1");
        assertEquals("TOTAL CHECKING (1234): Balance below $100.00", shadowOf(notification).getContentText());
        // One alert raises the badge to 1; opening the alerts brings it to 0, both locally and in
        // the server's badge string.
        assertEquals(1, PreferencesHelper.getNotificationsBadge());
        Activity alerts = AlertsTest.follow(open(notification));
        assertEquals(AlertsHistoryActivity.class, alerts.getClass());
        assertTrue(AlertsTest.texts(alerts.getWindow().getDecorView()).contains("Balance below"));
        assertEquals(0, PreferencesHelper.getNotificationsBadge());
        assertEquals("0", server.data.getAsJsonObject("alerts").getAsJsonObject("jsmith").get("badge").getAsString());
    }

    /** The app holds no registration id of its own yet: the bank's update fails as a response, so nothing is stored and the next registration tries again. */
    @Test
    public void registrationWithoutStoredIdIsRetried() throws Exception {
        app = LoginTest.signInToAccounts(server).getApplication();
        // onRegistered is called directly while preferences hold no registration id. The app then
        // stores no version, and the server still has OLD.
        Robolectric.buildService(GCMIntentService.class).create().get().onRegistered(app, "YOUR_GCM_SENDER_ID:new");
        assertNull(app.getSharedPreferences("application.preferences", Context.MODE_PRIVATE).getString("gcmRegisteredInAppVersion", null));
        assertTrue(server.data.getAsJsonObject("pushDevices").has(OLD));
    }

    /** Push belongs to another user of the device: tapping says so; cancel ends the session. */
    @Test
    public void notificationOfOtherUserLogsOut() throws Exception {
        // Enrolls a profile other than the signed-in one, so the push is for another user.
        signInOnEnrolledDevice("other");
        Activity landing = open(push("S2"));
        assertTrue(AlertsTest.dialogTexts().contains(app.getString(R.string.account_alert_error_wrong_user)));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppStart.settle();
        Activity logOut = AlertsTest.follow(landing);
        assertEquals(LogOutActivity.class, logOut.getClass());
        // Logging out leads to Home and ends the authenticated session.
        assertEquals(HomeActivity.class.getName(), LoginTest.nextScreen(logOut).getComponent().getClassName());
        assertFalse(((ChaseApplication) app).hasAuthenticatedSession());
    }
}
