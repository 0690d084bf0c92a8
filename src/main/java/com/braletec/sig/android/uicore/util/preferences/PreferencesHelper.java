/*
 * Stores app-wide flags, counters, enrollment state, tokens and URLs in the default
 * SharedPreferences through one static handle. init must run before any other method, because
 * every getter and setter uses that handle and it stays null until then. Each setter opens a fresh
 * editor and calls commit, which writes synchronously. Getters give a default when a key is
 * absent, and that default decides the first-run answer, for example true for the quick-deposit
 * instructions and false for most other flags. The protected getString and putString let the
 * user-preference helper in this package store JSON under its own keys.
 */
package com.braletec.sig.android.uicore.util.preferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.util.JPDateUtils;

/**
 * Provides access to basic preferences.
 *
 */
public class PreferencesHelper {

    /**
     * These string values are the stored identifiers. Changing one leaves data saved under the old
     * name unread, and the getter falls back to its default.
     */
    private static final String UI_CORE_SAVED_APP_VERSION = "saved_app_version";

    private static final String UI_CORE_CREDIT_CARD_OOBE_SHOWN = "credit_card_oobe_shown";

    private static final String ALERTS_ENROLLED = "alertsEnrolled";
    private static final String ALERTS_PRIMARY_PROFILE_ID = "alertsPrimaryProfileId";
	private static final String QB_PRIMARY_PROFILEID = "qbPrimaryProfileId";
	private static final String FINGERPRINT_PRIMARY_PROFILE_ID = "fingerPrintPrimaryProfileId";
	private static final String QB_ENROLLED = "qbEnrolled";
	private static final String FINGERPRINT_ENROLLED = "fingerPrintEnrolled";
	private static final String FINGERPRINT_TOGGLE = "FingerprintToggle";
    private static final String NOTIFICATIONS_BADGE = "notificationsBadge";

    private static final String SHOW_SHARE_WARNING_DIALOG = "show_share_warning_dialog";
    private static final String SPANISH_DISCLAIMER_SQUELCHED = "spanishDisclaimerSquelched";
    private static final String DO_NOT_SHOW_ACCOUNT_PREVIEW_AGREEMENT = "doNotShowAccountPreviewAgreement";
    private static final String YOUR_QUICK_BALANCE_PREVIEW_SHOWN = "your_quick_balance_preview_shown";
    private static final String QUICK_BALANCE_PREVIEW_SHOWN = "quick_balance_preview_shown";
    private static final String USER_ACTIVATED_PREVIEW_ON_LOGIN = "userActivatedPreviewOnLogin";
    private static final String RATING_INTERVAL_COUNTER = "num_significant_events";
    private static final String RATING_INTERVAL_COUNTER_DONE = "user_supressed_rating_dialog";
    private static final String RATING_INTERVAL_COUNTER_REMINDER = "rating_prompt_reminder";
    private static final String LAST_LOGIN_DATE = "last_login_date";
    private static final String SHOW_DUAL_LOGIN = "show_dual_login";
    private static final String SHOW_PRE_LOGIN_SCREEN = "show_pre_login_screen";
    private static final String HAS_LOGGED_IN = "has_logged_in";
    /**
     * The stored key text is "accountPreviewDisabledForAllUsers". It is read and written only by
     * isAccountPreviewDisabledForAllUsers and its setter.
     */
    private static final String ALLOW_PREVIEW_FOR_USER = "accountPreviewDisabledForAllUsers";

    private static final String QUICK_DEPOSIT_INSTRUCTIONS =
            "quickDepositShouldShowInstructions";

    private static final String FINGER_PRINT_DIALOG_SHOWN =
             "finger_print_dialog_shown";
    private static final String FINGER_PRINT_OOBE_SHOWN =
            "finger_print_oobe_shown";

    private static final String FINGER_PREINT_POST_ENROLLMENT =
            "FingerprintPostEnrollment";

	/**
	 * Stored and returned unchanged by setRefreshTokenAndroidFingerprintIv and its getter, which
	 * returns null when nothing has been set.
	 */
	private static final String REFRESH_TOKEN_ANDROID_FINGERPRINT_IV = "REFRESH_TOKEN_ANDROID_FINGERPRINT_IV";

