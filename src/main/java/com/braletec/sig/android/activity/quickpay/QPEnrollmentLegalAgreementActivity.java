/*
 * Handles toolbar and dialog-button events for a managed-content screen that shows a legal
 * agreement. The home button closes the screen. For dialogs tagged "dialogLanguageSpeedbumpLink",
 * the positive button clears the shared speedbump flag and closes the screen, while the neutral
 * button opens a browser at a URL built from a service-supplied base plus a string-resource path.
 * Both dialog handlers receive events through Otto's @Subscribe.
 */
package com.braletec.sig.android.activity.quickpay;

import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.activity.ManagedContentActivity;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.squareup.otto.Subscribe;

public class QPEnrollmentLegalAgreementActivity extends ManagedContentActivity {
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home: {
                finish();
                return true;
            }

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Subscribe
    public void onPositiveButtonClick(AlertDialogPositiveEvent dialogPositiveButtonClickEvent) {
        // Events from dialogs with any other tag are ignored. contentEquals compares the tag's
        // characters.
        if (dialogPositiveButtonClickEvent.tag.contentEquals("dialogLanguageSpeedbumpLink")) {
            // The flag is static on JPActivity, so resetting it here is seen by every activity
            // that reads it.
            JPActivity.speedbumpActive = false;
            this.finish();
        }
    }

    @Override
    @Subscribe
    public void onNeutralButtonClick(AlertDialogNeutralEvent dialogButtonClickEvent) {
        if (dialogButtonClickEvent.tag.contentEquals("dialogLanguageSpeedbumpLink")) {
            // The base from JPService and the Spanish path from resources are joined by plain
            // string concatenation, so the base must end exactly where the path begins.
            final Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(JPService.getEspanolColProperty(ChaseApplication.getInstance(), this.getBaseContext()) + getString(R.string.url_path_quick_pay_legal_agreement_es)));
            startActivity(browserIntent);
        }
    }
}
