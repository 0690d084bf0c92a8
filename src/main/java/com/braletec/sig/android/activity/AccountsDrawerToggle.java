package com.braletec.sig.android.activity;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.View;

import com.braletec.sig.android.R;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

/**
 * Keeps the drawer groups, title, menu and toolbar alpha of AccountsActivity in step with the
 * drawer.
 */
class AccountsDrawerToggle extends ActionBarDrawerToggle {
    private AccountsActivity owner;

    /**
     * The caller passes the same AccountsActivity as owner and activity; only owner is kept.
     */
    AccountsDrawerToggle(AccountsActivity owner, AccountsActivity activity, DrawerLayout drawerLayout)
    {
      super(activity, drawerLayout, R.string.accounts_drawer_toggle_text_2, R.string.accounts_drawer_toggle_text);
      this.owner = owner;
    }

    @Override
    public void onDrawerClosed(View view) {
        // Collapses the drawer groups, restores the scroll-based fade and an empty title, and
        // rebuilds the menu. It also stops the resume-time jump to the drawer end.
        super.onDrawerClosed(view);
        if (owner.adapter != null) {
            // Collapse all groups
            owner.adapter.collapseAllGroups();
        }

        owner.updateToolbarFade(owner.listView);
        owner.getSupportActionBar().setTitle("");

        owner.supportInvalidateOptionsMenu();

        PreferencesHelper.disableScrollNavDrawer();
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);
        owner.supportInvalidateOptionsMenu();
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        super.onDrawerSlide(drawerView, slideOffset);
        // While the drawer is open (at least by 1 pixel) blend the app bar towards opaque
        if (slideOffset > 0) {
            ActionBar actionBar = owner.getSupportActionBar();
            // Check if user is at the top of list view holding the toolbar
            int toolbarAlpha = 255;
            if (owner.listView.getFirstVisiblePosition() == 0) {
                // User is at the top of list-view
                final View topView = owner.listView.getChildAt(0);
                int toolbarBottom = actionBar.getHeight();
                if (topView != null && topView.getBottom() > toolbarBottom) {
                    // Blends from the list-position alpha toward opaque as slideOffset grows.
                    // Example: toolbar bottom 56, top child height 456, top child bottom 256;
                    // coeff = 1 - 200/400 = 0.5, and at slideOffset 0.5, alpha = (int) (255 ×
                    // 0.75) = 191.
                    float topLevelCoeff = 1 - ((float) topView.getBottom() - toolbarBottom)
                            / (topView.getHeight() - toolbarBottom);
                    toolbarAlpha = (int) (255 * (topLevelCoeff + (1 - topLevelCoeff) * slideOffset));
                }
            }
            owner.setActionBarAlpha(toolbarAlpha);
        }
    }
}
