package com.braletec.sig.android.view;

import android.view.View;

import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.HomeActivity;

/**
 * Wires the links and buttons of the logon screen (contact us, find branches, privacy, FAQ, enroll,
 * reset password, new user, app information) to HomeActivity's click handling.
 */
public abstract class AbstractHomeLinksSetup {
    private static final int[] LINK_IDS = {R.id.contactUsLink, R.id.findbranches_textview, R.id.privacyLink, R.id.home_item, R.id.enroll,
            R.id.online_disclosure_button, R.id.reset, R.id.new_user_button, R.id.new_disclosure_link_text};

    /** Links the screen's layout lacks are skipped. */
    public static void setupLinks(HomeActivity activity) {
        for (int id : LINK_IDS) {
            View link = activity.findViewById(id);
            if (link != null) {
                link.setOnClickListener(activity);
            }
        }
    }
}
