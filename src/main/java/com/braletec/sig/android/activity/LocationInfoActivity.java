/*
 * Fills the location detail layout from the BranchLocation carried in the intent. The name becomes
 * the title and the other fields pass through StringUtil.toDisplayString. The phone line dials
 * only when a number exists and the device has telephony. appendHours merges the lobby and
 * drive-up hour lists into one text block.
 */
package com.braletec.sig.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.BranchLocation;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

/**
 * One branch or ATM picked in FindBranchActivity ("location"): its name, type, address, phone
 * (tap to dial when the device can) and lobby and drive-up hours.
 */
public class LocationInfoActivity extends ConditionallyAuthenticatedActivity {

    @Override
    public final void onAuthenticatedCreate(Bundle savedInstanceState) {
        super.onAuthenticatedCreate(savedInstanceState);
        // The layout must be inflated first, since every findViewById below looks up views in it.
        inflateContentWithToolbar(R.layout.location_info);
        // The intent must carry a BranchLocation under "location"; without it the getName call
        // throws NullPointerException.
        final BranchLocation location = (BranchLocation) getIntent().getSerializableExtra("location");
        setTitle(location.getName());
        ((TextView) findViewById(R.id.location_info_name)).setText(StringUtil.toDisplayString(location.getLocationType()));
        ((TextView) findViewById(R.id.location_info_address)).setText(StringUtil.toDisplayString(location.getAddress()) + "\n"
                + StringUtil.toDisplayString(location.getCity()) + ", " + StringUtil.toDisplayString(location.getState()) + " "
                + StringUtil.toDisplayString(location.getZip()));
        TextView phone = (TextView) findViewById(R.id.location_info_phone);
        phone.setText(StringUtil.toDisplayString(location.getPhone()));
        // A blank phone or a device without telephony still shows the text but gets no click
        // handler.
        if (StringUtil.isNotBlank(location.getPhone()) && canDial()) {
            phone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BehaviorAnalyticsAspect.aspectOf();
                    BehaviorAnalyticsAspect.trackViewClick(v);
                    // Passing false opens the dialer with the number filled in rather than calling
                    // at once.
                    dialPhone(Uri.parse("tel:" + location.getPhone()), location.getName(), false);
                }
            });
        }
        StringBuilder hours = new StringBuilder();
        appendHours(hours, getString(R.string.location_info_lobby_hours), location.getLobbyHours());
        appendHours(hours, getString(R.string.location_info_drive_up_hours), location.getDriveUpHours());
        ((TextView) findViewById(R.id.location_info_hours)).setText(hours.toString());
    }

    /**
     * A null or empty list adds nothing. A blank line is placed before a label only when text
     * already holds a section. For example, lobby ["9-5","9-1"] and drive-up ["8-6"] give
     * "L1\n9-5\n9-1\n\nL2\n8-6".
     */
    private static void appendHours(StringBuilder text, String label, ArrayList<String> hours) {
        if (hours != null && !hours.isEmpty()) {
            text.append(text.length() > 0 ? "\n\n" : "").append(label).append('\n').append(TextUtils.join("\n", hours));
        }
    }
}
