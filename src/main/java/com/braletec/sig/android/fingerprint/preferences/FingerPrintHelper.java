package com.braletec.sig.android.fingerprint.preferences;

import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.StringUtil;

public class FingerPrintHelper {

    /**
     * Determines whether the fingerprint is enrolled
     *
     * @return whether the fingerprint logon is enabled or not.
     */
    public static boolean isFingerprintEnabled() {
        // Only a stored status of exactly 1 counts as enrolled.
        final boolean enrolled =
                PreferencesHelper.getFingerPrintEnrollmentStatus() == 1;
        return enrolled;
    }

    /**
     * Determines whether the username is the one who stored the fingerprint with
     *
     * @return whether the username is the fingerprint one
     */
    public static boolean isEnabledForUsername(final String username) {
        final String fpUser =
                PreferencesHelper.getFingerPrintPrimaryProfileId();
        // A blank stored profile id never matches. The username is compared with equals, so a null
        // username throws once a non-blank id is stored.
        final boolean samePrimaryId = !StringUtil.isBlank(fpUser) && username.equals(fpUser);
        return samePrimaryId && PreferencesHelper.getFingerPrintEnrollmentStatus() == 1;
    }
}
