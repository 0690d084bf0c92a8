/*
 * Builds a settings menu as a list of row labels chosen from device, session and profile flags,
 * and shows it in a ListView. Taps are routed by matching the tapped row's text against the same
 * string resources used to build the rows. Alert preview, fingerprint, quick pay and profile rows
 * open their screens directly. The paperless and money movement rows first run a background task
 * through executeTask, and its completion opens the next screen with the server response as an
 * intent extra. Every read of the application session first creates a Session when the field is
 * null, so profile and authentication reads do not fail on a missing session.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.hybrid.MyProfileActivity;
import com.braletec.sig.android.activity.quickpay.QuickPaySettingsActivity;
import com.braletec.sig.android.activity.task.AbstractListAccountSweepTask;
import com.braletec.sig.android.domain.AccountPaperlessDetailResponse;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.ListAccountSweepResponse;
import com.braletec.sig.android.domain.PaperlessResponse;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.service.EnrollmentPaperlessService;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.MobileInitUtil;

import java.util.ArrayList;
import java.util.List;

@ScreenDetail(values = "settings/list")
public class MySettingsActivity extends AuthenticatedNavDrawerActivity {
    /**
     * Assigned once the layout is inflated; the adapter and the click listener are attached to it.
     */
    private ListView settingsListView;

    /**
     * Overrides the onCreate state and initializes the settings list items and
     * the listener for the items.
     */
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        // Must run before findViewById below, because the rowList view only exists after this
        // layout is inflated.
        inflateContentWithToolbar(R.layout.settings_list);
        setTitle(R.string.toolbar_my_settings);

        // Rows appear in the order they are added: fingerprint, alert preview, paperless, quick
        // pay, my profile, then money movement. Any row whose condition is false is left out
        // without leaving a gap.
        final List<String> settingsList = new ArrayList<String>();

        // Only show the fingerprint item if the user's device supports fingerprint and
        // the privacy banner has been accepted.
        if (PreferencesHelper.isAndroidFingerprintEnabled()) {
            // A null session is replaced with a fresh Session so the authentication check below
            // can be read.
            ChaseApplication application = (ChaseApplication) getApplication();
            if (application.session == null) {
                application.session = new Session();
            }
            // The fingerprint row is only considered when the session holds no auth token.
            if (!application.session.authentication.hasAuthToken()) {
                // Starts as true, so if isKeyInSecureHardware throws a RuntimeException, the row
                // still appears when privacy has been accepted.
                boolean fingerprintHWSettingsEnabled = true;
                try {
                    fingerprintHWSettingsEnabled = FingerprintUtil
                            .isKeyInSecureHardware(this);
                } catch (RuntimeException e) {
                    // Keep the default when the hardware check fails
                }

                ChaseApplication application2 = (ChaseApplication) getApplication();
                if (application2.session == null) {
                    application2.session = new Session();
                }
                // Both conditions are required: privacy accepted and the hardware check true, or
                // the check's default after a failure.
                if (application2.session.profile.isPrivacyAccepted()
                        && fingerprintHWSettingsEnabled) {
                    settingsList.add(getString(R.string.settings_fingerprint));
                }
            }
        }

        ChaseApplication application3 = (ChaseApplication) getApplication();
        if (application3.session == null) {
            application3.session = new Session();
        }
        // This one profile drives the alert preview, paperless and quick pay rows below.
        IProfile profile = application3.session.profile;
        if (profile.isAlertsEnabled()) {
            settingsList.add(getString(R.string.settings_alert_preview));
        }

        // PaperlessOobeActivity sends users here only when alerts are enabled and the profile is
        // onboarded, so both of those rows show for them.
        if (profile.isOnboarded()) {
            settingsList.add(getString(R.string.settings_paperless));
        }
        
        // Quick pay needs both flags; either one false hides the row.
        if(profile.isAccessible() && profile.isStatementsEnabled()) {
            settingsList.add(getString(com.braletec.sig.android.quickpay.R.string.quickpay_settings));
        }

        // The rows the click handler below opens without a check above: My Profile where the drawer counts it
        // (CoreUtil.isProfileEnabled), money movement unless the bank's flag turns it off.
        if (CoreUtil.isProfileEnabled()) {
            settingsList.add(getString(R.string.my_profile_title));
        }
        if (!MobileInitUtil.isDisabledFlag()) {
            settingsList.add(getString(R.string.my_money_movement_settings_label));
        }

        settingsListView = (ListView) findViewById(R.id.rowList);
        // Each row is inflated from settings_list_item. ArrayAdapter with this constructor
        // requires that layout to be a TextView, which is what the click listener's cast relies
        // on.
        ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this,
                R.layout.settings_list_item, settingsList) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getView(position, convertView, parent);
                // The spoken label is the row text followed by the cd_button string. The visible
                // text stays the bare label, so the click listener's text matching is unaffected.
                itemView.setContentDescription(getItem(position)
                        + getString(com.braletec.sig.android.quickpay.R.string.cd_button));
                return itemView;
            }
        };

        settingsListView.setAdapter(listAdapter);
        // Clicks are handled on the UI thread by the inner listener below, which reaches this
        // activity through the outer instance.
        settingsListView
                .setOnItemClickListener(new SettingsItemClickListener());
    }

    /**
     * Handles the click event for the settings item clicked.
     */
    private class SettingsItemClickListener implements AdapterView.OnItemClickListener {

        // Local reference to the activity object.
        private MySettingsActivity settingsActivity = MySettingsActivity.this;

        /**
         * Compares the tapped row's text with each label in turn, and the first match wins. A
         * label that matches none of them does nothing beyond the analytics calls.
         */
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view,
                int position, long id) {
            try {
                // Analytics are recorded before and after the click is handled.
                BehaviorAnalyticsAspect.aspectOf();
                // Records the tap before any navigation, so it is logged even if starting an
                // activity throws.
                BehaviorAnalyticsAspect.trackAdapterItemClick(adapterView, position);

                // The row view is the TextView inflated by the adapter, so its text is exactly the
                // label added to settingsList.
                TextView textView = (TextView) view;
                if (textView.getText().toString()
                        .contentEquals(getString(R.string.settings_alert_preview))) {
                    startActivity(new Intent(settingsActivity,
                            AccountPreviewSettingsActivity.class));
                } else if (textView.getText().toString()
                        .contentEquals(getString(R.string.settings_paperless))) {
                    // Navigation is deferred: PaperlessAccountTask fetches enrollment data and its
                    // onTaskComplete decides which screen or dialog follows.
                    settingsActivity.executeTask(PaperlessAccountTask.class, new Void[0]);
                } else if (textView.getText().toString()
                        .contentEquals(getString(R.string.settings_fingerprint))) {
                    startActivity(new Intent(settingsActivity,
                            FingerPrintSettingsActivity.class));
                } else if (textView.getText().toString()
                        .contentEquals(getString(R.string.my_money_movement_settings_label))) {
                    // ListAccountSweepTask fetches the sweep list; its handleSweepList override
                    // below opens the money movement screen.
                    settingsActivity.executeTask(ListAccountSweepTask.class, new String[0]);
                } else if (textView.getText().toString()
                        .contentEquals(getString(com.braletec.sig.android.quickpay.R.string.quickpay_settings))) {
                    Intent quickPaySettings = new Intent(settingsActivity,
                            QuickPaySettingsActivity.class);
                    startActivity(quickPaySettings);
                } else if (textView.getText().toString()
                    .contentEquals(getString(R.string.my_profile_title))) {
                    Intent myProfileSettings = new Intent(settingsActivity,
                        MyProfileActivity.class);
                    startActivity(myProfileSettings);
                }
            
            } finally {
                
                // just tracking analytics
                BehaviorAnalyticsAspect.aspectOf();
                // Runs in the finally block, so the selection is tracked even when a branch above
                // throws.
                BehaviorAnalyticsAspect.trackAdapterItemSelection(adapterView, view, position);
            }
        }
    }

    /**
     * Async task class which handle if user has a paperless account.
     */
    public static class PaperlessAccountTask extends PleaseWaitTask {

        /**
         * Runs off the UI thread. It creates the paperless service in the shared registry on first
         * use, then returns its enrollment response, which onTaskComplete receives.
         */
        @Override
        protected final Object runInBackground(Object... params) {
            ((MySettingsActivity) activity).getApplication();
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The registry keeps a single service instance, so later tasks reuse the one created
            // here.
            if (registry.enrollmentPaperlessService == null) {
                registry.enrollmentPaperlessService = new EnrollmentPaperlessService(applicationContext, application);
            }
            return registry.enrollmentPaperlessService.getPaperlessEnrollment(false);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            // The result is treated as a null response, a response with server errors, or data, in
            // that order.
            PaperlessResponse paperlessResponse = (PaperlessResponse) result;
            final MySettingsActivity activity = (MySettingsActivity) this.activity;

            // A null response shows the unable-to-connect dialog through
            // showErrorFinishActivityResDialog instead of navigating.
            if (paperlessResponse == null) {
                // error
                UiHelper.showErrorFinishActivityResDialog(activity,
                        com.braletec.sig.android.fingerprint.R.string.error_unable_to_connect);
            } else if (paperlessResponse.hasErrors()) {
                // server errors
                UiHelper.showErrorListDialog(activity, paperlessResponse
                        .getErrorMessages());
            } else {
                // no errors
                List<AccountPaperlessDetailResponse> personalAccounts = paperlessResponse
                        .getPersonalAccounts();
                List<AccountPaperlessDetailResponse> businessAccounts = paperlessResponse
                        .getBusinessAccounts();

                // A dialog appears only when both lists are null or empty. For example, no
                // personal accounts but one business account still opens the settings screen.
                if ((personalAccounts == null || personalAccounts.isEmpty())
                        && (businessAccounts == null || businessAccounts
                                .isEmpty())) {
                    UiHelper.showSimpleDialog(activity, activity
                            .getString(R.string.sdk_enrollment_no_accounts));

                } else {
                    // Go to the paperless settings screen
                    Intent paperlessSettings = new Intent(activity,
                            PaperlessSettingsActivity.class);
                    // Passes the whole response so the next screen does not have to fetch it
                    // again. PaperlessInterceptSettingsActivity reads the same
                    // "paperless_response" key.
                    paperlessSettings.putExtra(
                            "paperless_response",
                            paperlessResponse);
                    activity.startActivity(paperlessSettings);
                }
            }
        }
    }

    /**
     * Async task class which lists the settings for the money movement feature.
     */
    public static class ListAccountSweepTask extends AbstractListAccountSweepTask<MySettingsActivity> {

        /**
         * Called from AbstractListAccountSweepTask with the fetched sweep list. It forwards the
         * response as the "list_account_sweep_response" extra to the money movement screen.
         */
        @Override
        protected final void handleSweepList(
                ListAccountSweepResponse sweepListHeaderResponse) {
            // Go to the money movement settings screen
            Intent moneyMovementSettings = new Intent(activity,
                    MoneyMovementSettingsActivity.class);
            moneyMovementSettings.putExtra(
                    "list_account_sweep_response",
                    sweepListHeaderResponse);
            activity.startActivity(moneyMovementSettings);
        }
    }
}
