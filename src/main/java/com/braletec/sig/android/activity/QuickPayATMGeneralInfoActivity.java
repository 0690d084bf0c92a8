/*
 * Shows two HTML-formatted information texts and a continue button wired to a
 * FinishActivityListener for this activity.
 */
package com.braletec.sig.android.activity;

import android.os.Bundle;
import android.text.Html;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.listeners.FinishActivityListener;

public class QuickPayATMGeneralInfoActivity extends AuthenticatedNavDrawerActivity {
    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        // Html.fromHtml turns the markup in the string resources into spans; the SPANNABLE buffer
        // type keeps them as styled text.
        inflateContentWithToolbar(R.layout.qp_atm_general_info_screen);
        ((TextView) findViewById(R.id.qp_atm_general_info_text1)).setText(
                Html.fromHtml(getString(R.string.qp_atm_general_info_text_1)), TextView.BufferType.SPANNABLE);
        ((TextView) findViewById(R.id.qp_atm_general_info_text2)).setText(
                Html.fromHtml(getString(R.string.qp_atm_general_info_text_2)), TextView.BufferType.SPANNABLE);
        ((Button) findViewById(R.id.qp_atm_button_continue)).setOnClickListener(new FinishActivityListener(this));
    }

}
