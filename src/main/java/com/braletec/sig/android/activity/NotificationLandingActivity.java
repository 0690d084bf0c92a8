/*
 * Routes a tap on a push notification and then finishes without a layout of its own. It clears
 * every notification of this app and reads "action_loc_key" from the intent. When the session is
 * authenticated, an action leads to the flavor landing screen or HomeActivity, and no action leads
 * to alerts history or a wrong-user dialog. When it is not, HomeActivity starts in a fresh task
 * with the notification_flow flag. The dialog builder is public and static, and its listener also
 * handles an AccountsActivity host.
 */
package com.braletec.sig.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.braletec.sig.android.view.JPDialog;

public class NotificationLandingActivity extends Activity {
    /**
     * Passed to showDialog and matched in onCreateDialog to build the wrong-user dialog.
     */
    private static final int WRONG_USER_DIALOG = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification this app has posted, not only the one that was tapped.
        notificationManager.cancelAll();
        Intent intent = getIntent();
        String pushNotificationAction = null;
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // A missing key gives null, which is handled the same as having no action.
                pushNotificationAction = extras.getString(
                        "action_loc_key", null);
            }
        }
        if (ChaseApplication.getInstance().hasAuthenticatedSession()) {
            Intent nextIntent;
            if (pushNotificationAction != null) {
                // portal home page
                if (ChaseApplication.getInstance()
                        .getSharedPreferences(
                                "application.preferences",
                                Context.MODE_PRIVATE)
                        .getBoolean("is_authenticated", false)) {
                    // Create Landing Activity based on App Flavor
                    new AppFlavor();
                    nextIntent = new Intent(this,
                            AppFlavor.getLandingActivityClass());
                    // The match ignores case, so "rc" or "RC" becomes
                    // "pushNotificationActivationScreen", and any other action puts a null extra.
                    String action =
                            "RC".equalsIgnoreCase(pushNotificationAction) ? "pushNotificationActivationScreen"
                                    : null;
                    nextIntent.putExtra("pushNotificationAction", action);
                    nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(nextIntent);
                    finish();
                    // Returns early so the HomeActivity fallback below is not built for a user who
                    // already passed the is_authenticated check.
                    return;
                }
                // Reached when the session exists but the "is_authenticated" preference is false
                // or missing.
                nextIntent = new Intent(this, HomeActivity.class);
                String action =
                        "RC".equalsIgnoreCase(pushNotificationAction) ? "pushNotificationActivationScreen"
                                : null;
                nextIntent.putExtra("pushNotificationAction", action);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else {
                // notification history
                if (NotificationHelper.isNotificationEnabled() == false) {
                    showDialog(WRONG_USER_DIALOG);
                    return;
                }
                nextIntent = new Intent(this, AlertsHistoryActivity.class);
                nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            startActivity(nextIntent);
            finish();
        } else {
            // launch home page with notification flow flag
            Intent splashScreen = new Intent(this, HomeActivity.class);
            if (pushNotificationAction != null) {
                String action =
                        "RC".equalsIgnoreCase(pushNotificationAction) ? "pushNotificationActivationScreen"
                                : null;
                splashScreen.putExtra("pushNotificationAction", action);
                splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // The pre-login screen is skipped only when the notification carried an action.
                PreferencesHelper.setShowPreLoginScreen(false);
            }

            splashScreen.putExtra("notification_flow", true);

            // FLAG_ACTIVITY_CLEAR_TASK only exists from Honeycomb on, so older versions get
            // NEW_TASK alone and the existing task is not cleared.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                splashScreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                splashScreen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(splashScreen);
            finish();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == WRONG_USER_DIALOG) {
            return createWrongUserDialog(this);
        }
        // Other ids get no dialog.
        return null;
    }

    public static AlertDialog createWrongUserDialog(final Activity activity) {
        JPDialog.Builder builder = new JPDialog.Builder(activity);
        WrongUserDialogOnClickListener listener = new WrongUserDialogOnClickListener(
                activity);

        // The dialog has no title. Positive is labelled log in and negative is labelled cancel,
        // and the listener acts on both.
        builder.setTitle(null)
                .setMessage(R.string.account_alert_error_wrong_user)
                .setPositiveButton(R.string.dialog_btn_text_log_in, listener)
                .setNegativeButton(
                        R.string.ic__id_principal_memberidlp__cancel, listener);
        return builder.create();
    }

    private static class WrongUserDialogOnClickListener implements
            DialogInterface.OnClickListener {
        private Activity activity;

        private WrongUserDialogOnClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            BehaviorAnalyticsAspect.aspectOf();
            BehaviorAnalyticsAspect.trackAlertButtonClick(dialogInterface, which);
            // The dialog is dismissed before the host is finished or navigates away.
            dialogInterface.dismiss();
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                // Finish a NotificationLandingActivity, or let the
                // AccountsActivity show its enrollment dialogs.
                if (activity instanceof NotificationLandingActivity) {
                    activity.finish();
                } else if (activity instanceof AccountsActivity) {
                    AccountsActivity accountsActivity = (AccountsActivity) activity;
                    accountsActivity.showEnrollmentDialogs();
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                // The negative button logs out with wasBecauseSessionTimedOut false, then finishes
                // the host. Any other button value, such as neutral, falls through with no action.
                Intent logOutIntent = new Intent(activity,
                        LogOutActivity.class);

                logOutIntent.putExtra(
                        "wasBecauseSessionTimedOut", false);
                activity.startActivity(logOutIntent);

                activity.finish();
            }
        }
    }

}
