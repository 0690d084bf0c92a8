/*
 * Shows one disclosure taken from the intent extras, with an asterisk put before its title. When
 * the speedbump extra is true and speedbumpShown is not yet set, it raises the language link
 * dialog. The Otto handlers react to that dialog's buttons by tag: positive closes the screen and
 * clears the shared speedbumpActive flag, while neutral opens a URL built from a service property
 * followed by the disclosures_detail_text string.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.Disclosure;
import com.braletec.sig.android.fragment.dialogs.JPActivityDialogUtil;
import com.braletec.sig.android.service.JPService;
import com.braletec.sig.android.uicore.dialog.ChaseDialogFragment;
import com.braletec.sig.android.uicore.event.AlertDialogNeutralEvent;
import com.braletec.sig.android.uicore.event.AlertDialogPositiveEvent;
import com.braletec.sig.android.util.BundleUtil;
import com.squareup.otto.Subscribe;

public class DisclosuresDetailActivity extends AuthenticatedNavDrawerActivity
{
    
    @Override
    public final void onAuthenticatedCreate(final Bundle savedInstanceState) {
        this.setTitle(R.string.title_disclosures_detail);
        this.inflateContentWithToolbar(R.layout.activity_disclosures_detail);
        
        final Bundle extras = this.getIntent().getExtras();
        // This is the Disclosure that the list screen stored with BundleUtil.putDisclosure.
        final Disclosure disclosure = BundleUtil.getSerializableByClass(extras, Disclosure.class);
        
        final TextView title = (TextView)this.findViewById(R.id.disclosures_detail_text_view);
        
        final TextView text = (TextView)this.findViewById(R.id.disclosures_detail_text_view_2);
        
        title.setText("*" + disclosure.getDisclosureTitle());
        text.setText(disclosure.getDisclosureText());
        
        final boolean bool = extras.getBoolean("speedbump", false);
        if (bool && !this.speedbumpShown)
        {
            ChaseDialogFragment.show(JPActivityDialogUtil.languageSpeedbumpLinkDialog(this), this);
            // Setting the flag after showing keeps a later call on the same instance from raising
            // the dialog again.
            this.speedbumpShown = true;
        }
    }
    
    @Subscribe
    public void onPositiveButtonClick(final AlertDialogPositiveEvent event) {
        // Both handlers check the tag, so button events from other dialogs on the bus are ignored.
        if (event.dialogTag.contentEquals("dialogLanguageSpeedbumpLink")) {
            this.finish();
            JPActivity.speedbumpActive = false;
        }
    }
    
    @Subscribe
    public void onNeutralButtonClick(final AlertDialogNeutralEvent event) {
        if (event.dialogTag.contentEquals("dialogLanguageSpeedbumpLink")) {
            // ACTION_VIEW with the built URI hands the address to whatever app handles it,
            // typically a browser.
            this.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(JPService.getEspanolColProperty(ChaseApplication.getInstance(), this.getBaseContext()) + this.getString(R.string.disclosures_detail_text))));
        }
    }
}
