/*
 * Shows the message from the ecd_error extra and offers a way back to the home screen. The text
 * view keeps its layout text when the extra's string is empty. If the layout contains view_by_id,
 * that view gets a listener that starts HomeActivity with clearTop and finishAfterStart set, so
 * this screen closes once home is started.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.util.StringUtil;

public class ECDStandInActivity extends JPActivity {
    @Override
    public final void onCreateScreen(final Bundle bundle) {
        this.inflateContentWithToolbar(R.layout.activity_ecd_stand_in);
        final Bundle extras = this.getIntent().getExtras();
        final TextView textView = (TextView)this.findViewById(R.id.ecd_stand_in_text_view);
        if (StringUtil.isNotEmpty(extras.get("ecd_error").toString())) {
            textView.setText(extras.get("ecd_error").toString());
        }
        final StartActivityListener startActivityListener = new StartActivityListener(this, HomeActivity.class);
        startActivityListener.clearTop = true;
        startActivityListener.finishAfterStart = true;
        final View viewById = this.findViewById(R.id.view_by_id);
        if (viewById != null) {
            viewById.setOnClickListener(startActivityListener);
        }
    }
}
