package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

/**
 * Help screen for the mobile deposit about finding the routing and account number.
 * The cancel button closes the screen.
 */
@MoveMoneyFlow
public class QuickDepositHelpFindAcctOrRoutingNumber extends AuthenticatedNavDrawerActivity {

    /**
     * The cancel button only finishes this screen, returning to whatever launched it.
     */
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        inflateContentWithToolbar(R.layout.fragment_qd_help_tutorial);
        setTitle(R.string.qd_help_find_routing_account);

        // Add click listener to cancel button
        final QuickDepositHelpFindAcctOrRoutingNumber activity = this;
        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BehaviorAnalyticsAspect.getInstance();
                BehaviorAnalyticsAspect.trackViewClick(v);
                activity.finish();
            }
        });
    }
    
    @Override
    protected final void setupActionBarIcon() {
        super.setupActionBarIcon();
        getSupportActionBar();
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }
}
