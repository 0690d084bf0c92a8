package com.braletec.sig.android.navigation;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.IProfile;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.service.SplashResponse;

import java.util.ArrayList;

/**
 * <p/>
 * This is a generic holder for a collection of {@link NavigationDrawerItem}'s used to populate a side drawer.
 * Subclasses fill {@link #drawerItems} and return it, for example from {@link #buildSecondaryItems()} to return
 * a secondary collection of {@link NavigationDrawerItem}'s.
 */
public abstract class AbstractNavigationDrawerManager {
    protected Context context;

    protected Session session;
    protected IProfile profile;
    protected SplashResponse splashResponse;

    protected ChaseApplication application;

    private NavigationDrawerIntentBuilder intentBuilder;

    /**
     * drawerItems defines items rendered on the side drawer.
     */
    protected ArrayList<NavigationDrawerItem> drawerItems;

    public ArrayList<String> expandableItemKeys;

    /**
     * Reads shared state from the application singleton, so a manager is only valid once that
     * instance exists. If no session exists, an empty one is created and stored back on the
     * application, so every later read of session fields is non-null.
     */
    public AbstractNavigationDrawerManager() {
        context = ChaseApplication.getInstance().getBaseContext();

        application = ChaseApplication.getInstance();
        // make sure the application has a session
        if (application.session == null){
            application.session = new Session();
        }

        this.session = application.session;
        this.profile = session.profile;
        // A fresh SplashResponse stands in when the session has none, so subclasses can call its
        // blocked checks without null guards. profile is copied as is and may still be null.
        this.splashResponse = session.splashResponse != null ? session.splashResponse : new SplashResponse();

        intentBuilder = new NavigationDrawerIntentBuilder(context);

        drawerItems = new ArrayList<NavigationDrawerItem>();
        expandableItemKeys = new ArrayList<String>();
    }

    /**
     * Builds secondary side drawer items. This method is for drawer navigation items that should only be populated after
     * navigating some other activity. For example, one could have an account specific side drawer that could only show from
     * inside an account, and not on the main accounts list.
     *
     * @return the drawer items
     */
    public abstract ArrayList<NavigationDrawerItem> buildSecondaryItems();

    /**
     * Updates a drawer item state.
     * This can be used for dynamic side drawers which can update dynamically after calls to service.
     *
     * @param drawerItemKey a unique key for a drawer item.
     * @param state         boolean for updating state for items within {@link #drawerItems}
     */
    public abstract void updateItemState(String drawerItemKey, boolean state);

    public abstract void refreshItems();

    /**
     * Returns index of drawerItem within drawerItems if found, otherwise returns -1.
     * <p/>
     * NOTE: This method does not search for items within nested items
     *
     * @param searchKey a search key
     * @return index at which the search item was found, or -1 if not found
     */
    public final int indexOf(String searchKey) {
        // Starts at -1 and is incremented before the comparison, so the first item reports index
        // 0. Keys match ignoring case.
        int position = -1;
        for (NavigationDrawerItem item : drawerItems) {
            position++;
            if (item.getDrawerItemKey().equalsIgnoreCase(searchKey)) {
                return position;
            }
        }

        return -1;
    }

    public final NavigationDrawerItem findItem(String itemKey){
        return findItemIn(itemKey, drawerItems);
    }

    /**
     * Depth-first search in list order. A parent is checked before its children, and the first
     * match wins. Returns null when nothing matches or the list is empty. A null child list is
     * skipped, but items itself must not be null.
     */
    public final NavigationDrawerItem findItemIn(String drawerItemKey, ArrayList<NavigationDrawerItem> items) {
        NavigationDrawerItem foundItem = null;
        for(NavigationDrawerItem item : items){
            if (item.getDrawerItemKey().equalsIgnoreCase(drawerItemKey)){
                // item found within main items
                foundItem = item;
                break;
            } else {
                // search within nested items
                if(item.getChildNavDrawerItems() != null){
                    foundItem = findItemIn(drawerItemKey, item.getChildNavDrawerItems());
                    if(foundItem != null){
                        break;
                    }
                }
            }
        }

        return foundItem;
    }

    protected final String getString(int resId){
        return context.getString(resId);
    }

    /**
     * Only top-level items are inspected. The list is never cleared, so every call appends the
     * keys again.
     */
    protected final void collectExpandableKeys(){
        for(NavigationDrawerItem item: drawerItems){
            if(item.hasChildNavDrawerItems()){
                expandableItemKeys.add(item.getDrawerItemKey());
            }
        }
    }
}
