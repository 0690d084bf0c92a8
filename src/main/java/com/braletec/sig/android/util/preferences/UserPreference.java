package com.braletec.sig.android.util.preferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Container for user preferences persisted to storage using Gson and local key for user
 * identification
 */
public class UserPreference {
	/**
	 * Gson builds instances through the no-argument constructor, so this set exists even when
	 * stored JSON has no flags entry.
	 */
	private Set<String> flags = new HashSet<String>();

	private boolean enabled = false;

	UserPreference() {
	}

	/**
	 * Sets an arbitrary flag that can later be queried using {@link #isFlagSet(String)}
	 *
	 * @param flagName
	 * @return <code>true</code> if the stored flags changed; always <code>true</code>
	 *         for the alerts enrollment dialog flag
	 */
	public final boolean setFlag(String flagName, boolean value) {
		if (!flagName.equals("alertsEnrollmentDialogId")) {
			if (value) {
				return flags.remove(flagName);
			}
			return flags.add(flagName);
		}
		// This one name is kept in its own field, not in the set.
		alertsEnrollmentDialogDismissed = !value;
		return true;
	}

	/**
	 * Queries if an arbitrary flag has been set.
	 *
	 * @param flagName
	 * @return the stored state of the flag set using {@link #setFlag(String, boolean)}
	 */
	public final boolean isFlagSet(String flagName) {
		if (flagName.equals("alertsEnrollmentDialogId")) {
			return alertsEnrollmentDialogDismissed;
		}
		return flags.contains(flagName);
	}

	/**
	 * Data structure version.
	 */
	private int revision = 0;
	/**
	 * Not transient, so Gson writes it into saved JSON too; load() sets it to true after every
	 * load.
	 */
	boolean loadedFromStorage = false;
	@Deprecated
	private boolean alertsEnrollmentDialogDismissed;
}
