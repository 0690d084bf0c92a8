/*
 * Settings screen with a switch that turns quick balance on or off for the signed-in profile, plus
 * a link to its FAQ in managed content. Toggles are ignored while the enable or disable task is
 * running. Turning the switch on checks alert enrollment and whether another profile already holds
 * quick balance; turning it off runs the disable task if the preview is on. Both static tasks call
 * AccountPreviewService, creating it in the service registry on first use, then update the stored
 * enrollment, the token id and the switch. The agreement screen also reuses the enable task.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.AccountPreviewService;
import com.braletec.sig.android.service.AccountPreviewTokenResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.preferences.AccountPreviewHelper;

@ScreenDetail(values = "quickbalance/settings")
public class AccountPreviewSettingsActivity extends AuthenticatedNavDrawerActivity
{
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        inflateContentWithToolbar(R.layout.activity_account_preview_settings);

        this.setTitle(R.string.title_account_preview_settings);
        // The switch is set from stored state before the listener is attached, so this initial
        // setChecked starts no task.
        final SwitchCompat switchButton = (SwitchCompat) findViewById(R.id.control);
        switchButton.setTag(getString(R.string.account_preview_settings_text));
        switchButton.setChecked(AccountPreviewHelper.isAccountPreviewEnabled());
        switchButton.setOnCheckedChangeListener(checkedChangeListener);
        final AccountPreviewSettingsActivity activity = this;
        final TextView textView = (TextView) findViewById(R.id.quick_balance_faq_link);
        textView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                final Intent intent = new Intent(activity.getBaseContext(), ManagedContentActivity.class);
                intent.putExtra("documentId", activity.getString(R.string.account_preview_settings_text_4));
                // viewTitle is passed as a resource id, while the other two extras are resolved
                // strings.
                intent.putExtra("viewTitle", R.string.account_preview_settings_text_2);
                intent.putExtra("EXTRA_ANCHOR", activity.getString(R.string.account_preview_settings_text_3));
                activity.startActivity(intent);
            }
        });
    }

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener()
    {
        /**
         * Listen to when user toggles the quick balance switch button.
         */
        @Override
        public void onCheckedChanged(final CompoundButton compoundButton, final boolean newState)
        {
            final AccountPreviewSettingsActivity activity = AccountPreviewSettingsActivity.this;
            // The finally block records the toggle for analytics whichever branch runs, even if
            // one throws.
            try
            {
                final ChaseApplication app = (ChaseApplication) activity.getApplication();
                // The tasks are looked up in the task context, so a toggle made during a running
                // request does nothing.
                final ActivityTask disableTask = activity.taskContext.getTask(AccountPreviewDisableTask.class);
                final ActivityTask enableTask = activity.taskContext.getTask(AccountPreviewEnableTask.class);

                boolean running = false;
                if (enableTask != null && enableTask.getStatus() == AsyncTask.Status.RUNNING) running = true;
                if (disableTask != null && disableTask.getStatus() == AsyncTask.Status.RUNNING) running = true;

                if (!running)
                {
                    if (newState)
                    {
                        if (app.session == null) app.session = new Session();
                        // Only profiles with alerts enabled can turn quick balance on.
                        if (app.session.profile.isAlertsEnabled())
                        {
                            final ChaseApplication instance = ChaseApplication.getInstance();
                            if (instance.session == null) instance.session = new Session();
                            // When the current profile name already matches the stored primary
                            // profile id (case-insensitively), nothing is requested and the switch
                            // stays on.
                            if (!instance.session.profile.getName()
                                    .equalsIgnoreCase(PreferencesHelper.getQbPrimaryProfileId()))
                            {
                                // Another profile has quick balance on, so the switch-over dialog
                                // is shown, unless one with that tag is already showing, and the
                                // switch is set back to off.
                                if (AccountPreviewHelper.isAccountPreviewOn())
                                {
                                    // Quick Balance is on for another profile: ask the user to switch it over
                                    final JPDialogFragment quickBalanceWithCurrentUser =
                                            (JPDialogFragment) activity.getFragmentManager().findFragmentByTag(
                                                    "dialogSwitchOverQbToCurrentUser");
                                    if (quickBalanceWithCurrentUser == null)
                                    {
                                        activity.showDialogFragment("dialogSwitchOverQbToCurrentUser", null);
                                    }
                                    final CompoundButton sliderSwitch =
                                            (CompoundButton) activity.findViewById(R.id.control);
                                    sliderSwitch.setChecked(false);
                                }
                                else
                                {
                                    if (app.session == null) app.session = new Session();
                                    // Starts the enable task with false, so no old token is
                                    // disabled before the new one is requested.
                                    if (app.session.profile.isAlertsEnabled())
                                        activity.executeTask(AccountPreviewEnableTask.class,
                                                             new Boolean[]{Boolean.valueOf(false)});
                                }
                            }
                        }
                        else
                        {
                            // Profile is not eligible for Quick Balance
                            final CompoundButton revertSwitch = (CompoundButton) activity.findViewById(R.id.control);
                            revertSwitch.setChecked(false);
                            // A profile without alerts sees the switch set back to off and the
                            // not-eligible dialog.
                            activity.showDialogFragment("dialogQuickBalanceNotEligible", null);
                        }
                    }
                    else
                    {
                        // Turning the switch off calls the service only when the preview is
                        // currently on.
                        if (AccountPreviewHelper.isAccountPreviewOn())
                            activity.executeTask(AccountPreviewDisableTask.class, new Void[0]);
                    }
                }
            }
            finally
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackCheckedChange(compoundButton);
            }
        }
    };

    // Task to disable Account Preview
    public static class AccountPreviewDisableTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... params)
        {
            activity.getApplication();
            final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication chaseApplication = ChaseApplication.getInstance();
            // Creates the shared service in the registry on first use; the enable task does the
            // same.
            if (registry.accountPreviewService == null)
            {
                registry.accountPreviewService = new AccountPreviewService(applicationContext, chaseApplication);
            }
            // Disables the stored token for the stored primary profile id.
            return registry.accountPreviewService.disablePreviewToken(
                    PreferencesHelper.getQbTokenId(), PreferencesHelper.getQbPrimaryProfileId(), null, false);

        }

        @Override
        protected final void onTaskComplete(final Object result)
        {
            final AccountPreviewTokenResponse accountPreviewTokenResponse = (AccountPreviewTokenResponse) result;

            super.onTaskComplete(accountPreviewTokenResponse);
            // On error, the settings screen sets the switch back on and lists the errors, while
            // any other screen clears the stored enrollment anyway. On success, the switch is set
            // off when shown and the enrollment is cleared.
            if (accountPreviewTokenResponse.hasErrors())
            {
                if (activity instanceof AccountPreviewSettingsActivity)
                {
                    final CompoundButton revertSwitch =
                            (CompoundButton) ((AccountPreviewSettingsActivity) activity).findViewById(R.id.control);
                    revertSwitch.setChecked(true);
                    UiHelper.showErrorListDialog(activity, accountPreviewTokenResponse.getErrors());
                }
                else
                {
                    PreferencesHelper.clearQbEnrollment();
                }
            }
            else
            {
                if (activity instanceof AccountPreviewSettingsActivity)
                {
                    final CompoundButton switchButton =
                            (CompoundButton) ((AccountPreviewSettingsActivity) activity).findViewById(R.id.control);
                    switchButton.setChecked(false);
                }
                PreferencesHelper.clearQbEnrollment();
            }
        }
    }

    // Task to enable Account preview
    public static class AccountPreviewEnableTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... params)
        {
            // params must be a Boolean[]; true disables the stored token before a new one is
            // requested.
            final Boolean disableOldToken = ((Boolean[]) params)[0];
            AccountPreviewTokenResponse disableTokenResponse = null;
            activity.getApplication();
            final JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication chaseApplication = ChaseApplication.getInstance();
            if (registry.accountPreviewService == null)
            {
                registry.accountPreviewService = new AccountPreviewService(applicationContext, chaseApplication);
            }
            final AccountPreviewService service = registry.accountPreviewService;
            if (disableOldToken)
            {
                disableTokenResponse =
                        service.disablePreviewToken(PreferencesHelper.getQbTokenId(),
                                                    PreferencesHelper.getQbPrimaryProfileId(), null, false);
            }
            // A new QUICK_BALANCE token is requested unless the disable call returned errors; in
            // that case the disable response goes to onTaskComplete instead.
            if (disableTokenResponse == null || !disableTokenResponse.hasErrors())
            { return service.getPreviewToken("QUICK_BALANCE"); }
            else
            { return disableTokenResponse; }
        }

        @Override
        protected final void onTaskComplete(final Object result)
        {
            final AccountPreviewTokenResponse tokenResponse = (AccountPreviewTokenResponse) result;
            super.onTaskComplete(tokenResponse);
            // On error, the switch is set back to off on the settings screen, and the errors are
            // listed on whichever screen ran the task.
            if (tokenResponse.hasErrors())
            {
                if (activity instanceof AccountPreviewSettingsActivity)
                {
                    final CompoundButton revertSwitch =
                            (CompoundButton) ((AccountPreviewSettingsActivity) activity).findViewById(R.id.control);
                    revertSwitch.setChecked(false);
                }
                UiHelper.showErrorListDialog(activity, tokenResponse.getErrors());
            }
            else
            {
                final ChaseApplication app = ChaseApplication.getInstance();
                if (app.session == null) app.session = new Session();
                // On success, the enrollment is stored with the current profile name and 1, the
                // new token id is saved, and the preview is marked as shown.
                PreferencesHelper.setQbEnrollment(app.session.profile.getName(), 1);
                PreferencesHelper.setQbTokenId(tokenResponse.getTokenId());
                PreferencesHelper.setQuickBalancePreviewShown();

                if (activity instanceof AccountPreviewSettingsActivity)
                {
                    final CompoundButton switchButton =
                            (CompoundButton) ((AccountPreviewSettingsActivity) activity).findViewById(R.id.control);
                    switchButton.setChecked(true);
                }

                // On other screens, such as the agreement screen, a success dialog confirms the
                // result; on the settings screen the checked switch shows it.
                if (!(activity instanceof AccountPreviewSettingsActivity))
                {
                    activity.showDialogFragment("dialogQuickBalanceSuccess", null);
                }
            }
        }
    }
}
