/*
 * Full-screen coach mark that the user dismisses by tapping anywhere on the root layout. The tap
 * is tracked, then, if the profile has the mobile_eatm_rjm_allow feature, the user is enrolled and
 * the profile reloaded before the screen closes; without the feature it closes at once.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.task.AbstractEnrollUserTask;
import com.braletec.sig.android.activity.task.AbstractProfileTask;
import com.braletec.sig.android.domain.Session;

public class AtmMobileAuthCoachMarkActivity extends JPActivity {
    private RelativeLayout rootLayout;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        setContentView(R.layout.activity_atm_mobile_auth_coach_mark);

        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);

        // The click listener is on the whole root layout, so a tap anywhere triggers it.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                ChaseApplication appState = (ChaseApplication) getApplication();
                if (appState.session == null) {
                    appState.session = new Session();
                }
                if (appState.session.profile.hasFeature("mobile_eatm_rjm_allow")) {
                    appState = (ChaseApplication) getApplication();
                    if (appState.session == null) {
                        appState.session = new Session();
                    }
                    // The profile ID is passed to enrollment; closing waits until the profile has
                    // reloaded.
                    executeTask(EnrollUserTask.class, new Object[]{appState.session.profile.getProfileId()});
                } else {
                    finish();
                }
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
            // The coach mark closes only after the reloaded profile is in place.
            activity.finish();
        }
    }
}
