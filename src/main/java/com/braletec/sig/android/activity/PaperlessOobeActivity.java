/*
 * Offers paperless-only enrollment on a full-screen layout with the action bar hidden. Continue
 * opens MySettingsActivity when the profile has alerts enabled and is onboarded, and
 * PaperlessSettingsActivity otherwise. Decline turns off the scroll nav drawer preference, then
 * goes back.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

public class PaperlessOobeActivity extends JPActivity {

    private ImageView continueImage;
    private View declineButton;

    @Override
    public final void onCreateScreen(Bundle savedInstanceState) {
        setContentView(R.layout.paperless_only_enrollment);

        continueImage = (ImageView) findViewById(R.id.enrollmentContinue);
        final PaperlessOobeActivity activity = this;
        continueImage.setOnClickListener(new View.OnClickListener() {

            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);

                // A null session is replaced with a fresh Session so the profile can be read.
                ChaseApplication application = (ChaseApplication) getApplication();
                if (application.session == null) {
                    application.session = new Session();
                }
                IProfile profile = application.session.profile;

                // Both flags must be true. For example, alerts enabled but not onboarded picks
                // PaperlessSettingsActivity, since MySettingsActivity lists paperless only for
                // onboarded profiles.
                Class<?> clazz = (profile.isAlertsEnabled()
                        && profile.isOnboarded()) ? MySettingsActivity.class
                        : PaperlessSettingsActivity.class;

                Intent intent = new Intent(activity, clazz);
                activity.startActivity(intent);
            }
        });

        declineButton = findViewById(R.id.noThanks);
        declineButton.setOnClickListener(new View.OnClickListener() {
            @SuppressWarnings("synthetic-access")
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);

                // The preference is changed before leaving, so it is already set when the previous
                // screen resumes.
                PreferencesHelper.disableScrollNavDrawer();
                PaperlessOobeActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected final void setupActionBarIcon() {
        // Hides the action bar entirely instead of setting up an icon.
        getSupportActionBar().hide();
    }

}
