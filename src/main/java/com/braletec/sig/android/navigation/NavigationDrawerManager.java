/*
 * Builds the ordered list of navigation drawer entries, each pairing a label and route key with
 * the Intent that opens its screen, and later adjusts badges and targets on those entries.
 * buildItems appends everything to the inherited drawerItems list in display order. It calls
 * helpers for the alerts, messages and legal groups, and resolveSettingsRoute to pick the settings
 * destination. Which entries appear depends on session, profile, splash response, locale and
 * notification state read at build time. updateItemState and refreshItems look entries up by route
 * key in that same list, so they act on entries an earlier build created.
 */
package com.braletec.sig.android.navigation;

import android.content.Context;
import android.content.Intent;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.R;
import com.braletec.sig.android.activity.AlertsHistoryAccountListActivity;
import com.braletec.sig.android.activity.AlertsHistoryActivity;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.fingerprint.util.FingerprintUtil;
import com.braletec.sig.android.service.UnreadMessageCountResponse;
import com.braletec.sig.android.uicore.util.CoreUtil;
import com.braletec.sig.android.uicore.util.preferences.PreferencesHelper;
import com.braletec.sig.android.util.ActivityClassMap;
import com.braletec.sig.android.util.MobileInitUtil;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.util.notifications.NotificationHelper;

import java.util.ArrayList;
import java.util.Locale;

public class NavigationDrawerManager extends AbstractNavigationDrawerManager {
    /**
     * Field initializers run after the superclass constructor, so the inherited context must
     * already be set when this builder is made; every Intent built here takes its context from
     * this builder.
     */
    protected NavigationDrawerIntentBuilder intentBuilder = new NavigationDrawerIntentBuilder(context);
    