    private static final String ANDROID_FINGERPRINT_ENABLED = "androidFingerprintEnable";
    /**
     * The single shared handle, assigned by init. It is null before init runs, so any earlier call
     * throws NullPointerException.
     */
    private static SharedPreferences preferences;

    private static final String QBTOKENID = "qbTokenId";
    private static final String FINGERPRINTTOKENID = "fingerPrintTokenId";

    private static final String GEO_BACKGROUND_IMAGE_URL = "geoBackgroundImageUrl";
    private static final String SPLASH_URL = "SplashURL";
    
    private static final String ATM_MOBILE_AUTH_FLOW = "atmMobileAuthFlow";
    private static final String SHOULD_DISPLAY_ATM_TOOL_TIP_MESSAGE = "should_display_atm_tool_tip_message";

    /**
     * Initializes the helper with the application context.
     */
    public static void init(ChaseApplication application) {
        // Any other code in the app that uses the default preferences reads and writes this same
        // store, so key strings must not collide.
        preferences = PreferenceManager.getDefaultSharedPreferences(application);
    }

    /**
     * Removes the given key from the preferences.
     */
    public static void removePreference(String key) {
        // Works for any key, including those written through setFlag, markFlagShown or putString.
        preferences.edit().remove(key).commit();
    }

	public static int getAlertsEnrolled() {
		// Returns 0 when nothing has been stored. setAlertsEnrollment and its count argument are
		// the only writer here.
		return preferences.getInt(ALERTS_ENROLLED, 0);
	}

	public static String getAlertsPrimaryProfileId() {
		return preferences.getString(ALERTS_PRIMARY_PROFILE_ID, null);
	}

    public static boolean isDoNotShowAccountPreviewAgreement() {
        // False until setDoNotShowAccountPreviewAgreement stores true. No method here stores false
        // again.
        return preferences.getBoolean(DO_NOT_SHOW_ACCOUNT_PREVIEW_AGREEMENT, false);
    }

    public static void setDoNotShowAccountPreviewAgreement() {
        preferences.edit().putBoolean(DO_NOT_SHOW_ACCOUNT_PREVIEW_AGREEMENT, true).commit();
    }

    public static boolean isUserActivatedPreviewOnLogin() {
        return preferences.getBoolean(USER_ACTIVATED_PREVIEW_ON_LOGIN, false);
    }

    public static void setUserActivatedPreviewOnLogin(boolean activated) {
        preferences.edit().putBoolean(USER_ACTIVATED_PREVIEW_ON_LOGIN, activated).commit();
    }

    public static void setAlertsEnrollment(String profileId, int enrolled) {
        // The count and the profile id are written in two separate commits, count first.
        preferences.edit().putInt(ALERTS_ENROLLED, enrolled).commit();
        preferences.edit().putString(ALERTS_PRIMARY_PROFILE_ID, profileId).commit();
    }
	
	public static void setQbTokenId(String tokenId) {
		preferences.edit()
				.putString(QBTOKENID, tokenId).commit();
	}

	public static String getQbTokenId() {
		// Returns the empty string, not null, when no token is stored, unlike the profile id
		// getters.
		return preferences.getString(QBTOKENID, "");
	}

		public static void setFingerPrintTokenId(String tokenId) {
		preferences.edit()
				.putString(FINGERPRINTTOKENID, tokenId).commit();
	}

	public static String getFingerPrintTokenId() {
		return preferences.getString(FINGERPRINTTOKENID, "");
	}
	
	public static int getQbEnrolled() {
		return preferences.getInt(QB_ENROLLED, 0);
	}
	
	public static int getFingerPrintEnrollmentStatus() {
		return preferences.getInt(FINGERPRINT_ENROLLED, 0);
	}

	public static String getQbPrimaryProfileId() {
		return preferences.getString(QB_PRIMARY_PROFILEID, null);
	}

	public static String getFingerPrintPrimaryProfileId() {
		return preferences.getString(FINGERPRINT_PRIMARY_PROFILE_ID, null);
	}

