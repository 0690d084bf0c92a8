/*
 * Shows a one-time ATM code with a live countdown and a list of nearby sites, after checking which
 * authentication path applies. onAuthenticatedCreate either shows a step-up dialog, shows an error
 * and routes to AccountsActivity, or builds the screen with initScreen. On a fresh screen the
 * chain is FindCurrentLocation, then CreateOtpTask, then showLocations, which starts the timer.
 * Accepting the step-up dialog runs EnrollUserTask, then AtmAuthProfileTask, which calls
 * initScreen. The nested tasks write otpResponse and currentLocation back through their activity
 * reference, and onSaveInstanceState stores them so a recreated screen can redraw without a new
 * request.
 */
package com.braletec.sig.android.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.PleaseWaitTask;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.AbstractEnrollUserTask;
import com.braletec.sig.android.activity.task.AbstractProfileTask;
import com.braletec.sig.android.domain.AtmMobileAuthLocation;
import com.braletec.sig.android.domain.AtmMobileAuthResponse;
import com.braletec.sig.android.domain.IAccount;
import com.braletec.sig.android.domain.LocationParams;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.AtmMobileAuthService;
import com.braletec.sig.android.service.CurrentLocationFinder;
import com.braletec.sig.android.service.IServiceError;
import com.braletec.sig.android.service.JPServiceRegistry;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.dialog.ChaseDialogBuilder;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNegativeEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.WhiteListUtil;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@ScreenDetail(values = "atmmobileauth/otpdetails")
public class AtmMobileAuthActivity extends AuthenticatedNavDrawerActivity {
    private RecyclerView locationList;

