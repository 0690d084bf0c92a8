/*
 * Intro screen with a next button and a skip button. Next tracks the click, checks the
 * mobile_eatm_rjm_allow feature, enrolls the user, reloads the profile, launches the ATM
 * authentication flow and closes; without the feature it shows the RJM error. Skip only closes the
 * screen.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.AbstractEnrollUserTask;
import com.braletec.sig.android.activity.task.AbstractProfileTask;
import com.braletec.sig.android.domain.Session;

public class AtmMobileAuthOobeActivity extends JPActivity {

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_atm_mobile_auth_oobe);

        findViewById(R.id.atm_mobile_auth_next_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseApplication appState = (ChaseApplication) getApplication();
                if (appState.session == null) {
                    appState.session = new Session();
                }

                // The feature gates enrollment; without it the user sees the RJM error and stays
                // on this screen.
                if (appState.session.profile.hasFeature("mobile_eatm_rjm_allow")) {
                    appState = (ChaseApplication) getApplication();
                    if (appState.session == null) {
                        appState.session = new Session();
                    }
                    executeTask(EnrollUserTask.class, new Object[]{appState.session.profile.getProfileId()});
                } else {
                    AtmMobileAuthStepUpUtil.showRjmError(AtmMobileAuthOobeActivity.this);
                }
            }
        });

        findViewById(R.id.atm_mobile_auth_oobe_skip_not_now_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                // Skipping closes the screen without enrolling.
                finish();
            }
        });
    }

    /**
     * Chains enrollment into the profile reload.
     */
    static class EnrollUserTask extends AbstractEnrollUserTask {
        @Override
        public final void onEnrolled() {
            activity.executeTask(AtmAuthProfileTask.class, new Void[0]);
        }
    }

    static class AtmAuthProfileTask extends AbstractProfileTask {
        @Override
        public final void onProfileLoaded() {
            // The flow is launched before this screen finishes, so it opens from a screen that has
            // the refreshed profile.
            AtmMobileAuthStepUpUtil.launchAtmMobileAuth(activity);
            activity.finish();
        }
    }

}
