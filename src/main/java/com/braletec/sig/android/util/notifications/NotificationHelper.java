/*
 * Posts a system notification built from a push data bundle, and reads and writes the alerts
 * enrollment kept in preferences. Enrollment is a number, 1 for primary and 2 for secondary
 * alerts, stored together with a profile id. The per-profile checks go through
 * hasMatchingSessionUser, which compares that id with the current session's profile and creates an
 * empty session when none exists. The enable methods write the current profile's id with the
 * chosen number, and isNotificationEnabledGlobally checks the number alone.
 */
package com.braletec.sig.android.util.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.NotificationLandingActivity;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;

public class NotificationHelper {
    /**
     * Starts at 10000 and is incremented before each post, so the first id is 10001. Each
     * notification in a process gets its own id instead of replacing the last one, and the count
     * restarts at 10000 in a new process.
     */
    private static int notificationId = 10000;

    public static void showNotification(Bundle data) {

        // A null bundle posts nothing; keys missing from the bundle below become null strings.
        if(data != null){

            NotificationManager notificationManager =
                    (NotificationManager) ChaseApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

            String title = data.getString("title");
            String message = data.getString("line1");
            String action = data.getString("action_loc_key");

            android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(ChaseApplication.getInstance());

            //Make an intent and the call the builder with the intent.
            Intent intent = new Intent(ChaseApplication.getInstance(), NotificationLandingActivity.class);

            //Give each intent a unique data uri.
            intent.setData(Uri.withAppendedPath(Uri.parse("jpmorgan://data/"), String.valueOf(System.currentTimeMillis())));

            //Bundle up our data from the notification.
            intent.putExtra("action_loc_key", action);

            // The request code is always 0, so the timestamp data URI set above is what makes each
            // intent distinct. With FLAG_UPDATE_CURRENT, equal intents would share one
            // PendingIntent and overwrite its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(ChaseApplication.getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // The message is both the collapsed text and the expanded big text. The bundle title
            // appears only as the ticker, while the content title is a fixed string.
            Notification notification =
                    builder.setContentText(message)
                            .setSound(Uri.parse("content://settings/system/notification_sound"))
                            .setTicker(title)
                            .setSmallIcon(R.drawable.notifications)
                            .setOngoing(false)
                            .setWhen(System.currentTimeMillis())
                            .setAutoCancel(true)
                            .setContentTitle("Chase")
                            .setContentIntent(pendingIntent)
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message))
                            .build();

            //Give the notification an Id.
            notificationId++;

            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * True only when the stored alerts profile id is non-blank and equal to the session profile's
     * id; a fresh session from the null branch is compared like any other.
     */
    private static boolean hasMatchingSessionUser() {
        String userId = PreferencesHelper.getAlertsPrimaryProfileId();
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        String profileId = application.session.profile.getProfileId();
        return !StringUtil.isBlank(userId) && profileId.equals(userId);
    }

    public static boolean isNotificationEnabled(){
        return hasMatchingSessionUser() && PreferencesHelper.getAlertsEnrolled() == 1;
    }

    /**
     * True when the stored setting belongs to the current profile, whatever its value.
     */
    public static boolean isNotificationPreferenceSet(){
        return hasMatchingSessionUser();
    }

    public static boolean isSecondaryNotificationEnabled(){
        return hasMatchingSessionUser() && PreferencesHelper.getAlertsEnrolled() == 2;
    }

    public static boolean isNotificationEnabledGlobally(){
        return PreferencesHelper.getAlertsEnrolled() == 1;
    }

    /**
     * Writes the current session's profile id with level 1, so isNotificationEnabled holds while
     * the session profile id matches and the stored level stays 1.
     */
    public static void enableNotifications(){
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        PreferencesHelper.setAlertsEnrollment(application.session.profile.getProfileId(), 1);
    }

    public static void enableSecondaryNotifications(){
        ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        PreferencesHelper.setAlertsEnrollment(application.session.profile.getProfileId(), 2);
    }
}
