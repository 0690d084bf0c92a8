/*
 * Decides whether to show the rating prompt by checking, in order: a server-supplied config for
 * the current version, the user's suppression choice, a reminder wait measured from the stored
 * last login date, and a count of significant events. Any missing, blank, mismatched or unparsable
 * config value returns false.
 */
package com.braletec.sig.android.util;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.MobileInitData;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;

import java.util.HashMap;

public class ChaseRatingPromptUtil {

	public static boolean shouldShowRatingPrompt() {
		ChaseApplication application = ChaseApplication.getInstance();
		// Loads the init data when it is not yet set, because the config lookup below reads from
		// it.
		if (application.mobileInitData == null) {
			WhiteListUtil.loadMobileInitData(null);
		}
		MobileInitData initData = application.mobileInitData;
		// Every "B" is removed before matching, so a version string such as 4.2B is compared as
		// 4.2.
		String appVersion = application.getAppVersion().replace("B", "");
		HashMap<String, String> config = initData.getRatingPromptConfig("MOD", appVersion);
		if (config == null) return false;

		boolean dialogSuppressed = PreferencesHelper.isUserSupressedRatingDialog();
		if (dialogSuppressed) {
			return false;
		}

		boolean promptReminder = PreferencesHelper.isRatingPromptReminder();

		// channelID = MOD
		// matchingVersion = app version
		// days since the stored date must reach timeBeforeReminding
		// significant events must reach significantEventsBeforePrompt

		if (!(config.containsKey("channelID") && !StringUtil.isBlank(config.get("channelID")))) {
			return false;
		} else if (!"MOD".equals(config.get("channelID"))) {
			return false;
		}

		if (!(config.containsKey("matchingVersion") && !StringUtil.isBlank(config.get("matchingVersion")))) {
			return false;
		} else if (!appVersion.equals(config.get("matchingVersion"))) {
			return false;
		}

		if (!(config.containsKey("timeBeforeReminding") && !StringUtil.isBlank(config.get("timeBeforeReminding")))) {
			return false;
		}
		String daysBeforeRepromptString = config.get("timeBeforeReminding");
		int daysBeforeRepromptInt = 0;

		try {
			daysBeforeRepromptInt = Integer.parseInt(daysBeforeRepromptString);
		} catch (NumberFormatException e) {
			return false;
		}

		String today = JPDateUtils.getTodayDateString();
		String lastLoginDateString = PreferencesHelper.getLastLoginDate();
		int daysBetweenRemind = JPDateUtils.daysBetween(today, lastLoginDateString);
		boolean daysOK = daysBetweenRemind >= daysBeforeRepromptInt;

		// The wait applies only while the reminder flag is set. For example, with
		// timeBeforeReminding of 7 and 3 days counted, a pending reminder returns false, while
		// without one the check continues.
		if (promptReminder && !daysOK) {
			return false;
		}

		// The reminder flag is cleared once the wait has passed or no reminder was pending, even
		// if the event check below then returns false.
		PreferencesHelper.setRatingPromptReminder(false);

		if (!(config.containsKey("significantEventsBeforePrompt") && !StringUtil.isBlank(config.get("significantEventsBeforePrompt")))) {
			return false;
		}
		String significantEventsString = config.get("significantEventsBeforePrompt");
		int significantEventsInt = 0;

		try {
			significantEventsInt = Integer.parseInt(significantEventsString);
		} catch (NumberFormatException e) {
			return false;
		}

		// For example, a threshold of 5 passes once 5 or more significant events have been
		// recorded.
		boolean significantEventsOK = PreferencesHelper.getNumSignificantEvents() >= significantEventsInt;


		return significantEventsOK;
	}

}