	public static void setQbEnrollment(String profileId, int enrolled) {
		preferences.edit().putInt(QB_ENROLLED, enrolled).commit();
        preferences.edit().putString(QB_PRIMARY_PROFILEID, profileId).commit();
    }

	public static void setFingerPrintEnrollment(String profileId, int enrolled) {
		preferences.edit().putInt(FINGERPRINT_ENROLLED, enrolled).commit();
        preferences.edit().putString(FINGERPRINT_PRIMARY_PROFILE_ID, profileId).commit();
	}

    public static void clearQbEnrollment(){
        // Writes 2 rather than removing the key, so getQbEnrolled returns 2 after clearing and 0
        // only if no enrollment was ever stored. Putting null for the profile id removes that
        // entry, so getQbPrimaryProfileId then returns null.
        preferences.edit().putInt(QB_ENROLLED,2).commit();
        preferences.edit().putString(QB_PRIMARY_PROFILEID,null).commit();
    }

    public static void clearFingerPrintEnrollment(){
        // Follows the same pattern as clearQbEnrollment for the fingerprint keys: the status
        // becomes 2 and the profile id entry is removed.
        preferences.edit().putInt(FINGERPRINT_ENROLLED,2).commit();
        preferences.edit().putString(FINGERPRINT_PRIMARY_PROFILE_ID,null).commit();
    }

    public static void setFingerprintToggle(boolean isTrue){
        preferences.edit().putBoolean(FINGERPRINT_TOGGLE, isTrue).commit();
    }

    public static boolean isFingerprintToggle(){
        return preferences.getBoolean(FINGERPRINT_TOGGLE,false);
    }

    public static int getNotificationsBadge() {
        // Returns 0 until setNotificationsBadge has stored a count.
        return preferences.getInt(NOTIFICATIONS_BADGE, 0);
    }

    public static void setNotificationsBadge(int transactionCount) {
        preferences.edit().putInt(NOTIFICATIONS_BADGE, transactionCount).commit();
    }

    public static boolean isSpanishDisclaimerSquelched() {
        return preferences.getBoolean(SPANISH_DISCLAIMER_SQUELCHED, false);
    }

    public static void setSpanishDisclaimerSquelched() {
        preferences.edit().putBoolean(SPANISH_DISCLAIMER_SQUELCHED, true).commit();
    }

    public static boolean isYourQuickBalancePreviewShown() {
        return preferences.getBoolean(YOUR_QUICK_BALANCE_PREVIEW_SHOWN, false);
    }

    public static void setYourQuickBalancePreviewShown() {
        preferences.edit().putBoolean(YOUR_QUICK_BALANCE_PREVIEW_SHOWN, true).commit();
    }

    public static boolean isQuickBalancePreviewShown() {
        return preferences.getBoolean(QUICK_BALANCE_PREVIEW_SHOWN, false);
    }

    public static void setQuickBalancePreviewShown() {
        preferences.edit().putBoolean(QUICK_BALANCE_PREVIEW_SHOWN, true).commit();
    }

    public static void setFingerPrintDialogShown(boolean isShown) {
        preferences.edit().putBoolean(FINGER_PRINT_DIALOG_SHOWN, isShown).commit();
    }

    public static void setFingerOobeShown() {
        preferences.edit().putBoolean(FINGER_PRINT_OOBE_SHOWN, true).commit();
    }

    public static boolean isAccountPreviewDisabledForAllUsers() {
        return preferences.getBoolean(ALLOW_PREVIEW_FOR_USER, false);
    }

    public static void setAccountPreviewDisabledForAllUsers(boolean value) {
        preferences.edit().putBoolean(ALLOW_PREVIEW_FOR_USER, value).commit();
    }

    public static boolean isQuickDepositShouldShowInstructions() {
        // Defaults to true, so the instructions show until hideQuickDepositInstructions stores
        // false.
        return preferences.getBoolean(QUICK_DEPOSIT_INSTRUCTIONS, true);
    }

    public static void hideQuickDepositInstructions() {
        preferences.edit().putBoolean(QUICK_DEPOSIT_INSTRUCTIONS, false).commit();
    }

    protected static String getString(String key) {
        // Returns null for a missing key. UserPreferenceHelper reads its JSON through this, keyed
        // by the hex hash of a username.
        return preferences.getString(key, null);
    }

