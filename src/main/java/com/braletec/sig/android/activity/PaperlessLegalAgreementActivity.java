/*
 * Content screen for the paperless legal agreement with the up arrow hidden and no options menu
 * items. Its neutral and positive dialog handlers only forward to ManagedContentActivity, and the
 * @Subscribe annotation is declared on these overrides.
 */
package com.braletec.sig.android.activity;

import android.view.Menu;

import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

public class PaperlessLegalAgreementActivity extends ManagedContentActivity {

    @Override
    protected final void setupActionBarIcon() {
        super.setupActionBarIcon();
        getSupportActionBar();
        // After the parent sets up the icon, up navigation is turned off.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    @Subscribe
    public void onNeutralButtonClick(final AlertDialogNeutralEvent event) {
        super.onNeutralButtonClick(event);
    }

    @Override
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
        super.onPositiveButtonClick(event);
    }

}
