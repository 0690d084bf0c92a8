/*
 * Drives the fingerprint-login switch for the signed-in profile, enrolling or removing it through
 * background tasks that call the account preview service. Turning the switch on checks privacy
 * acceptance, whether the device can use fingerprint, and whether another profile already holds
 * enrollment, then runs FingerPrintEnableTask. That task's success path creates a key, stores the
 * token id in the static screenPath and asks the callback to show the fingerprint fragment;
 * onAuthenticated then encrypts that id and records enrollment locally. Turning the switch off,
 * cancelling the prompt or some dialog answers run FingerPrintDisableTask. The enable task's
 * static callback must be set before each run.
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
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.fragment.FingerPrintDialogFragment;
import com.braletec.sig.android.fingerprint.preferences.FingerPrintHelper;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.fragment.dialogs.DialogUtil;
import com.braletec.sig.android.service.AccountPreviewService;
import com.braletec.sig.android.service.AccountPreviewTokenResponse;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.uicore.util.SecureCrypto;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.squareup.otto.Subscribe;

import javax.crypto.Cipher;

@ScreenDetail(values = "profile-settings/fingerprint")
public class FingerPrintSettingsActivity extends AuthenticatedNavDrawerActivity implements FingerPrintDialogFragment.AuthCallback {
    /**
     * Token id from the last enable run that reached key creation; onAuthenticated encrypts it
     * with the authenticated cipher. It stays null until such a run, and being static it is shared
     * by every instance of this screen.
     */
    private static String screenPath = null;

    /**
     * Passed to FingerPrintEnableTask.setCallback before every enable run, so the task can reach
     * this screen's fragment manager.
     */
    private FingerPrintEnableTask.FingerpintEnableTaskCallback fingerprintCallback;
    /**
     * Attached only after the switch gets its stored state in onAuthenticatedCreate, so that first
     * setChecked starts no task.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;

    public FingerPrintSettingsActivity() {
        this.checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton compoundButton, final boolean checked) {
                // The finally block makes the analytics tracking run on every path, the early
                // returns included.
                try {
                    // Tasks are looked up by class in the shared task context; while either one is
                    // RUNNING, a toggle starts nothing.
                    final ActivityTask enableTask = FingerPrintSettingsActivity.this.taskContext.tasks.get(FingerPrintEnableTask.class);
                    final ActivityTask disableTask = FingerPrintSettingsActivity.this.taskContext.tasks.get(FingerPrintDisableTask.class);
                    boolean isTaskRunningFlag = false;
                    if (enableTask != null && enableTask.getStatus() == AsyncTask.Status.RUNNING) {
                        isTaskRunningFlag = true;
                    }
                    if (disableTask != null && disableTask.getStatus() == AsyncTask.Status.RUNNING) {
                        isTaskRunningFlag = true;
                    }
                    if (!isTaskRunningFlag) {
                        if (checked) {
                            final ChaseApplication application = (ChaseApplication)FingerPrintSettingsActivity.this.getApplication();
                            if (application.session == null) {
                                application.session = new Session();
                            }
                            // The switch is turned back off here. CompoundButton does not call this
                            // listener again from inside its own call, so no disable task starts.
                            if (!application.session.profile.isPrivacyAccepted()) {
                                ((CompoundButton)FingerPrintSettingsActivity.this.findViewById(R.id.touch_login_enable)).setChecked(false);
                                FingerPrintSettingsActivity.this.showDialogFragment("dialogFingerprintNotEligible", null);
                                return;
                            }
                            if (!FingerprintUtil.isFingerprintAvailable(FingerPrintSettingsActivity.this)) {
                                ((CompoundButton)FingerPrintSettingsActivity.this.findViewById(R.id.touch_login_enable)).setChecked(false);
                                ChaseDialogFragment.show(DialogUtil.fingerPrintNotEnrolledDialog(), FingerPrintSettingsActivity.this);
                                return;
                            }
                            final ChaseApplication currentApplication = (ChaseApplication)FingerPrintSettingsActivity.this.getApplication();
                            if (currentApplication.session == null) {
                                currentApplication.session = new Session();
                            }
                            if (currentApplication.session.profile.isPrivacyAccepted() && FingerprintUtil.isFingerprintAvailable(FingerPrintSettingsActivity.this)) {
                                final ChaseApplication instance = ChaseApplication.getInstance();
                                if (instance.session == null) {
                                    instance.session = new Session();
                                }
                                // Enrollment starts only when the session profile id differs,
                                // ignoring case, from the stored primary profile id; when they
                                // match nothing runs and the switch stays on as the user left it.
                                if (!instance.session.profile.getProfileId().equalsIgnoreCase(PreferencesHelper.getFingerPrintPrimaryProfileId())) {
                                    if (FingerPrintHelper.isFingerprintEnabled()) {
                                        // When another profile holds fingerprint, the switch-over
                                        // dialog is shown and the switch goes back off; the other
                                        // profile's enrollment stays until the dialog is answered.
                                        ChaseDialogFragment.show(DialogUtil.fingerPrintSwitchOverDialog(), FingerPrintSettingsActivity.this);
                                        ((CompoundButton)FingerPrintSettingsActivity.this.findViewById(R.id.touch_login_enable)).setChecked(false);
                                    }
                                    else {
                                        final ChaseApplication enrollingApplication = (ChaseApplication)FingerPrintSettingsActivity.this.getApplication();
                                        if (enrollingApplication.session == null) {
                                            enrollingApplication.session = new Session();
                                        }
                                        if (enrollingApplication.session.profile.isPrivacyAccepted()) {
                                            // The false flag tells the task to skip removing an
                                            // earlier token and go straight to requesting a new
                                            // one.
                                            FingerPrintEnableTask.setCallback(FingerPrintSettingsActivity.this.fingerprintCallback);
                                            FingerPrintSettingsActivity.this.executeTask(FingerPrintEnableTask.class, new Boolean[] { false });
                                        }
                                    }
                                }
                            }
                        }
                        else if (FingerPrintHelper.isFingerprintEnabled()) {
                            // Turning the switch off calls the server only when fingerprint is
                            // recorded as enabled; otherwise the switch simply stays off.
                            FingerPrintSettingsActivity.this.executeTask(FingerPrintDisableTask.class, new Void[0]);
                        }
                    }
                }
                finally {
                    BehaviorAnalyticsAspect.getInstance();
                    BehaviorAnalyticsAspect.trackCheckedChange(compoundButton);
                }
            }
        };
        this.fingerprintCallback = new FingerPrintEnableTask.FingerpintEnableTaskCallback() {
            @Override
            public final void onEnrollmentChanged() {
                // Run by the enable task on the UI thread just before it requests the new token,
                // closing any fingerprint fragments still open.
                FingerprintUtil.dismissFingerprintFragments(FingerPrintSettingsActivity.this.getFragmentManager());
            }

            @Override
            public final void onEnrollmentFailed() {
                // The enable task calls this only after a token arrived and the key was created;
                // it shows the fingerprint fragment, passing true and the error_token and
                // error_enroll_ios strings.
                FingerprintUtil.showFingerprintFragment(FingerPrintSettingsActivity.this.getFragmentManager(), true, FingerPrintSettingsActivity.this.getResources().getString(R.string.error_token), FingerPrintSettingsActivity.this.getResources().getString(R.string.error_enroll_ios));
            }
        };
    }

    @Override
    public final void onAuthenticatedCreate(final Bundle bundle) {
        inflateContentWithToolbar(R.layout.finger_print_settings_layout);
        setTitle(R.string.touch_login);
        final ChaseApplication application = ChaseApplication.getInstance();
        if (application.session == null) {
            application.session = new Session();
        }
        final String profileId = application.session.profile.getProfileId();
        final SwitchCompat switchCompat = (SwitchCompat)this.findViewById(R.id.touch_login_enable);
        switchCompat.setTag(this.getString(R.string.touch_login));
        // The switch shows the stored enrollment for this profile id before the listener is
        // attached, so this call fires no listener.
        switchCompat.setChecked(FingerPrintHelper.isEnabledForUsername(profileId));
        switchCompat.setOnCheckedChangeListener(this.checkedChangeListener);
        ((TextView)this.findViewById(R.id.learn_how_to)).setOnClickListener((View.OnClickListener)new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Opens the FAQ document at the fingerprint anchor; viewTitle is passed as a
                // string resource id, not as text.
                final Intent intent = new Intent((Context)FingerPrintSettingsActivity.this.getBaseContext(), (Class)ManagedContentActivity.class);
                intent.putExtra("documentId", FingerPrintSettingsActivity.this.getString(R.string.document_id_faq));
                intent.putExtra("viewTitle", R.string.faqs);
                intent.putExtra("EXTRA_ANCHOR", FingerPrintSettingsActivity.this.getString(R.string.anchor_id_faq_finger_print));
                FingerPrintSettingsActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * Called with a cipher the fingerprint prompt unlocked: the token id saved by the enable task
     * is encrypted and stored, this profile is recorded as enrolled with value 1, the toggle
     * preference is set, the switch is turned on and the prompt fragments are closed.
     */
    @Override
    public final void onAuthenticated(final Cipher cipher) {
        BehaviorAnalyticsAspect.getInstance();
        BehaviorAnalyticsAspect.aspectOf();
        try {
            PreferencesHelper.setFingerPrintTokenId(SecureCrypto.encrypt(cipher, FingerPrintSettingsActivity.screenPath));
            final ChaseApplication application = ChaseApplication.getInstance();
            if (application.session == null) {
                application.session = new Session();
            }
            PreferencesHelper.setFingerPrintEnrollment(application.session.profile.getProfileId(), 1);
            PreferencesHelper.setFingerprintToggle(true);
            ((CompoundButton)this.findViewById(R.id.touch_login_enable)).setChecked(true);
            FingerprintUtil.dismissFingerprintFragments(this.getFragmentManager());
        }
        catch (Exception ex) {
            this.getString(com.braletec.sig.android.fingerprint.R.string.encrypt_data_with_key);
            ex.getMessage();
        }
    }

    /**
     * Cancelling the prompt first clears the local enrollment and toggle, then asks the server to
     * drop the token; the disable task's result sets the switch.
     */
    @Override
    public final void onCancel() {
        PreferencesHelper.clearFingerPrintEnrollment();
        PreferencesHelper.setFingerprintToggle(false);
        this.executeTask(FingerPrintSettingsActivity.FingerPrintDisableTask.class, new Void[0]);
    }

    /**
     * Alert dialog answers arrive on the event bus and are told apart by their tag; a tag with no
     * branch here is ignored.
     */
    @Subscribe
    public void onNegativeButtonClick(final AlertDialogNegativeEvent alertDialogNegativeEvent) {
        final String tag = alertDialogNegativeEvent.tag;
        if (tag.contentEquals("dialogSwitchOverFingerPrintToCurrentUser")) {
            // The switch was already turned off when the switch-over dialog was shown, so
            // declining only closes the dialog.
            alertDialogNegativeEvent.dialog.dismiss();
        }
        else if (tag.contentEquals("dialogForDisableFingerPrint")) {
            this.executeTask(FingerPrintSettingsActivity.FingerPrintDisableTask.class, new Void[0]);
            FingerprintUtil.dismissFingerprintFragments(this.getFragmentManager());
        }
    }

    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent alertDialogPositiveEvent) {
        final String tag = alertDialogPositiveEvent.tag;
        if (tag.contentEquals("dialogSwitchOverFingerPrintToCurrentUser")) {
            // Accepting the switch-over runs the enable task with true, so the previous primary
            // profile's token is disabled before a new one is requested.
            FingerPrintEnableTask.setCallback(this.fingerprintCallback);
            this.executeTask(FingerPrintEnableTask.class, new Boolean[] { true });
        }
        else if (tag.contentEquals("dialogForNewFingerprintEnrollment")) {
            this.executeTask(FingerPrintSettingsActivity.FingerPrintDisableTask.class, new Void[0]);
            FingerprintUtil.dismissFingerprintFragments(this.getFragmentManager());
        }
        else if (tag.contentEquals("dialogFingerPrintNotEnroll")) {
            alertDialogPositiveEvent.dialog.dismiss();
        }
    }

    /**
     * Removes the stored primary profile's fingerprint token on the server, then updates local
     * preferences and, when run from this screen, the switch.
     */
    public static class FingerPrintDisableTask extends PleaseWaitTask
    {
        @Override
        protected final Object runInBackground(final Object... array) {
            this.activity.getApplication();
            final JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication application = ChaseApplication.getInstance();
            // The account preview service is created lazily and kept in the shared registry for
            // later calls.
            if (serviceRegistry.accountPreviewService == null) {
                serviceRegistry.accountPreviewService = new AccountPreviewService(applicationContext, application);
            }
            // The profile id comes from preferences, not from the current session, so the call
            // targets the stored primary profile.
            return serviceRegistry.accountPreviewService.disablePreviewToken(null, PreferencesHelper.getFingerPrintPrimaryProfileId(), "FINGERPRINT_ID", true);
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            AccountPreviewTokenResponse accountPreviewTokenResponse = (AccountPreviewTokenResponse)result;
            super.onTaskComplete(accountPreviewTokenResponse);
            // On error from this screen the switch goes back on and the local enrollment is kept;
            // from any other activity the local enrollment is cleared anyway.
            if (accountPreviewTokenResponse.hasErrors()) {
                if (this.activity instanceof FingerPrintSettingsActivity) {
                    ((CompoundButton)((FingerPrintSettingsActivity)this.activity).findViewById(R.id.touch_login_enable)).setChecked(true);
                    UiHelper.showErrorListDialog(this.activity, accountPreviewTokenResponse.getErrors());
                }
                else {
                    PreferencesHelper.clearFingerPrintEnrollment();
                    PreferencesHelper.setFingerprintToggle(false);
                }
            }
            else {
                if (this.activity instanceof FingerPrintSettingsActivity) {
                    ((CompoundButton)((FingerPrintSettingsActivity)this.activity).findViewById(R.id.touch_login_enable)).setChecked(false);
                }
                // On success the switch goes off and the enrollment, the dialog-shown flag and the
                // toggle preference are all cleared.
                PreferencesHelper.clearFingerPrintEnrollment();
                PreferencesHelper.setFingerPrintDialogShown(false);
                PreferencesHelper.setFingerprintToggle(false);
            }
        }
    }

    /**
     * Requests a fingerprint token from the server, optionally after disabling the old one, then
     * creates a key and hands off to the callback for the fingerprint prompt.
     */
    public static class FingerPrintEnableTask extends PleaseWaitTask
    {
        /**
         * Static, so one callback is shared by every run; the last setCallback before executeTask
         * decides which screen is notified.
         */
        private static FingerpintEnableTaskCallback callback;

        /**
         * Takes a one-element flag array. With true, the primary profile's token is disabled first
         * and an error response from that call is returned at once; an exception from it is
         * dropped and the request goes on as if the flag were false.
         */
        private AccountPreviewTokenResponse requestFingerprintToken(final Boolean... array) {
            this.activity.getApplication();
            final JPServiceRegistry serviceRegistry = ChaseApplication.getServiceRegistry();
            final Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            final ChaseApplication application = ChaseApplication.getInstance();
            if (serviceRegistry.accountPreviewService == null) {
                serviceRegistry.accountPreviewService = new AccountPreviewService(applicationContext, application);
            }
            final AccountPreviewService accountPreviewService = serviceRegistry.accountPreviewService;
            AccountPreviewTokenResponse accountPreviewTokenResponse = null;
            if (array[0]) {
                try {
                    accountPreviewTokenResponse = accountPreviewService.disablePreviewToken(null, PreferencesHelper.getFingerPrintPrimaryProfileId(), "FINGERPRINT_ID", true);
                }
                catch (Exception ex) {
                    this.activity.getResources();
                }
            }
            if (accountPreviewTokenResponse != null && accountPreviewTokenResponse.hasErrors()) {
                return accountPreviewTokenResponse;
            }
            if (FingerPrintEnableTask.callback != null) {
                // The callback touches the fragment manager, so it runs on the UI thread.
                this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FingerPrintEnableTask.callback.onEnrollmentChanged();
                    }
                });
            }
            // This response is what onTaskComplete receives; a disable response without errors is
            // discarded at this point.
            return accountPreviewService.getPreviewToken("FINGERPRINT_ID");
        }

        public static final void setCallback(final FingerpintEnableTaskCallback callback) {
            FingerPrintEnableTask.callback = callback;
        }

        @Override
        protected final Object runInBackground(final Object... array) {
            return this.requestFingerprintToken((Boolean[])array);
        }

        @Override
        protected final void onTaskComplete(final Object result) {
            final AccountPreviewTokenResponse accountPreviewTokenResponse = (AccountPreviewTokenResponse)result;
            super.onTaskComplete(accountPreviewTokenResponse);
            // Errors from either the disable step or the token request turn the switch off and
            // list the messages.
            if (accountPreviewTokenResponse.hasErrors()) {
                if (this.activity instanceof FingerPrintSettingsActivity) {
                    ((CompoundButton)((FingerPrintSettingsActivity)this.activity).findViewById(R.id.touch_login_enable)).setChecked(false);
                }
                UiHelper.showErrorListDialog(this.activity, accountPreviewTokenResponse.getErrors());
            }
            else {
                // Key creation that returns false or throws a RuntimeException ends the run
                // quietly: no token id is kept and no prompt is shown.
                boolean createKey = false;
                try {
                    createKey = FingerprintUtil.createKey("REFRESH_TOKEN_ANDROID_FINGERPRINT");
                }
                catch (RuntimeException ex) {}
                if (createKey) {
                    // Kept for onAuthenticated, which encrypts it once the user's fingerprint
                    // unlocks the cipher.
                    FingerPrintSettingsActivity.screenPath = accountPreviewTokenResponse.getTokenId();
                    PreferencesHelper.setFingerOobeShown();
                    PreferencesHelper.setFingerPrintDialogShown(true);
                    PreferencesHelper.setFingerprintPostEnrollment();
                    // With a null callback no prompt appears, though the preferences above are
                    // already set.
                    if (FingerPrintEnableTask.callback != null) {
                        FingerPrintEnableTask.callback.onEnrollmentFailed();
                    }
                }
            }
        }

        /**
         * onEnrollmentChanged is posted to the UI thread from the background step;
         * onEnrollmentFailed is called from onTaskComplete.
         */
        public interface FingerpintEnableTaskCallback
        {
            void onEnrollmentChanged();

            void onEnrollmentFailed();
        }
    }
}