    protected static void putString(String key, String value) {
        // Passing a null value removes the key instead of storing anything.
        preferences.edit().putString(key, value).commit();
    }

    public static boolean isShowShareWarningDialog() {
        // Defaults to true. setShowShareWarningDialog stores its argument unchanged, so passing
        // true keeps this returning true.
        return preferences.getBoolean(SHOW_SHARE_WARNING_DIALOG, true);
    }

    public static void setShowShareWarningDialog(boolean suppress) {
        preferences.edit().putBoolean(SHOW_SHARE_WARNING_DIALOG, suppress).commit();
    }

    /**
     * Writes true under any caller-supplied key, just like setFlag.
     */
    public static void markFlagShown(String key) {
        preferences.edit().putBoolean(key, true).commit();
    }

    public static void setFlag(String key) {
        preferences.edit().putBoolean(key, true).commit();
    }

    public static boolean isFlagSet(String key) {
        // Reads flags written by setFlag or markFlagShown. Keys never written read as false.
        return preferences.getBoolean(key, false);
    }

    private static final String SCROLL_NAV_DRAWER = "scroll_nav_drawer";

    public static boolean isScrollNavDrawer() {
        // Defaults to true until disableScrollNavDrawer stores false. Only
        // removePreference("scroll_nav_drawer") restores the default.
        return preferences.getBoolean(SCROLL_NAV_DRAWER, true);
    }

    public static void disableScrollNavDrawer() {
        preferences.edit().putBoolean(SCROLL_NAV_DRAWER, false).commit();
    }

    public static void setUserSupressedRatingDialog(boolean supressed) {
        preferences.edit().putBoolean(RATING_INTERVAL_COUNTER_DONE, supressed).commit();
    }

    public static boolean isUserSupressedRatingDialog() {
        return preferences.getBoolean(RATING_INTERVAL_COUNTER_DONE, false);
    }

    public static int getNumSignificantEvents() {
        // The counter lives under "num_significant_events" and is written by the increment,
        // decrement and reset methods.
        return preferences.getInt(RATING_INTERVAL_COUNTER, 0);
    }

    public static void incrementSignificantEvents() {
        // Do nothing if the rating prompt is in reminder (delay) mode or was suppressed by the user
        if (isRatingPromptReminder() || isUserSupressedRatingDialog()) return;
        // Reads, adds one and commits, so a stored 4 becomes 5.
        int eventCount = getNumSignificantEvents() + 1;
        preferences.edit().putInt(RATING_INTERVAL_COUNTER, eventCount).commit();
    }

    public static void resetSignificantEvents() {
        preferences.edit().putInt(RATING_INTERVAL_COUNTER, 0).commit();
    }

    public static void decrementSignificantEvents() {
        // There is no lower bound and no reminder or suppression check here, so a stored 0 becomes
        // -1.
        int eventCount = getNumSignificantEvents() - 1;
        preferences.edit().putInt(RATING_INTERVAL_COUNTER, eventCount).commit();
    }

    public static void setRatingPromptReminder(boolean prompt) {
        preferences.edit().putBoolean(RATING_INTERVAL_COUNTER_REMINDER, prompt).commit();
    }

    public static boolean isRatingPromptReminder() {
        return preferences.getBoolean(RATING_INTERVAL_COUNTER_REMINDER, false);
    }

    public static void saveLastLoginDate() {
        // Stores the string exactly as JPDateUtils.getTodayDateString returns it. getLastLoginDate
        // hands it back unchanged, or null before the first save.
        String today = JPDateUtils.getTodayDateString();
        preferences.edit().putString(LAST_LOGIN_DATE, today).commit();
    }

    public static String getLastLoginDate() {
        return preferences.getString(LAST_LOGIN_DATE, null);
    }


    public static void disableDualLogin() {
        preferences.edit().putBoolean(SHOW_DUAL_LOGIN, false).commit();
    }

