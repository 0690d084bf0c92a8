package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.util.StringUtil;

/**
 * Shows an error message and a button that returns to HomeActivity.
 */
public class ECDStandInActivity extends JPActivity {
    @Override
    public final void onCreateScreen(final Bundle bundle) {
        this.inflateContentWithToolbar(2130968735);
        final Bundle extras = this.getIntent().getExtras();
        final TextView textView = (TextView)this.findViewById(2131689992);
        // Requires the "ecd_error" extra to be present. When its text is empty, the layout's
        // default text stays.
        if (StringUtil.isNotEmpty(extras.get("ecd_error").toString())) {
            textView.setText(extras.get("ecd_error").toString());
        }
        // Goes home with the back stack above it cleared and finishes this screen. No listener is
        // attached if the layout lacks the button.
        final StartActivityListener startActivityListener = new StartActivityListener(this, HomeActivity.class);
        startActivityListener.clearTop = true;
        startActivityListener.finishAfterStart = true;
        final View viewById = this.findViewById(2131689993);
        if (viewById != null) {
            viewById.setOnClickListener(startActivityListener);
        }
    }
}
