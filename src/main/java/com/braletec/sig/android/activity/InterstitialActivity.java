/*
 * Shows a generic interstitial page configured entirely by intent extras. Most extras carry string
 * resource ids for the title, body, agreement label, cancel label and continue label, and a few
 * others act as flags. configureFromIntent runs after the layout is inflated: it shows the
 * optional views and wires the buttons through the protected bindCancelButton and
 * bindContinueButton. Continue can save a "don't show again" choice to a per-user preferences
 * file, then either starts a wrapped continueIntent or returns RESULT_OK to the caller. When
 * requiresAgreementCheckBox is present, continue stays disabled until the agreement box is
 * checked.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.StringUtil;

@ScreenDetail(values = {"Interstitial"})
public class InterstitialActivity extends AuthenticatedNavDrawerActivity {

    // Protected and read by the agreement listener through activity.continueButton, so its enabled
    // state follows the agreement box.
    protected Button continueButton;
    // Set only by the presence of the FROM_SMC extra and forwarded to continueIntent when continue
    // is pressed.
    private boolean fromSmc;
    private String interstitialUri = null;
    private Bundle extras;
    private CheckBox agreementCheckBox;

    @Override
    public void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.interstitial_content);
        configureFromIntent();
    }

    protected void configureFromIntent() {
        extras = getIntent().getExtras();
        // With no extras the method returns before any listener is attached, so the layout
        // defaults stand and neither button reacts to taps.
        if(extras == null){
            return;
        }

        // Each *ResId extra holds a string resource id read with getInt, not the text itself. A
        // missing or non-int value reads as 0, and getString(0) throws
        // Resources.NotFoundException.
        if (getIntent().hasExtra("agreementCheckboxText")) {
            CheckBox agreementCheckbox = (CheckBox) findViewById(R.id.agreement_checkbox);
            agreementCheckbox.setVisibility(View.VISIBLE);
            agreementCheckbox.setText(this.getResources().getString(getIntent().getExtras().getInt("agreementCheckboxText")));
        }

        // Only the key's presence counts, so FROM_SMC set to false still sets fromSmc.
        if (getIntent().hasExtra("FROM_SMC")) {
            fromSmc = true;
        }

        if (getIntent().hasExtra("uriForInterstitialActivity")) {
            interstitialUri = extras.getString("uriForInterstitialActivity");
        }

        if (getIntent().hasExtra("activityTitleResId")) {
            this.setTitle(this.getResources().getString(getIntent().getExtras().getInt("activityTitleResId")));
        }

        if (getIntent().hasExtra("contentResId")) {
            TextView content = (TextView) findViewById(R.id.interstitial_activity_content);
            // Carriage returns are stripped, so "\r\n" line endings in the resource render as
            // single line breaks.
            content.setText(this.getResources().getString(getIntent().getExtras().getInt("contentResId")).replaceAll("\r", ""));
        }

        // The cancel button keeps its layout visibility and gets no listener unless cancelResId is
        // supplied.
        Button cancelButton = (Button) findViewById(R.id.btn_call);
        if (getIntent().hasExtra("cancelResId")) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(this.getResources().getString(getIntent().getExtras().getInt("cancelResId")));

            bindCancelButton(cancelButton);
        }

        String prefKey = getIntent().getStringExtra("dontShowAgainPrefKey");
        CheckBox dontShowAgain = (CheckBox) findViewById(com.braletec.sig.android.quickpay.R.id.check_box);
        boolean isDontShowAgain;
        // The assignment inside the condition records whether a non-blank preference key was
        // passed. The checkbox appears only then, and the flag tells the continue listener whether
        // to persist its state.
        if (isDontShowAgain = StringUtil.isNotBlank(prefKey)) {
            dontShowAgain.setVisibility(View.VISIBLE);
        }

        continueButton = (Button) findViewById(R.id.continue_button);
        if (getIntent().hasExtra("continueResId")) {
            continueButton.setText(this.getResources().getString(getIntent().getExtras().getInt("continueResId")));
        }

        // Continue is bound whenever extras exist, even when no continueResId or continueIntent is
        // given.
        bindContinueButton(prefKey, dontShowAgain, isDontShowAgain);

        if (getIntent().hasExtra("requiresAgreementCheckBox")) {
            // This is the same view as the optional label set earlier: the label extra controls
            // its visibility and text, while this extra alone controls gating.
            agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
            final InterstitialActivity activity = this;
            agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked){
                    // The try/finally makes the analytics call run even if enabling the button
                    // throws.
                    try {
                        activity.continueButton.setEnabled(isChecked);
                    } finally {
                        BehaviorAnalyticsAspect.getInstance();
                        BehaviorAnalyticsAspect.trackCheckedChange(compoundButton);
                    }
                }
            });
            // Continue starts disabled. Checking the box enables it, and unchecking disables it
            // again.
            continueButton.setEnabled(false);
        }
    }

    protected void bindCancelButton(Button cancelButton) {
        final InterstitialActivity activity = this;
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);
                // Finishing without setResult gives a caller that used startActivityForResult the
                // default RESULT_CANCELED.
                activity.finish();
            }
        });
    }

    protected void bindContinueButton(String prefKey, CheckBox dontShowAgain, boolean isDontShowAgain) {
        final InterstitialActivity activity = this;

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(view);

                activity.getApplication();
                if (isDontShowAgain) {
                    boolean checked = dontShowAgain.isChecked();
                    ChaseApplication app = (ChaseApplication) activity.getApplication();
                    // A missing session is replaced before reading it, but the choice is written
                    // only when that session has authentication.
                    if (app.session == null) {
                        app.session = new Session();
                    }
                    Session session = app.session;
                    // preferences are stored per signed-in customer
                    if (session != null && session.authentication != null) {
                        // The file name embeds the user id, so user id "u1" writes to
                        // customer_prefs.u1. commit() writes synchronously on the UI thread before
                        // the next screen opens.
                        SharedPreferences.Editor editor = activity.getSharedPreferences(String.format("customer_prefs.%s", session.authentication.getUserId()), MODE_PRIVATE).edit();
                        editor.putBoolean(prefKey, checked);
                        editor.commit();
                    }
                }

                if (activity.getIntent().hasExtra("continueIntent")) {
                    // continueIntent is a Parcelable Intent from the caller; when fromSmc is set
                    // it also gets the flag and a journey title before it is started.
                    Intent continueIntent = activity.getIntent().getParcelableExtra("continueIntent");
                    if (fromSmc) {
                        continueIntent.putExtra("FROM_SMC", true);
                        continueIntent.putExtra("viewTitleString", activity.getResources().getString(R.string.smc_journey_title));
                    }
                    activity.startActivity(continueIntent);
                    activity.finish();
                } else {
                    // Without continueIntent, a caller that used startActivityForResult receives
                    // RESULT_OK.
                    activity.setResult(RESULT_OK);
                    activity.finish();
                }
            }
        });
    }
}
