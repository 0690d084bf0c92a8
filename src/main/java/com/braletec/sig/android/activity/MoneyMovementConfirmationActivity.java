/*
 * Shows the outcome of a sweep enrollment or update: a success message chosen by a flag, then the
 * checking account, savings account and amount taken from the response passed in the intent. Both
 * the finish button and the back key open MySettingsActivity and close this screen.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.AccountSweepResponse;
import com.braletec.sig.android.uicore.ScreenDetail;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailView;

import java.math.BigDecimal;

/**
 * Displays confirmation message after an update/enroll in Sweep MM
 * 
 * 
 */
@ScreenDetail(values = "moneymovement/confirmation")
public class MoneyMovementConfirmationActivity extends AuthenticatedNavDrawerActivity
{
    /**
     * Read from the intent each time the screen is created; it only selects the confirmation text.
     */
    private boolean       enrollmentFlow         = false;
    /**
     * Intent extra keys that the launching screen must use for the response and the flag.
     */
    private final String  sweepUpdateResponseKey = "sweep_update_response";
    private final String  enrollmentFlowKey      = "is_enrollment_flow";

    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState)
    {
        super.onAuthenticatedCreate(savedInstanceState);
        inflateContentWithToolbar(R.layout.mm_confirmation_content);
        setTitle(R.string.sweep_mm_title);

        // The intent must carry the response under this key; without it the rows below cannot be
        // built.
        final AccountSweepResponse sweepResponse = (AccountSweepResponse) getIntent().getSerializableExtra(sweepUpdateResponseKey);
        enrollmentFlow = getIntent().getBooleanExtra(enrollmentFlowKey, false);

        final TextView txtConfirmationMsg = (TextView) findViewById(R.id.confirmation_text);
        txtConfirmationMsg.setText(enrollmentFlow ? "Enrollment Successful" : "Update Successful");

        // The fade-in plays only on first creation, so a recreation such as a rotation does not
        // replay it.
        if (savedInstanceState == null)
        {
            final Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_transition);
            findViewById(R.id.confirmation_wrapper).startAnimation(animation);
        }

        // Example: a zero amount is shown as Dollar("0.00") formatted; any other amount is shown
        // with its own formatting.
        final Dollar sweepAmt = new Dollar(sweepResponse.getAmount());
        final DetailView detailView = (DetailView) findViewById(R.id.confirmation_detail);
        detailView.setRows(
                new DetailRow(getString(R.string.sweep_mm_checking_label), sweepResponse.getCheckingAccount().getName()).withSeparator(),
                new DetailRow(getString(R.string.sweep_mm_savings_label), sweepResponse.getSavingsAccount().getName()).withSeparator(),
                new DetailRow(getString(R.string.sweep_mm_amount_label), BigDecimal.ZERO.equals(sweepAmt) || sweepAmt.isZero() ? new Dollar(
                        "0.00").formatted() : sweepAmt.formatted()).withSeparator());

        // Opens MySettingsActivity and finishes this screen.
        findViewById(R.id.finish_button).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                BehaviorAnalyticsAspect.aspectOf();
                BehaviorAnalyticsAspect.trackViewClick(v);
                startActivity(new Intent(MoneyMovementConfirmationActivity.this, MySettingsActivity.class));
                finish();
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        // CLEAR_TOP brings an existing settings screen forward and closes the screens above it,
        // unlike the finish button, so back does not return to earlier sweep screens.
        final Intent intent = new Intent(this, MySettingsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
    }
}
