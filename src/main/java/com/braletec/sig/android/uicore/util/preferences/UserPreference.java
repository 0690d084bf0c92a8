package com.braletec.sig.android.uicore.util.preferences;

import java.util.HashSet;

/**
 * Defines user-preference attributes, such as dismissed dialog flags.
 */
public class UserPreference {
    private int version = 0;

    /**
     * True, if this preference has been loaded already, false otherwise
     */
    boolean loaded = false;

    /**
     * For storing dialog-hidden preferences
     */
    public HashSet dismissedKeys = new HashSet();

    /**
     * @deprecated Use dismissedKeys instead, see {@link #setKeyDismissed(String key, boolean dismissed)}
     */
    @SuppressWarnings("UnusedDeclaration")
    @Deprecated
    public boolean alertsEnrollmentDialogHidden;

    private boolean flagged = false;

    UserPreference() {}

    /**
     * Returns what HashSet.add or remove returns: true only if the set changed. A null key throws
     * on equals.
     */
    public final boolean setKeyDismissed(String key, boolean dismissed) {

        // This key is kept in the deprecated field as the negation of dismissed and always reports
        // a change.
        if (key.equals("alertsEnrollmentDialogId")) {
            alertsEnrollmentDialogHidden = !dismissed;
            return true;
        } else if (dismissed) return dismissedKeys.remove(key);
        else return dismissedKeys.add(key);
    }
}
