/*
 * Wraps the app's default SharedPreferences in static typed getters and setters, each bound to a
 * fixed key and default. The keys cover alerts and QuickBalance enrollment, preview and dialog
 * flags, rating-prompt counters, the last login date and the saved app version. init stores the
 * shared instance that every other method uses, so it must run before any accessor; until then the
 * static field is null and calls throw NullPointerException. Every write goes through the private
 * put helpers or remove2. The protected getString and putString2 also let code in the same package
 * store arbitrary keys.
 */
package com.braletec.sig.android.util.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.JPDateUtils;

public class PreferencesHelper {

	/**
	 * Shared by every accessor and set only by init; calling init again replaces it.
	 */
	private static SharedPreferences preferences;

	public static void init(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	// //////////////////////////////
	// Generic accessors
	private static int getInt(String key) {
		// Unlike the string and boolean readers, this takes no default, so an unset enrollment,
		// badge or event count reads as 0.
		return preferences.getInt(key, 0);
	}

	protected static String getString(String key, String def) {
		return preferences.getString(key, def);
	}

	private static boolean getBoolean(String key, boolean def) {
		return preferences.getBoolean(key, def);
	}

	private static void putInt2(String key, int value) {
		// commit writes synchronously before returning, and its boolean result is ignored here;
		// the other put helpers and remove2 work the same way.
		preferences.edit().putInt(key, value).commit();
	}

	protected static void putString2(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private static void putBoolean2(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public static void remove2(String key) {
		preferences.edit().remove(key).commit();
	}

	// ///////////////////////////
	// Alerts

	public static int getAlertsEnrolled() {
		return getInt("alertsEnrolled");
	}

	public static String getAlertsPrimaryProfileId() {
		return getString("alertsPrimaryProfileId", null);
	}

	public static boolean isAccountPreviewAgreementHidden() {
		return getBoolean("doNotShowAccountPreviewAgreement", false);
	}

	public static void setAccountPreviewAgreementHidden(boolean dontShow) {
		putBoolean2("doNotShowAccountPreviewAgreement", dontShow);
	}

	public static boolean isUserActivatedPreviewOnLogin() {
		return getBoolean("userActivatedPreviewOnLogin", false);
	}

	public static void setUserActivatedPreviewOnLogin(boolean userActivatedPreviewOnLogin) {
		putBoolean2("userActivatedPreviewOnLogin", userActivatedPreviewOnLogin);
	}

	/**
	 * Writes the enrollment value and the profile id as two separate commits, in that order.
	 */
	public static void setAlertsEnrollment(String profileId, int optedIn) {
		putInt2("alertsEnrolled", optedIn);
		putString2("alertsPrimaryProfileId", profileId);
	}

	// ///////////////////////////
	// QuickBalance

	public static void setQbTokenId(String tokenId) {
		putString2("qbTokenId", tokenId);
	}

	public static String getQbTokenId() {
		// Defaults to an empty string, whereas the profile-id getters default to null, so callers
		// must test for the matching empty value.
		return getString("qbTokenId", "");
	}

	public static int getQbEnrolled() {
		return getInt("qbEnrolled");
	}

	public static String getQbPrimaryProfileId() {
		return getString("qbPrimaryProfileId", null);
	}

	public static void setQbEnrollment(String profileId, int optedIn) {
		putInt2("qbEnrolled", optedIn);
		putString2("qbPrimaryProfileId", profileId);
	}

	public static void clearQbEnrollment() {
		// Writes 2 rather than removing the key, so getQbEnrolled afterwards returns 2, not the 0
		// an unset key gives; the profile id is written as null, so getQbPrimaryProfileId then
		// returns null.
		putInt2("qbEnrolled", 2);
		putString2("qbPrimaryProfileId", (String) null);
	}

	// ///////////////////////////
	// Notifications

	public static int getNotificationsBadge() {
		return getInt("notificationsBadge");
	}

	public static void setNotificationsBadge(int badge) {
		putInt2("notificationsBadge", badge);
	}

	// ///////////////////////////
	// Language

	public static boolean isSpanishDisclaimerSquelched() {
		return getBoolean("spanishDisclaimerSquelched", false);
	}

	public static void squelchSpanishDisclaimer() {
		putBoolean2("spanishDisclaimerSquelched", true);
	}

	// ///////////////////////////
	// Preview

	public static boolean isYourQuickBalancePreviewShown() {
		return getBoolean("your_quick_balance_preview_shown", false);
	}

	public static void setYourQuickBalancePreviewShown() {
		putBoolean2("your_quick_balance_preview_shown", true);
	}

	public static boolean isQuickBalancePreviewShown() {
		return getBoolean("quick_balance_preview_shown", false);
	}

	public static void setQuickBalancePreviewShown() {
		putBoolean2("quick_balance_preview_shown", true);
	}

	public static boolean isAccountPreviewDisabledForAllUsers() {
		return getBoolean("accountPreviewDisabledForAllUsers", false);
	}

	public static void setAccountPreviewDisabledForAllUsers(boolean accountPreviewDisabledForAllUsers) {
		putBoolean2("accountPreviewDisabledForAllUsers", accountPreviewDisabledForAllUsers);
	}

	// ///////////////////////////
	// QuickDeposit

	public static boolean shouldShowQuickDepositInstructions() {
		// Defaults to true, so instructions show until hideQuickDepositInstructions writes false.
		return getBoolean("quickDepositShouldShowInstructions", true);
	}

	public static void hideQuickDepositInstructions() {
		putBoolean2("quickDepositShouldShowInstructions", false);
	}

	public static boolean isShareWarningDialogShown() {
		return getBoolean("show_share_warning_dialog", true);
	}

	public static void setShareWarningDialogShown(boolean show) {
		putBoolean2("show_share_warning_dialog", show);
	}

	/**
	 * Reads any caller-supplied key with default false, exactly as isFlagRecorded does. markFlag
	 * and markFlagRecorded both write true, so the two pairs give the same result for the same
	 * key.
	 */
	public static boolean isFlagSet(String flagKey) {
		return getBoolean(flagKey, false);
	}

	public static void markFlag(String flagKey) {
		putBoolean2(flagKey, true);
	}

	public static boolean isFlagRecorded(String key) {
		return getBoolean(key, false);
	}

	public static void markFlagRecorded(String key) {
		putBoolean2(key, true);
	}

	public static boolean shouldScrollNavDrawer() {
		return getBoolean("scroll_nav_drawer", true);
	}

	public static void disableNavDrawerScroll() {
		putBoolean2("scroll_nav_drawer", false);
	}

	// ///////////////////////////
	// Rating prompt

	public static void setUserSuppressedRatingDialog(boolean userSuppressedRatingDialog) {
		// The key literal is spelled as shown and must match the one in
		// isUserSuppressedRatingDialog and in incrementSignificantEvents.
		putBoolean2("user_supressed_rating_dialog", userSuppressedRatingDialog);
	}

	public static boolean isUserSuppressedRatingDialog() {
		return getBoolean("user_supressed_rating_dialog", false);
	}

	public static int getNumSignificantEvents() {
		return getInt("num_significant_events");
	}

	public static void incrementSignificantEvents() {
		// Counting pauses while a reminder is pending or the user has suppressed the dialog. With
		// both false, a count of 3 becomes 4; if either is true, it stays 3.
		if (!getBoolean("rating_prompt_reminder", false) && !getBoolean("user_supressed_rating_dialog", false)) {
			int significantEvents = getInt("num_significant_events");
			putInt2("num_significant_events", ++significantEvents);
		}
	}

	public static void resetSignificantEvents() {
		putInt2("num_significant_events", 0);
	}

	public static void decrementSignificantEvents() {
		// Has no lower bound, so decrementing from 0 stores -1.
		int significantEvents = getInt("num_significant_events");
		putInt2("num_significant_events", --significantEvents);
	}

	public static void setRatingPromptReminder(boolean ratingPromptReminder) {
		putBoolean2("rating_prompt_reminder", ratingPromptReminder);
	}

	public static boolean isRatingPromptReminder() {

		return getBoolean("rating_prompt_reminder", false);
	}

	public static void saveLastLoginDate() {
		// Stores the string from JPDateUtils.getCurrentDateString; getLastLoginDate returns null
		// until this has run once.
		putString2("last_login_date", JPDateUtils.getCurrentDateString());
	}

	public static String getLastLoginDate() {
		return getString("last_login_date", null);
	}

	public static void hideDualLogin() {
		putBoolean2("show_dual_login", false);
	}

	public static boolean shouldShowDualLogin() {
		// Both the stored flag (true until hideDualLogin runs) and the application's
		// dualLoginEnabled field must be true.
		return PreferencesHelper.getBoolean("show_dual_login", true) && ChaseApplication.getInstance().dualLoginEnabled;
	}

	// App version last saved on this device
	public static void setSavedAppVersion(String versionNumber) {
		putString2("saved_app_version", versionNumber);
	}

	public static String getSavedAppVersion() {
		return getString("saved_app_version", null);
	}

	public static void setShowPreLoginScreen(boolean show) {
		putBoolean2("show_pre_login_screen", show);
	}
}