    /**
     * Generate the Expandable List for the Secondary Navigation Drawer and retrieve a array list of Navigation Drawer items
     */
    public ArrayList<NavigationDrawerItem> buildItems() {
		
    	// Items are appended rather than replacing anything, and the list returned is the
    	// inherited drawerItems field itself, in the order added here; this first entry is built
    	// with only a label, no route key or Intent.
    	drawerItems.add(new NavigationDrawerItem(getString(R.string.navigationdrawer_overview)));
    	
    	ChaseApplication.getInstance();
    	// The literal string comparison is always true, so the offers entry appears exactly when
    	// isSessionValidForMod returns true.
    	if(!"PBD".equals("MOD") && MobileInitUtil.isSessionValidForMod()) {
    		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_offers),
        		"[offers/portal]");
    		ChaseApplication offersApplication = ChaseApplication.getInstance();
    		// A missing session on the application singleton is replaced with a new Session before
    		// its offer flags are read, and the same guard is repeated before the viewed flag is
    		// read.
    		if (offersApplication.session == null) {
    			offersApplication.session = new Session();
    		}
    		// The dot badge is set only when offers are available and not yet viewed; for example,
    		// offersAvailable true with offersViewed false gives a dot, while offersViewed true
    		// gives none.
    		if (offersApplication.session.offersAvailable) {
    			ChaseApplication badgeApplication = ChaseApplication.getInstance();
    			if (badgeApplication.session == null) {
    				badgeApplication.session = new Session();
    			}
    			if (!badgeApplication.session.offersViewed) {
    				item.setBadgeResId(R.drawable.alert_badge_dot);
    				item.setBadgeDescription(context.getResources().getString(R.string.missing_info_label));
    			}
    		}
    		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
    				ActivityClassMap.getActivityClass("[offers/portal]")));
    		drawerItems.add(item);
    	}
    	
    	// Entries created without an explicit Intent carry only their label and route key.
    	drawerItems.add(new NavigationDrawerItem(getString(R.string.navigationdrawer_explore_credit_cards),
                "[ExploreCreditCards]"));
    	// getLanguage gives the default locale's language code, and the case-insensitive compare
    	// lets "en" match; any other language leaves out the auto loans entry.
    	if(Locale.getDefault().getLanguage().equalsIgnoreCase("EN")) {
    		drawerItems.add(new NavigationDrawerItem(getString(R.string.navigationdrawer_explore_auto_loans),
    				"[AutoLoans]"));
    	}
		
    	drawerItems.add(new NavigationDrawerItem(getString(R.string.navigationdrawer_explore_mortgages),
                "[Mortgage]"));
    	
		MobileInitUtil.isUnsupportedFlag();
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_find_atm_branch),
                "[findatmbranch/add]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass("[findatmbranch/add]")));
		drawerItems.add(item);
		
		item = new NavigationDrawerItem(getString(R.string.navigationdrawer_contact_us),
                "[contactus/menu]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass("[contactus/menu]")));
		drawerItems.add(item);
		
		// The alerts and messages entries come from helpers that also set their badges and any
		// error dialog text.
		drawerItems.add(createAlertsItem());
		
		drawerItems.add(createInterstitialItem());
		
		item = new NavigationDrawerItem(getString(R.string.navigationdrawer_faq),
                "[contentviewer/detail]");
		item.setIntentForDrawerItem(intentBuilder.buildFaqIntent("[contentviewer/detail]"));
		drawerItems.add(item);
    		
		drawerItems.add(new NavigationDrawerItem(getString(R.string.navigationdrawer_account_section)));
		
		// Settings is added only when the application reports that reauthentication is required,
		// and its destination comes from resolveSettingsRoute.
		if (application.requiresReauthentication()) {
			String settingsClassName = resolveSettingsRoute();
			item = new NavigationDrawerItem(getString(R.string.navigationdrawer_settings), settingsClassName);
			item.setIntentForDrawerItem(new Intent(intentBuilder.context,
					ActivityClassMap.getActivityClass(settingsClassName)));
			drawerItems.add(item);
		}
		
		if (!profile.isLegalHidden()) {
			drawerItems.add(createLegalItem());
		}
		
		// Logout targets the home activity directly instead of a route looked up in
		// ActivityClassMap.
		item = new NavigationDrawerItem(getString(R.string.navigationdrawer_logout), "[logout]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				com.braletec.sig.android.activity.HomeActivity.class));
		drawerItems.add(item);
		
		// Runs only after every entry, including the expandable alerts and legal groups, has been
		// appended.
		collectExpandableKeys();
        
		return drawerItems;
    }
    
    @Override
    public ArrayList<NavigationDrawerItem> buildSecondaryItems() {
		// Builds through buildItems and returns the same shared list that buildItems filled.
		buildItems();
		return drawerItems;
	}
    
    /**
     * Update the Navigation Drawer Item with new values from the session
     * @param matchClass
     * @param assignToTaskStack
     */
    @Override
    public void updateItemState(String matchClass, boolean assignToTaskStack) {
    	// Only these two route keys are handled; any other matchClass leaves the list unchanged.
    	if (matchClass.equalsIgnoreCase("[Interstitial]")) {
    		// Reads the current count from the session's unread message response, so that response
    		// must be set before this call.
    		String unreadCount = session.unreadMessageCount.getUnreadCount();
    		findItemIn(matchClass, drawerItems)
    			.setAssociatedWithTask(false)
    			.setBadgeValue(unreadCount);
    	} 
    	else
    	if (matchClass.equalsIgnoreCase("[offers/portal]")) {
			// Here the offers entry always gets the dot badge, whatever the viewed flag says; both
			// branches clear the entry's task association.
			findItemIn(matchClass, drawerItems)
	    		.setAssociatedWithTask(false)
	    		.setBadgeResId(R.drawable.alert_badge_dot);
    	}
    }
    
    /**
     * All Navigation Drawer Items that need to reflect change back from
     * a state change of their associated Activity, must be refreshed externally
     */
    @Override
    public final void refreshItems() {
		// The alerts history child is found by its route key, and only its Intent is replaced.
		NavigationDrawerItem prototype = findItemIn(
				"[alerts/notification/list, alerts/history/list]", drawerItems);
		
    	Context context = intentBuilder.context;
        // Uses the same notification check as createAlertsItem: enabled opens
        // AlertsHistoryActivity, disabled opens the account list variant, so a change in
        // notification state retargets the entry without a rebuild.
        Class targetActivity = NotificationHelper.isNotificationEnabled() ?
				AlertsHistoryActivity.class : AlertsHistoryAccountListActivity.class;
        
		prototype.setIntentForDrawerItem(new Intent(context, targetActivity));
	}
    
    
    protected final NavigationDrawerItem createInterstitialItem() {
    	String dialogMessage = null;
		
		// Null means no unread count response exists; a response with errors supplies its first
		// error message as the dialog text.
		UnreadMessageCountResponse unreadMessageCount = session.unreadMessageCount;
		if (unreadMessageCount != null && unreadMessageCount.hasErrors()) {
			dialogMessage = unreadMessageCount.getErrorMessages().get(0).getMessage();
		}
		
		NavigationDrawerItem item = new NavigationDrawerItem(
				getString(R.string.navigationdrawer_messages), "[Interstitial]");
		item.setIntentForDrawerItem(intentBuilder.buildSecureMessageIntent("[Interstitial]"));
		item.setDialogMessage(dialogMessage);
		
		// dialogMessage can be non-blank only when a response exists, so the first branch is the
		// no-response case. Example: a null response gives no badge and task association true; a
		// response carrying an error gives the dialog text plus whatever count it holds.
		if (StringUtil.isBlank(dialogMessage) && unreadMessageCount == null) {
			// No response: the unread message count is unknown
    		item.setAssociatedWithTask(true);
    	} else if (unreadMessageCount != null) {
    		// We know unread message count, even if there was an error
    		String unreadCount = unreadMessageCount.getUnreadCount();
    		item.setBadgeValue(unreadCount);
    	}
		
		context.getResources();
		item.setBadgeDescription("\u00a0new messages");
		
		return item;
    }
    
    /**
     * The route key names two routes together, and ActivityClassMap resolves that combined key to
     * a single activity class.
     */
    protected final NavigationDrawerItem createAccountListItem() {
    	NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_accounts), "[account/list, account/category]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass("[account/list, account/category]")));
		return item;
	}
	
	/**
	 * Builds the same ATM and branch entry that buildItems constructs inline.
	 */
	protected final NavigationDrawerItem createAtmBranchItem() {
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_find_atm_branch), "[findatmbranch/add]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass("[findatmbranch/add]")));
		return item;
	}
	
	protected final NavigationDrawerItem createContactUsItem() {
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_contact_us), "[contactus/menu]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass("[contactus/menu]")));
		return item;
	}
    
    protected final NavigationDrawerItem createAlertsItem() {
		String dialogMessage = null;
		
		// The badge is "0" when notifications are disabled, otherwise the stored notification
		// badge count as text, e.g. a count of 3 gives "3"; the parent and the history child share
		// this value.
		String badgeValue = String.valueOf(NotificationHelper.isNotificationEnabled() ? PreferencesHelper.getNotificationsBadge() : 0);
		ArrayList<NavigationDrawerItem> expandableChildItems = null;
		
		// When alerts are blocked, the group gets a dialog message and no children; otherwise it
		// gets two children.
		if (splashResponse.isAlertsBlocked()) {
			dialogMessage = splashResponse.getAlertsMessage();
		} else {
			// The history child keeps the same route key, but its target switches to the account
			// picker route when notifications are disabled; refreshItems mirrors this choice
			// later.
			expandableChildItems = toArrayList(
					
					new NavigationDrawerItem(getString(R.string.navigationdrawer_alert_history),
							"[alerts/notification/list, alerts/history/list]",
							new Intent(intentBuilder.context, ActivityClassMap.getActivityClass(
									NotificationHelper.isNotificationEnabled()
											? "[alerts/notification/list, alerts/history/list]"
											: "[alerts/history/account/picker]")))
					.setBadgeValue(badgeValue),
				
					new NavigationDrawerItem(getString(R.string.navigationdrawer_alert_settings),
							"[alerts/settings/account/picker]",
							new Intent(intentBuilder.context,
									ActivityClassMap.getActivityClass("[alerts/settings/account/picker]")))
			);
		}
		
		// The parent carries the group key "alerts" and no Intent of its own, and its child list
		// may be null.
		NavigationDrawerItem item = new NavigationDrawerItem(
				getString(R.string.navigationdrawer_alerts), expandableChildItems, "alerts");
		item.setDialogMessage(dialogMessage);
		item.setBadgeValue(badgeValue);
		
		context.getResources();
		item.setBadgeDescription("\u00a0new alerts");
		
		return item;
	}
	
    protected final NavigationDrawerItem createContentViewerItem() {
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_faq), "[contentviewer/detail]");
		item.setIntentForDrawerItem(intentBuilder.buildFaqIntent("[contentviewer/detail]"));
		return item;
	}
    
	/**
	 * Unlike most helpers here, this one is not final, so subclasses may override the legal group.
	 */
	protected NavigationDrawerItem createLegalItem() {
		NavigationDrawerItem privacyPolicyItem =
				new NavigationDrawerItem(getString(R.string.navigationdrawer_privacy),
										"[privacy/menu]", 
										intentBuilder.buildFaqIntent("[privacy/menu]"));

		NavigationDrawerItem disclosuresItem =
				new NavigationDrawerItem(getString(R.string.navigationdrawer_disclosures),
		                				"[disclosures/list]",
		                				new Intent(intentBuilder.context,
		                						ActivityClassMap.getActivityClass("[disclosures/list]")));
		
		
		// toArrayList returns a mutable ArrayList, which the conditional add below relies on.
		ArrayList<NavigationDrawerItem> expandableChildItems =
                toArrayList(privacyPolicyItem, disclosuresItem);
		
		// Agreements becomes a third child only when the profile enables it; otherwise the group
		// has two children.
		if (profile.isAgreementsEnabled()) {
			NavigationDrawerItem agreementsItem =
					new NavigationDrawerItem(getString(R.string.navigationdrawer_agreement),
							"[legal-agreement/list]",
							new Intent(intentBuilder.context,
									ActivityClassMap.getActivityClass("[legal-agreement/list]")));
			expandableChildItems.add(agreementsItem);
		}
		
		
		return new NavigationDrawerItem(getString(R.string.navigationdrawer_legal),
				expandableChildItems, "legal");
	}
	
	/**
	 * Builds the same entry that buildItems creates inline under its reauthentication check.
	 */
	protected final NavigationDrawerItem createSettingsItem() {
		String settingsClassName = resolveSettingsRoute();
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_settings), settingsClassName);
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				ActivityClassMap.getActivityClass(settingsClassName)));
		return item;
	}

	// Returns the single enabled settings page, or the settings list when more than one is enabled
	private String resolveSettingsRoute() {
		// Each enabled page increments active and overwrites activePage, so the last enabled one
		// wins. Example: onboarded only gives 1 and "[paperless/settings]", while onboarded plus
		// quick pay gives 2 and "[settings/list]". With nothing enabled the result is null.
		int active = 0;
		String activePage = null;
		if (profile.isOnboarded()) { active++; activePage = "[paperless/settings]"; }
		if (profile.isAlertsEnabled()) { active++; activePage = "[quickbalance/settings]"; }
		// Starts as true, so a RuntimeException from the hardware check counts as having the
		// sensor.
		boolean hasFingerprintSensor = true;
		try {
			hasFingerprintSensor = FingerprintUtil.isKeyInSecureHardware(context);
		} catch (RuntimeException e) {
		}
		if (profile.isPrivacyAccepted() && hasFingerprintSensor) { active++;
			activePage = "[profile-settings/fingerprint]";
		}
		if (profile.isQuickPayEnabled()) { active++; activePage = "[settings/quickpay]"; }
		// The profile-enabled page is itself the list route, so that page alone also yields
		// "[settings/list]".
		if (CoreUtil.isProfileEnabled()) { active++; activePage = "[settings/list]"; }
		
		return active > 1 ? "[settings/list]" : activePage;
	}
	
	protected final NavigationDrawerItem createLogoutItem() {
		NavigationDrawerItem item = new NavigationDrawerItem(getString(R.string.navigationdrawer_logout), "[logout]");
		item.setIntentForDrawerItem(new Intent(intentBuilder.context,
				com.braletec.sig.android.activity.HomeActivity.class));
		return item;
	}
	
	/**
	 * Copies the arguments into a new mutable list in the order given; calling it with no
	 * arguments gives an empty list.
	 */
	protected static ArrayList<NavigationDrawerItem> toArrayList(NavigationDrawerItem... items) {
		ArrayList<NavigationDrawerItem> list = new ArrayList<>();
		for (NavigationDrawerItem item : items) {
			list.add(item);
		}
		return list;
	}
}
