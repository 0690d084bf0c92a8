/*
 * Shows the user's alert-enabled accounts and a switch for turning alerts on or off, and keeps
 * that switch in step with the alert tasks' results. GetAccountsTask fetches the accounts in the
 * background and hands them to populateAccounts, which fills the list and wires
 * AccountItemClickListener. Turning the switch runs toggleListener, which opens a confirmation
 * dialog built in onCreateDialog; its buttons start the enrollment, resume or suspension task. The
 * AlertsHandler callbacks then set the switch to its final position. pendingToggleDialog,
 * enrollmentPending and accounts are saved in onSaveInstanceState and read back in
 * onAuthenticatedCreate.
 */
package com.braletec.sig.android.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.braletec.sig.analytics.AlertsBehaviorAnalyticsAspect;
import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.AppFlavor;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.GCMIntentService;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.AlertsEnrollmentTask;
import com.braletec.sig.android.activity.task.AlertsResumingTask;
import com.braletec.sig.android.activity.task.AlertsSuspensionTask;
import com.braletec.sig.android.activity.task.CancelablePleaseWaitTask;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.service.SplashResponse;
import com.braletec.sig.android.service.alerts.AlertsAccountsServiceResponse;
import com.braletec.sig.android.service.alerts.AlertsService;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.notifications.NotificationHelper;
import com.braletec.sig.android.view.AlertsAccountsAdapter;
import com.braletec.sig.android.view.JPDialog;

import java.util.ArrayList;

/**
 * Implements GCMIntentService.AlertsHandler so the alert tasks can report success or failure back
 * to this screen, which then sets the switch or hides the notification box.
 */
@ScreenDetail(values = "alerts/settings/account/picker")
public class AlertsSettingsActivity extends AuthenticatedNavDrawerActivity implements GCMIntentService.AlertsHandler {
    /**
     * Bundle keys; onSaveInstanceState writes and onAuthenticatedCreate reads under the same three
     * keys, so they must stay equal on both sides.
     */
    private static String accountsWithAlertsKey = "ACCOUNTS_WITH_ALERTS";
    private static String isInToggleDialogKey = "IS_IN_TOGGLE_DIALOG";
    private static String isSwitchingOverAlertsKey = "IS_SWITCHING_OVER_ALERTS_TO_CURRENT_CUSTOMER";
    /**
     * True from the moment the user flips the switch until a button of dialog 1 or 2 is pressed;
     * updateToggleState uses it to keep the switch where the user left it while the dialog is
     * open.
     */
    private boolean pendingToggleDialog = false;
    /**
     * Set only when enrollment starts from dialog 0, so onAlertsEnrolled resets the notifications
     * badge just for that path.
     */
    private boolean enrollmentPending = false;

    /**
     * Held so it survives a restart via the bundle and so the item click listener can tell account
     * rows from the footer.
     */
    ArrayList<Account> accounts;

