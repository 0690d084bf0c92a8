/*
 * Agreement screen for the quick balance preview, built on InterstitialActivity. Creating it
 * clears the preview-on-login flag and records that the agreement should not be shown again,
 * before the parent builds the screen. Cancel asks for confirmation through a dialog. Continue
 * checks a global disable flag and the profile's alert enrollment, then either starts the enable
 * task from AccountPreviewSettingsActivity or explains why it can't.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.uicore.util.UiHelper;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

@ScreenDetail(values = "oobe/quickbalance")
public class AccountPreviewAgreementActivity extends InterstitialActivity
{
    private IProfile profile;

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        // Both preference writes run before the parent's setup, so they take effect whichever
        // button the user then presses.
        PreferencesHelper.setUserActivatedPreviewOnLogin(false);

        PreferencesHelper.setDoNotShowAccountPreviewAgreement();
        super.onAuthenticatedCreate(savedInstanceState);
    }

    @Override
    protected final void configureFromIntent()
    {
        super.configureFromIntent();

        // Restyles the parent's checkbox with the bold font and relabels its continue button; the
        // view ids come from the quickpay R class, while the text comes from the base R.
        final CheckBox checkBox = (CheckBox) findViewById(com.braletec.sig.android.quickpay.R.id.betaSuccess);
        checkBox.setTypeface(customFontFactory.typefaces.get("OpenSans-Bold"));

        final Button btn = (Button) findViewById(com.braletec.sig.android.quickpay.R.id.continue_btn);
        btn.setText(R.string.account_preview_agreement_text);
    }

    @Override
    protected final void bindCancelButton(final Button cancelButton)
    {
        final AccountPreviewAgreementActivity agreementActivity = this;
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Cancel does not close the screen itself; it shows the cancel-confirmation
                // dialog.
                agreementActivity.showDialogFragment("dialogCancelQuickBalanceAgreement", null);
            }
        });
    }

    @Override
    protected final void bindContinueButton(final String prefKey,
            final CheckBox checkBox,
            final boolean isDontShowAgain)
    {
        final AccountPreviewAgreementActivity agreementActivity = this;
        this.continueButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                final ChaseApplication app = (ChaseApplication) agreementActivity.getApplication();
                if (app.session == null) app.session = new Session();
                profile = app.session.profile;
                // Requires the session to hold a profile; a newly created Session must already
                // supply one for this call to succeed.
                boolean isProfileEnrolled = profile.isAlertsEnabled();

                // The global disable flag is checked first and ends the screen with a generic
                // error. Next, an alert-enrolled profile starts the enable task with false, so no
                // old token is disabled first. Otherwise the not-eligible dialog is shown.
                if (PreferencesHelper.isAccountPreviewDisabledForAllUsers())
                {
                    UiHelper.showErrorFinishActivityResDialog(agreementActivity, R.string.generic_error_message);
                }
                else if (isProfileEnrolled)
                {
                    agreementActivity.executeTask(AccountPreviewSettingsActivity.AccountPreviewEnableTask.class,
                                                  new Boolean[]{Boolean.valueOf(false)});
                }
                else
                {
                    agreementActivity.showDialogFragment("dialogQuickBalanceNotEligible", null);
                }
            }
        });
    }
}