    /**
     * Last response that had locations; saved to the Bundle so a recreated activity can redraw it.
     */
    private AtmMobileAuthResponse otpResponse = null;
    /**
     * Location accepted by FindCurrentLocation; a restore redraws only when both this and
     * otpResponse survived.
     */
    private Location currentLocation;
    /**
     * Progress-bar maximum restored after recreation; zero means nothing was restored, so the
     * timer uses its own period as the maximum.
     */
    private int expiryProgress = 0;
    /**
     * Kept as a field because initScreen can run later, after enrollment and profile load, outside
     * this method.
     */
    private Bundle savedState;
    /**
     * At most one timer runs: startCountdown cancels the previous one and onDestroy cancels the
     * current one.
     */
    private CountDownTimer countDownTimer;

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        savedState = savedInstanceState;
        // Flow flag set and eATM access present: show the step-up dialog for this profile; its
        // positive button leads to enrollment.
        if (ChaseApplication.isAtmMobileAuthFlow() && AtmMobileAuthStepUpUtil.hasMobileEatmAccess()) {
            ChaseApplication appState = (ChaseApplication) this.getApplication();
            // The session is created on demand so the profile read below has an object to work on;
            // the same guard repeats wherever the session is read.
            if (appState.session == null) {
                appState.session = new Session();
            }
            AtmMobileAuthStepUpUtil.showAtmAuthDialog(this, appState.session.profile.getProfileId());
        } else if (ChaseApplication.isAtmMobileAuthFlow() && !AtmMobileAuthStepUpUtil.isRjmSessionValid()) {
            AtmMobileAuthStepUpUtil.showErrorThenStart(this, "", getResources().getString(R.string.error_rjm_authentication),
                                                       new Intent(this, AccountsActivity.class));
        } else if (AtmMobileAuthStepUpUtil.isRjmSessionValid()) {
            ChaseApplication appState = (ChaseApplication) this.getApplication();
            if (appState.session == null) {
                appState.session = new Session();
            }
            // The screen is built only when the profile has this feature; otherwise the RJM error
            // is shown.
            if (appState.session.profile.hasFeature("mobile_eatm_rjm_allow")) {
                initScreen();
            } else {
                AtmMobileAuthStepUpUtil.showRjmError(this);
            }
        }
    }

    private void initScreen() {
        inflateContentWithToolbar(R.layout.activity_atm_mobile_auth);
        setTitle(R.string.atm_mobile_auth_cross_channel_title);

        locationList = (RecyclerView) findViewById(R.id.atm_location_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        locationList.setLayoutManager(layoutManager);

        // Restore path: it redraws only when the response, its locations and the location all
        // survived, and it issues no new request otherwise.
        if (savedState != null) {
            currentLocation =  savedState.getParcelable("current_location_response");
            otpResponse = (AtmMobileAuthResponse) savedState.getSerializable("create_otp_response");
            if (otpResponse != null && otpResponse.getLocations() != null && currentLocation != null) {
                expiryProgress = savedState.getInt("expiry_progress_bar_status");
                showLocations(otpResponse.getOtpToken(), otpResponse.getOtpExpiration(), otpResponse.getLocations());
            }
        }else {
            // Fresh start: the location lookup begins the chain that ends in showLocations.
            executeTask(FindCurrentLocation.class, new String[0]);
        }

    }

    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent event) {
        String eventMsg = event.dialogTag;
        // Dialog tags route the click: the best-practices dialog passes its data on as the
        // enrollment argument, and the refresh dialog retries the location lookup.
        if (eventMsg.equals("atm_auth_best_pratices_dialog")) {
            executeTask(EnrollUserTask.class, new Object[]{(String) event.data});
        } else if (eventMsg.equals("refresh_location_dialog")) {
            executeTask(FindCurrentLocation.class, new String[0]);
        }
    }

    private void showLocations(String otpToken, String otpExpiration, List<AtmMobileAuthLocation> locations) {
        // Clearing the flow flag means a later onAuthenticatedCreate, for example after
        // recreation, skips the step-up branches and takes the session-valid path.
        ChaseApplication.setAtmMobileAuthFlow(false);
        findViewById(R.id.otp_locate_atm_details).setVisibility(View.VISIBLE);
        if (!StringUtil.isNullOrEmpty(otpToken)) {
            ((TextView) findViewById(R.id.otp_token)).setText(otpToken);
            ((TextView) findViewById(R.id.otp_token)).setContentDescription(getResources().getString(R.string.atm_auth_otp_toke_content_description) +
                    otpToken);
        }
        AtmMobileAuthAdapter mobileAdapter = new AtmMobileAuthAdapter(locations);
        locationList.setAdapter(mobileAdapter);
        Date expiryDate = StringUtil.parseDateTime(otpExpiration);
        // Milliseconds left is expiration minus now; for example, an expiration five minutes ahead
        // gives 300000, and zero or less means the code has already expired.
        long expiry = expiryDate.getTime() - (StringUtil.getCurrentDate()).getTime();
        startCountdown(expiry);
    }

    private void startCountdown(long expiry) {
        // An expired code shows 0:00 and the token is greyed out, and no timer is started.
        if (expiry <= 0) {
            ((TextView) findViewById(R.id.otp_time_remaining)).setText("0:00");
            ((TextView) findViewById(R.id.otp_time_remaining)).setContentDescription("0" + getResources().getString(R.string.seconds_label));
            ((TextView) findViewById(R.id.otp_token)).setTextColor(0xFF666666);
            ((TextView) findViewById(R.id.otp_token)).setContentDescription(getResources().getString(R.string.atm_auth_expired_content_description));
        } else {
            final long timerPeriod = expiry;
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
            // Ticks every 10 ms over the remaining period, so the label and the bar update
            // smoothly.
            countDownTimer = new CountDownTimer(timerPeriod, 10) {
                public void onTick(long millisUntilFinished) {
                    NumberFormat f = new DecimalFormat("00");
                    String timeRemainingMin = Long.toString(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));
                    // Seconds are what remain after whole minutes: 125000 ms gives minutes 2 and
                    // seconds 125 - 120 = 5, shown as "2:05".
                    String timeRemainingSec = f.format(
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                    TimeUnit.MINUTES.toSeconds(
                                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)));

                    String timeRemaining = String.format("%s:%s", timeRemainingMin, timeRemainingSec);
                    ((TextView) findViewById(R.id.otp_time_remaining)).setText(timeRemaining);
                    ((TextView) findViewById(R.id.otp_time_remaining)).setContentDescription(timeRemainingMin +
                            getResources().getString(R.string.atm_auth_minutes_content_description) +
                            timeRemainingSec +
                            getResources().getString(R.string.atm_auth_seconds_content_description) +
                            getResources().getString(R.string.seconds_label));
                    ((ProgressBar) findViewById(com.braletec.mob.dmf.cax.R.id.progress_horizontal)).setMax(expiryProgress == 0 ? (int) timerPeriod : expiryProgress);
                    // Progress is maximum minus remaining, so the bar fills as time passes: with a
                    // maximum of 300000 and 240000 left, progress is 60000; after a restore, the
                    // saved maximum keeps the fill relative to the first full period.
                    int progress = ((ProgressBar) findViewById(com.braletec.mob.dmf.cax.R.id.progress_horizontal)).getMax() - (int) millisUntilFinished;
                    ((ProgressBar) findViewById(com.braletec.mob.dmf.cax.R.id.progress_horizontal)).setProgress(progress);
                }

                // On finish the token is greyed and its description marks it as expired; the
                // visible time text keeps its last tick value.
                public void onFinish() {
                    ((TextView) findViewById(R.id.otp_token)).setTextColor(0xFF666666);
                    ((TextView) findViewById(R.id.otp_time_remaining)).setContentDescription("0" + getResources().getString(R.string.seconds_label));
                    ((TextView) findViewById(R.id.otp_token)).setContentDescription(getResources().getString(R.string.atm_auth_expired_content_description));
                }
            }.start();
        }
    }

    private void showRefreshLocationDialog() {
        ChaseDialogBuilder builder = new ChaseDialogBuilder();
        builder.tag = "refresh_location_dialog";
        // Not cancelable, so the user must pick retry (a new location lookup) or cancel (finish).
        builder.cancelable = false;
        builder.message = getString(R.string.location_refresh_message);
        builder.positiveButtonText = getString(R.string.ManageDocLoanForeignErrorPositiveButtonText);
        builder.negativeButtonText = getString(R.string.quickPayCancel);
        ChaseDialogFragment.show(builder, this);
    }

    @Subscribe
    public void onNegativeButtonClick(AlertDialogNegativeEvent event) {
        if (event.dialogTag.contentEquals("refresh_location_dialog")) {
            // Declining a location refresh closes the screen.
            finish();
        }
    }

    /**
     * Background request for the one-time code at the accepted location; onTaskComplete sends the
     * outcome back to the activity.
     */
    static class CreateOtpTask extends PleaseWaitTask {
        @Override
        protected final Object doInBackground(Object... params) {
            // params is the single-element Location array passed by
            // FindCurrentLocation.onTaskComplete.
            Location location = ((Location[]) params)[0];
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            ChaseApplication application = ChaseApplication.getInstance();
            // The service is created on first use and cached in the shared registry for later
            // tasks.
            if (registry.atmMobileAuthService == null) {
                registry.atmMobileAuthService = new AtmMobileAuthService(applicationContext, application);
            }
            AtmMobileAuthService atmAuthService = registry.atmMobileAuthService;
            // Stays empty when the profile has no accounts, and is sent that way.
            String depositAcc = "";
            ChaseApplication appState = (ChaseApplication) ((AtmMobileAuthActivity) activity).getApplication();
            if (appState.session == null) {
                appState.session = new Session();
            }
            if (appState.session.profile.hasAccounts()) {
                appState = (ChaseApplication) ((AtmMobileAuthActivity) activity).getApplication();
                if (appState.session == null) {
                    appState.session = new Session();
                }
                List<IAccount> allAccounts = appState.session.profile.getLoanAccounts();
                // Takes the ID of the first entry returned by getLoanAccounts.
                depositAcc = allAccounts.get(0).getId();
            }
            return atmAuthService.getAtmOneTimePassword(location, depositAcc);
        }

        @Override
        protected final void onTaskComplete(Object result) {
            AtmMobileAuthResponse otpResponse = (AtmMobileAuthResponse) result;
            Intent accountActivityIntent = new Intent(activity, AccountsActivity.class);

            // Four outcomes: a null result gives a generic error, service errors are listed, a
            // response with locations is stored and shown, and any other response gives the
            // site-location error; every error path then opens AccountsActivity.
            if (otpResponse == null) {
                AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", ((AtmMobileAuthActivity) activity).getString(R.string.error_jpm), accountActivityIntent);
            } else if (otpResponse.hasErrors()) {
                List<IServiceError> serviceErrors = otpResponse.getErrorMessages();
                AtmMobileAuthStepUpUtil.showErrorListThenStart(activity, serviceErrors, accountActivityIntent);
            } else if (otpResponse.getLocations() != null) {
                ((AtmMobileAuthActivity) activity).otpResponse = otpResponse;
                ((AtmMobileAuthActivity) activity).showLocations(otpResponse.getOtpToken(),
                                                      otpResponse.getOtpExpiration(), otpResponse.getLocations());
            } else {
                AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", ((AtmMobileAuthActivity) activity).getResources().getString(R.string.siteLocationErrMsg), accountActivityIntent);
            }
        }
    }

    /**
     * Last step after enrollment: once the profile has reloaded, the screen is built.
     */
    static class AtmAuthProfileTask extends AbstractProfileTask {
        @Override
        public final void onProfileLoaded() {
            ((AtmMobileAuthActivity) activity).initScreen();
        }
    }

    /**
     * Looks up the device location in the background, using limits from the MOD location settings
     * when present, then either requests the code or asks to retry.
     */
    public static class FindCurrentLocation extends PleaseWaitTask {

            /**
             * Set in doInBackground; onTaskComplete reads accuracyMeters to judge the returned
             * location.
             */
            private int timeoutMs;
            private int accuracyMeters;

        @Override
        protected final Object doInBackground(Object... params) {
            JPServiceRegistry registry = ChaseApplication.getServiceRegistry();
            Context applicationContext = ChaseApplication.getInstance().getApplicationContext();
            // The finder is created on first use and cached in the shared registry.
            if (registry.currentLocationFinder == null) {
                registry.currentLocationFinder = new CurrentLocationFinder(applicationContext);
            }
            CurrentLocationFinder finder = registry.currentLocationFinder;
            ChaseApplication appState = (ChaseApplication) ((AtmMobileAuthActivity) activity).getApplication();
            if (appState.mobileInitData == null) {
                // When init data is absent, the white list is updated with null before the
                // location settings are read.
                WhiteListUtil.updateWhiteList((MobileInitData) null);
            }
            List<LocationParams> locationSettings = appState.mobileInitData.getLocationSettings();
            LocationParams locationParams = null;

            if (locationSettings != null) {
                // No break, so the last entry whose channel ID matches "MOD", ignoring case, wins.
                for (int i=0; i<locationSettings.size(); i++) {
                    String channelID = locationSettings.get(i).getChannelID();

                    if (channelID.equalsIgnoreCase("MOD")) {
                        locationParams = locationSettings.get(i);
                    }
                }
            }
            if (locationParams != null) {
                    // The configured timeout is in seconds: 30 becomes 30000 ms.
                    timeoutMs = (locationParams.getLocationTimeout()) * 1000;
                    accuracyMeters = locationParams.getLocationAccuracy();
                    return finder.getCurrentLocation(timeoutMs, accuracyMeters, false);
            } else {
                // Defaults when no MOD location settings are configured
                accuracyMeters = 402;
                // Fallback limits are 20000 ms and 402 m; the third argument differs from the
                // configured path.
                return finder.getCurrentLocation(20000, 402.0F, true);
            }
        }

        @Override
        protected final void onTaskComplete(Object result) {
            Location location = (Location) result;
            if (location != null) {
                // A larger accuracy radius than allowed means a poor location fix: for example,
                // 500 m against 402 m shows the refresh dialog instead of requesting a code.
                if (location.getAccuracy() > accuracyMeters) {
                    ((AtmMobileAuthActivity) activity).showRefreshLocationDialog();
                } else {
                    ((AtmMobileAuthActivity) activity).currentLocation = location;
                    ((AtmMobileAuthActivity) activity).executeTask(CreateOtpTask.class, new Location[]{location});
                }
            } else {
                // A null location ends the flow with an error, then opens AccountsActivity.
                AtmMobileAuthStepUpUtil.showErrorThenStart(activity, "", ((AtmMobileAuthActivity) activity).getString(R.string.error_atm_mobile_auth),
                                                           new Intent(activity, AccountsActivity.class));
            }
        }

    }

    static class EnrollUserTask extends AbstractEnrollUserTask {
        @Override
        public final void onEnrolled() {
            // After enrollment the profile is reloaded, and AtmAuthProfileTask then builds the
            // screen.
            activity.executeTask(AtmAuthProfileTask.class, new Void[0]);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These three keys are the ones initScreen reads back on recreation.
        outState.putSerializable("create_otp_response", otpResponse);
        // The progress bar exists only after initScreen has inflated the layout.
        if (findViewById(com.braletec.mob.dmf.cax.R.id.progress_horizontal) != null) {
            // It saves the bar's maximum, which is the full timer period, not the current
            // progress.
            outState.putInt("expiry_progress_bar_status", ((ProgressBar) findViewById(com.braletec.mob.dmf.cax.R.id.progress_horizontal)).getMax());
        }
        outState.putParcelable("current_location_response", currentLocation);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops ticks from reaching views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
            switch (menuItem.getItemId()) {
                case android.R.id.home:
                    // As task root, the home button opens AccountsActivity instead of leaving the
                    // app; in every other case it falls through to the superclass.
                    if (isTaskRoot()) {
                        // Back home button should always back to Account Activity
                        Intent intent = new Intent(this, AccountsActivity.class);
                        startActivity(intent);
                        this.finish();
                        return true;
                    }
            }
            return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        // Back follows the same rule as the home button: as task root it opens AccountsActivity,
        // otherwise it uses default back handling.
        if (isTaskRoot()) {
            Intent intent = new Intent(this, AccountsActivity.class);
            startActivity(intent);
            this.finish();
        } else {
            super.onBackPressed();
        }
    }

}
