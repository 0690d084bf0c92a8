package com.braletec.sig.android.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.braletec.sig.android.quickpay.R;

/**
 * Drawer toggle that keeps the owning activity, so the title and options menu can be refreshed
 * from drawer callbacks.
 */
class AuthenticatedNavDrawerActivity$3 extends ActionBarDrawerToggle {
    private AuthenticatedNavDrawerActivity activity;

    AuthenticatedNavDrawerActivity$3(AuthenticatedNavDrawerActivity owner, AuthenticatedNavDrawerActivity hostActivity, DrawerLayout drawerLayout) {
        // The two string resources are the open and close content descriptions that
        // ActionBarDrawerToggle requires.
        super(hostActivity, drawerLayout, 2131231047, R.string.button_close);
        this.activity = owner;
    }

    @Override
    public final void onDrawerClosed(View drawerView) {
        // Both callbacks invalidate the options menu. This one also resets the title through the
        // activity's typeface title.
        this.activity.getSupportActionBar().setTitle(this.activity.createTypefaceTitle(this.activity.getTitle()));
        this.activity.supportInvalidateOptionsMenu();
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        this.activity.supportInvalidateOptionsMenu();
    }
}