    /**
     * Opens ManageAlertsActivity for the tapped row, passing either the tapped account or a flag
     * for the footer row.
     */
    private class AccountItemClickListener implements ListView.OnItemClickListener {
        private AlertsSettingsActivity activity = AlertsSettingsActivity.this;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
            try {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemClick(parent, position);

                Intent intent = new Intent(activity, ManageAlertsActivity.class);

                // The footer is added after the account rows, so its position equals
                // accounts.size(); with 3 accounts, positions 0 to 2 pass an Account and position
                // 3 passes the flag.
                if (position < accounts.size()) {
                    intent.putExtra("ACCOUNT", (Account) parent.getAdapter().getItem(position));
                } else {
                    intent.putExtra("ONLINE_SECURITY_ITEM_ID", true);
                }

                activity.startActivity(intent);
            } finally {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackAdapterItemSelection(parent, view, position);
            }
        }
    }

    /**
     * Dialog 0 comes from the notification box, dialog 1 from switching on and dialog 2 from
     * switching off; any other id goes to the superclass.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        JPDialog.Builder builder = new JPDialog.Builder(this);

        switch (id) {
        case 0: {
            final AlertsSettingsActivity activity = AlertsSettingsActivity.this;

            builder.setMessage(R.string.message_alerts_settings_3).setCancelable(true)
                    .setPositiveButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(arg0, arg1);
                        }
                    }).setNegativeButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            BehaviorAnalyticsAspect.aspectOf();
                            BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                            // Marks this enrollment as started here so onAlertsEnrolled resets the
                            // badge once it succeeds.
                            activity.enrollmentPending = true;
                            activity.executeTask(AlertsEnrollmentTask.class, new Void[] {});
                        }
                    }).setTitle(R.string.title_alerts_settings_3);

            return builder.create();
        }
        // Dialogs 1 and 2 cannot be cancelled, so pendingToggleDialog is always cleared by one of
        // the two buttons.
        case 1: {
            final AlertsSettingsActivity activity = AlertsSettingsActivity.this;

            builder.setMessage(R.string.message_alerts_settings_2).setTitle(R.string.enroll_alerts_title).setCancelable(
                    false).setPositiveButton(R.string.button_positive_2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    // This button undoes the user's switch-on; the suppress flag stops the
                    // programmatic setChecked from opening a dialog again.
                    activity.pendingToggleDialog = false;
                    activity.suppressToggleListener = true;
                    ((SwitchCompat) activity.findViewById(R.id.alerts_toggle)).setChecked(false);
                    activity.suppressToggleListener = false;
                }
            }).setNegativeButton(R.string.button_negative_2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    activity.pendingToggleDialog = false;
                    // Runs enrollment when the stored value is 0 and resuming when it is 2; for
                    // any other value no task runs and the switch stays on until updateToggleState
                    // next sets it.
                    if (PreferencesHelper.getAlertsEnrolled() == 0) {
                        activity.executeTask(AlertsEnrollmentTask.class, new Void[] {});
                    } else if (PreferencesHelper.getAlertsEnrolled() == 2) {
                        activity.executeTask(AlertsResumingTask.class, new Void[] {});
                    }
                }
            });

            return builder.create();
        }
        case 2: {
            final AlertsSettingsActivity activity = AlertsSettingsActivity.this;

            builder.setMessage(R.string.message_alerts_settings).setTitle(R.string.title_alerts_settings).setCancelable(
                    false).setPositiveButton(R.string.button_positive, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    // This button undoes the user's switch-off by putting the switch back on
                    // without triggering the listener.
                    activity.pendingToggleDialog = false;
                    activity.suppressToggleListener = true;
                    ((SwitchCompat) activity.findViewById(R.id.alerts_toggle)).setChecked(true);
                    activity.suppressToggleListener = false;
                }
            }).setNegativeButton(R.string.button_negative_2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackAlertButtonClick(dialog, id);
                    activity.pendingToggleDialog = false;
                    // The switch stays off until onAlertsSuspended or onAlertsSuspensionFailed
                    // sets its final state.
                    activity.executeTask(AlertsSuspensionTask.class, new Void[] {});
                }
            });

            return builder.create();
        }
        default:
            return super.onCreateDialog(id);
        }
    }

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.activity_alerts_settings);
        setTitle(R.string.title_alerts_settings_2);

        ChaseApplication application = (ChaseApplication) getApplication();
        // Falls back to an empty Session and SplashResponse so the blocked check below works
        // without a loaded session.
        if (application.session == null) {
            application.session = new Session();
        }
        SplashResponse splashResponse = application.session.splashResponse;
        if (splashResponse == null) {
            splashResponse = new SplashResponse();
        }

        // When alerts are blocked only the message is shown and no accounts are fetched, so the
        // list stays hidden.
        if (splashResponse.isAlertsBlocked()) {
            UiHelper.showSimpleDialog(AlertsSettingsActivity.this, splashResponse.getAlertsMessage());
        } else {
            if (savedInstanceState == null) {
                executeTask(GetAccountsTask.class, new Void[] {});
            } else {
                // If the fetch is still running across a restart, its onTaskComplete fills the
                // list, so the saved values are not read here.
                boolean isTaskRunning = taskContext.getTask(GetAccountsTask.class).getStatus().equals(
                        AsyncTask.Status.RUNNING);
                if (!isTaskRunning) {
                    accounts = (ArrayList<Account>) savedInstanceState.getSerializable(accountsWithAlertsKey);
                    pendingToggleDialog = savedInstanceState.getBoolean(isInToggleDialogKey);
                    enrollmentPending = savedInstanceState.getBoolean(isSwitchingOverAlertsKey);
                    populateAccounts(accounts);
                }
            }
        }
    }

    @Override
    protected final void onAuthenticatedResume() {
        super.onAuthenticatedResume();

        // Shows the turn-on box only when the app can register and neither notification setting is
        // on while notifications are enabled globally; updateToggleState tests the exact opposite,
        // so the box and the switch section never appear together.
        if (((ChaseApplication) getApplication()).canRegisterGcm() && !NotificationHelper.isNotificationEnabled()
                && !NotificationHelper.isSecondaryNotificationEnabled() && NotificationHelper.isNotificationEnabledGlobally()) {
            View notificationBox = findViewById(R.id.alerts_turn_on_notification);
            notificationBox.setVisibility(View.VISIBLE);

            final AlertsSettingsActivity activity = this;

            notificationBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(arg0);
                    // Dialog 0 asks whether to turn notifications on and can start enrollment.
                    activity.showDialog(0);
                }
            });
        }

        // Runs on every resume so the switch reflects any change made while the screen was away.
        updateToggleState();
        new AppFlavor();

        this.showDetailAlert(this.getString(R.string.alerts_settings_text_2), this.getString(R.string.alerts_settings_text));
    }

    /**
     * Static so it holds no reference to a particular activity instance; it reaches the screen
     * through the task's activity field.
     */
    public static class GetAccountsTask extends CancelablePleaseWaitTask {
        @Override
        protected final Object runInBackground(Object... args) {
            ((AlertsSettingsActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // Creates the alerts service once and keeps it in the shared registry, so later
            // fetches reuse it.
            if (registry.alertsService == null) {
                registry.alertsService = new AlertsService(applicationContext, application);
            }
            return registry.alertsService.getAlertsAccounts();
        }

        @Override
        protected final void onTaskComplete(Object response) {
            AlertsAccountsServiceResponse jpResponse = (AlertsAccountsServiceResponse) response;

            // On errors the list is never populated and a dialog shows the service messages.
            if (jpResponse.hasErrors()) {
                UiHelper.showServiceErrorsDialog((AlertsSettingsActivity) activity, jpResponse.getErrorMessages());
            } else {
                ArrayList<Account> accounts = jpResponse.getAccounts();
                ((AlertsSettingsActivity) activity).accounts = accounts;
                ((AlertsSettingsActivity) activity).populateAccounts(accounts);
            }
        }

        /**
         * Closes the screen when the wait is cancelled, since nothing would fill the list.
         */
        @Override
        protected void onCancelled() {
            ((AlertsSettingsActivity) activity).finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        savedInstanceState.putSerializable(accountsWithAlertsKey, accounts);
        savedInstanceState.putBoolean(isInToggleDialogKey, pendingToggleDialog);
        savedInstanceState.putBoolean(isSwitchingOverAlertsKey, enrollmentPending);
    }

    private ListView accountsList;

    /**
     * May run after a fetch or after a restore; the accounts field is assigned before any row can
     * be tapped.
     */
    private void populateAccounts(ArrayList<Account> accounts) {
        accountsList = (ListView) findViewById(R.id.manage_accounts_list);

        // A null list becomes an empty one and is stored in the field, so the click listener can
        // still call accounts.size() and only the footer row is shown.
        if (accounts == null) {
            accounts = new ArrayList<Account>();
            this.accounts = accounts;
        }

        // The footer is added before the adapter is set, so it sits after the account rows as the
        // click listener expects.
        accountsList.addFooterView(getLayoutInflater().inflate(R.layout.alerts_settings_item, null));

        AlertsAccountsAdapter adapter;

        adapter = new AlertsAccountsAdapter(this, R.layout.alerts_settings_item_2, accounts);
        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(new AccountItemClickListener());

        accountsList.setVisibility(View.VISIBLE);
    }

    // Set while the switch is changed in code, so the toggle listener ignores the change.
    private boolean suppressToggleListener = false;

    @Override
    public final void onAlertsEnrolled() {
        // Only the enrollment started from dialog 0 resets the notifications badge; the flag is
        // cleared so a later callback does not reset it again.
        if (enrollmentPending) {
            enrollmentPending = false;
            PreferencesHelper.setNotificationsBadge(0);
        }
        // Enrollment succeeded, so the turn-on box is hidden and the switch section is refreshed.
        this.findViewById(R.id.alerts_turn_on_notification).setVisibility(View.GONE);
        updateToggleState();
    }

    /**
     * Puts the switch back off and drops the pending flag so a later success does not reset the
     * badge.
     */
    @Override
    public final void onAlertsEnrollmentFailed() {
        suppressToggleListener = true;
        ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(false);
        suppressToggleListener = false;
        enrollmentPending = false;
    }

    @Override
    public final void onAlertsSuspended() {
        suppressToggleListener = true;
        ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(false);
        suppressToggleListener = false;
    }

    @Override
    public final void onAlertsResumeFailed() {
        suppressToggleListener = true;
        ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(false);
        suppressToggleListener = false;
    }

    /**
     * Suspension failed, so the switch goes back on; each callback wraps setChecked in the
     * suppress flag so no dialog opens.
     */
    @Override
    public final void onAlertsSuspensionFailed() {
        suppressToggleListener = true;
        ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(true);
        suppressToggleListener = false;
    }

    @Override
    public final void onAlertsResumed() {
        suppressToggleListener = true;
        ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(true);
        suppressToggleListener = false;
    }

    @Override
    public final void onAlertsUnregistered() {
    }

    /**
     * Shows the switch section only when the app can register and the notification box condition
     * is false, then sets the switch without firing the listener.
     */
    private void updateToggleState() {
        try {
            if (((ChaseApplication) getApplication()).canRegisterGcm()
                    && (!NotificationHelper.isNotificationEnabledGlobally() || NotificationHelper
                            .isNotificationEnabled() || NotificationHelper.isSecondaryNotificationEnabled())) {
                this.findViewById(R.id.alerts_turn_on_section).setVisibility(View.VISIBLE);
                ((SwitchCompat) this.findViewById(R.id.alerts_toggle))
                        .setOnCheckedChangeListener(toggleListener);

                // When the stored value is 1 the switch is on unless a dialog is pending;
                // otherwise it is off unless a dialog is pending. For example, value 1 with the
                // user's switch-off dialog open gives setChecked(false), keeping it off.
                if (PreferencesHelper.getAlertsEnrolled() == 1) {
                    suppressToggleListener = true;
                    ((SwitchCompat) findViewById(R.id.alerts_toggle))
                            .setChecked(!pendingToggleDialog);
                    suppressToggleListener = false;
                } else {
                    suppressToggleListener = true;
                    ((SwitchCompat) findViewById(R.id.alerts_toggle)).setChecked(pendingToggleDialog);
                    suppressToggleListener = false;
                }
            }
        } finally {
            // Runs whether or not the section was shown.
            AlertsBehaviorAnalyticsAspect.aspectOf();
            AlertsBehaviorAnalyticsAspect.removeLastMatchingField(this);
        }
    }

    /**
     * Ignores changes made in code; for a user change it marks a dialog pending and asks to
     * confirm, showing dialog 1 when switched on and dialog 2 when switched off.
     */
    private CompoundButton.OnCheckedChangeListener toggleListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(final CompoundButton button, final boolean isChecked) {
            try {
                getApplication();
                if (!suppressToggleListener) {
                    pendingToggleDialog = true;
                    if (isChecked) {
                        showDialog(1);
                    } else {
                        showDialog(2);
                    }
                }
            } finally {
                // Tracking is in finally, so every change is recorded, suppressed ones included.
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackCheckedChange(button);
            }
        }
    };

    /**
     * Renders the given HTML in a full-width WebView whose height wraps its content and appends it
     * to the holder.
     */
    protected final void addFootnoteText(final LinearLayout richContentHolder, final String footnoteText) {
        WebView textView = new WebView(this);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // An all-zero ARGB value is fully transparent, so the holder's background shows through.
        textView.setBackgroundColor(0x00000000);
        textView.loadData(footnoteText, "text/html", "utf-8");
        richContentHolder.addView(textView);
    }
}
