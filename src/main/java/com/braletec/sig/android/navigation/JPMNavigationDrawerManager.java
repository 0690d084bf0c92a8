/*
 * Builds this variant's drawer by stacking its own entries onto the move-money drawer it inherits.
 * Every entry goes into the shared drawerItems list. buildSecondaryItems adds the account list and
 * markets entries first, then the inherited move-money items, then this class's own items. The
 * legal group is overridden to hold a privacy entry and a disclosures entry.
 */
package com.braletec.sig.android.navigation;

import android.content.Intent;

import com.braletec.sig.android.R;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.util.ActivityClassMap;

import java.util.ArrayList;

public class JPMNavigationDrawerManager extends MoveMoneyNavigationDrawerManager {

    @Override
    public final ArrayList<NavigationDrawerItem> buildItems() {
        // A header entry with only a title and no key or intent. The team list entry below gets
        // its intent from ActivityClassMap using the same key string the item is stored under.
        drawerItems.add(new NavigationDrawerItem(getString(R.string.jpm_navigation_drawer_manager_text)));

        drawerItems.add(new NavigationDrawerItem(getString(R.string.jpm_navigation_drawer_manager_text_3),"[jpm/team/list]", new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[jpm/team/list]"))));

        drawerItems.add(createAtmBranchItem());

        drawerItems.add(createContactUsItem());

        // drawer item for alerts
        drawerItems.add(createAlertsItem());

        // drawer item for interstitials
        drawerItems.add(createInterstitialItem());

        // drawer item for content viewer
        drawerItems.add(createContentViewerItem());

        // set up the settings drawer item
        if (application.requiresReauthentication()) {
            // drawer item for settings
            drawerItems.add(createSettingsItem());
        }

        // drawer item for logout
        drawerItems.add(createLogoutItem());

        // Runs after every entry is appended, so any group that has children gets its key into
        // expandableItemKeys.
        collectExpandableKeys();
        return drawerItems;
    }

    @Override
    public final ArrayList<NavigationDrawerItem> buildSecondaryItems() {
        drawerItems.add(createAccountListItem());
        drawerItems.add(new NavigationDrawerItem(getString(R.string.jpm_navigation_drawer_manager_text_2),"[jpm/markets/list]", new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[jpm/markets/list]"))));

        // Order matters. The parent's buildItems appends transfers, bill pay and the other
        // move-money groups after the two entries above. Only then does this class's buildItems
        // add its header, team list and closing entries, ending with logout.
        super.buildItems();
        buildItems();
        return drawerItems;
    }


    @Override
    protected final NavigationDrawerItem createLegalItem() {
        // The privacy entry opens the FAQ intent from buildFaqIntent under its own key. The
        // disclosures entry opens the activity mapped to "[disclosures/list]". Both end up as
        // children of the "legal" group.
        ArrayList<NavigationDrawerItem> items = toArrayList(
                new NavigationDrawerItem(getString(R.string.jpm_navigation_drawer_manager_text_5), "[jpm/privacy/menu]", intentBuilder.buildFaqIntent("[jpm/privacy/menu]")),
                new NavigationDrawerItem(getString(R.string.title_disclosures_detail),"[disclosures/list]", new Intent(intentBuilder.context, ActivityClassMap.getActivityClass("[disclosures/list]"))));

        return new NavigationDrawerItem(getString(R.string.jpm_navigation_drawer_manager_text_4), items, "legal");
    }

}
