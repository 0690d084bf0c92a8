package com.braletec.sig.android.util.preferences;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;

/*
 * Helper class for functions related to the account preview feature
 */
public class AccountPreviewHelper {

    /**
     * True only when the stored preview user id is non-blank, matches the current profile, and the
     * setting is 1.
     */
    public static boolean isAccountPreviewEnabled() {

        String preferencesUserId = PreferencesHelper.getQbPrimaryProfileId();
        ChaseApplication application = ChaseApplication.getInstance();
        // A missing session is replaced with a new empty one stored on the application.
        if (application.session == null) {
            application.session = new Session();
        }
        String profileId = application.session.profile.getName();
        boolean profileIdMatches = !StringUtil.isBlank(preferencesUserId) && profileId.equals(preferencesUserId);

        //if a user has a matching session set as well as having the preference turned on
        //we can show the account preview item
        return profileIdMatches && PreferencesHelper.getQbEnrolled() == 1;
    }

    /**
     * Checks the setting alone, without matching the profile.
     */
    public static boolean isAccountPreviewOn() {
        return PreferencesHelper.getQbEnrolled() == 1;
    }
}