    /**
     * @return <code>true</code> if dual login has not been disabled locally and is enabled on the server,
     * <code>false</code> otherwise
     */
    public static boolean shouldShowDualLogin(boolean serverEnabled) {
        // The local flag defaults to true, so when the server flag is true only disableDualLogin
        // can make this return false.
        return preferences.getBoolean(SHOW_DUAL_LOGIN, true) && serverEnabled;
    }

    /**
     * The alternate (dual) login layout, shown until disableDualLogin; no server switch limits it
     * for any channel id of this app.
     */
    public static boolean isAlternateLoginEnabled(String channelId) {
        return shouldShowDualLogin(true);
    }


    public static void setAppVersionName(String appVersion) {
        preferences.edit().putString(UI_CORE_SAVED_APP_VERSION, appVersion).commit();
    }

    public static String getSavedAppVersion() {
        return preferences.getString(UI_CORE_SAVED_APP_VERSION, null);
    }

    public static void setShowPreLoginScreen(boolean show) {
        preferences.edit().putBoolean(SHOW_PRE_LOGIN_SCREEN, show).commit();
    }

    public static void setHasLoggedIn(boolean loggedIn) {
        preferences.edit().putBoolean(HAS_LOGGED_IN, loggedIn).commit();
    }


  	public static boolean isAndroidFingerprintEnabled() {
        return preferences.getBoolean(ANDROID_FINGERPRINT_ENABLED, false);
    }
 
    public static void setAndroidFingerprintEnabled(boolean hide) {
        // Stores the argument as given under "androidFingerprintEnable", so
        // isAndroidFingerprintEnabled returns whatever was last passed here.
        preferences.edit().putBoolean(ANDROID_FINGERPRINT_ENABLED, hide).commit();
    }
	
    public static void setRefreshTokenAndroidFingerprintIv(String iv){
        preferences.edit().putString(REFRESH_TOKEN_ANDROID_FINGERPRINT_IV,iv).commit();
    }

    public static String getRefreshTokenAndroidFingerprintIv(){
       return preferences.getString(REFRESH_TOKEN_ANDROID_FINGERPRINT_IV,null);
    }

    public static void setGeoBackgroundImageUrl(String url) {
        preferences.edit().putString(GEO_BACKGROUND_IMAGE_URL, url).commit();
    }

    public static String getGeoBackgroundImageUrl() {
        return preferences.getString(GEO_BACKGROUND_IMAGE_URL, null);
    }

    public static void setSplashUrl(String splashUrl){
        preferences.edit().putString(SPLASH_URL, splashUrl).commit();
    }

    public static String getSplashUrl(){
        return preferences.getString(SPLASH_URL, null);
    }


    public static void setAtmMobileAuthFlow(Boolean atmMobileAuthFlow) {
        // The boxed Boolean is unboxed for putBoolean, so passing null throws
        // NullPointerException.
        preferences.edit().putBoolean(ATM_MOBILE_AUTH_FLOW, atmMobileAuthFlow).commit();
    }

    public static boolean isAtmMobileAuthFlow() {
        return preferences.getBoolean(ATM_MOBILE_AUTH_FLOW, false);
    }

    public static void setAtmToolTipMessageDisplayed() {
        // Only ever writes true. isAtmToolTipMessageDisplayed reads false until this has run.
        preferences.edit().putBoolean(SHOULD_DISPLAY_ATM_TOOL_TIP_MESSAGE, true).commit();
    }

    public static boolean isAtmToolTipMessageDisplayed() {
        return preferences.getBoolean(SHOULD_DISPLAY_ATM_TOOL_TIP_MESSAGE, false);
    }
    public static void setCreditCardOobeShown(Boolean ccOobeShown) {
        // Unboxed like setAtmMobileAuthFlow, so a null argument throws NullPointerException.
        preferences.edit().putBoolean(UI_CORE_CREDIT_CARD_OOBE_SHOWN, ccOobeShown).commit();
    }

    public static void setFingerprintPostEnrollment() {
        preferences.edit().putBoolean(FINGER_PREINT_POST_ENROLLMENT, true).commit();
    }

    public static boolean isFingerprintPostEnrollment() {
        // False until setFingerprintPostEnrollment has run once.
        return preferences.getBoolean(FINGER_PREINT_POST_ENROLLMENT, false);
    }
}
