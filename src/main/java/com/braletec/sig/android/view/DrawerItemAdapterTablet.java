/*
 * Builds the rows of the tablet navigation drawer's expandable list. Group rows come from
 * configureItemView, section headers from configureHeaderView and nested rows from getChildView.
 * Each inflates nav_drawer_item_layout once and reuses it through the ViewHolder kept in the view
 * tag. A TabletDrawerState given at construction sets which group starts open and which child key
 * is highlighted, and isNavigable reads the same state to decide whether a tap navigates.
 * Reselecting the current child is governed by a flag on the application's Session, which ties
 * this adapter's decisions to app-wide state.
 */
package com.braletec.sig.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.domain.Session;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

public class DrawerItemAdapterTablet extends DrawerItemAdapter {

    /**
     * Null when no saved state is supplied; then openDrawerPosition is left as the superclass set
     * it and no child is highlighted.
     */
    private TabletDrawerState drawerState = null;
    /**
     * Key of the child row to highlight, compared ignoring case in getChildView; null means no
     * child row is highlighted.
     */
    private String selectedChildKey;

    private DrawerItemAdapterTablet(AuthenticatedNavDrawerActivity activity, ArrayList drawerItems,
            TabletDrawerState drawerState) {
       super(activity, drawerItems);
       this.drawerState = drawerState;
       // Copies the open group and the selected child out of the saved state, so row binding later
       // reads plain fields instead of drawerState.
       if (this.drawerState != null) {
          openDrawerPosition = this.drawerState.getPositionOfOpenDrawer();
          this.selectedChildKey = this.drawerState.getKeyOfSelectedChildDrawer();
       }
    }

    public DrawerItemAdapterTablet(AuthenticatedNavDrawerActivity activity, ArrayList drawerItems,
            TabletDrawerState drawerState, byte marker) {
       this(activity, drawerItems, drawerState);
    }

    @Override
    protected final View configureItemView(NavigationDrawerItem navigationItem, View convertView, boolean isExpanded, int
       groupPosition) {
       ViewHolder holder;
       // A recycled view may still show the item image or arrow from a previous row, so both are
       // hidden before rebinding; a freshly inflated view needs no reset.
       if( convertView == null) {
          convertView = inflater.inflate( R.layout.nav_drawer_item_layout, null);
          holder = new ViewHolder(convertView);
          convertView.setTag(holder);
       } else {
          convertView.findViewById(R.id.nav_drawer_item_image).clearAnimation();
          convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.GONE);
          holder = (ViewHolder) convertView.getTag();
          holder.arrow.setVisibility(View.GONE);
       }

       // A group counts as selected when the list reports it expanded or when it is the one
       // recorded as open, so the saved open drawer is highlighted even before the list expands
       // it. Example: openDrawerPosition 2, groupPosition 2 and isExpanded false still give true.
       boolean drawerIsSelected = isExpanded || openDrawerPosition == groupPosition;

       if (!drawerIsSelected) {
          convertView.setBackgroundResource(R.color.color_drawer_item_adapter_tablet_5);
       } else {
          convertView.setBackgroundResource(R.color.color_drawer_item_adapter_tablet_3);
       }

       convertView.findViewById(R.id.nav_drawer_arrow).setVisibility(View.VISIBLE);
       convertView.findViewById(R.id.nav_drawer_divider_top).setVisibility(View.VISIBLE);
       holder.bindLabel(navigationItem.getLabel(), R.dimen.nav_drawer_item_text_size, R.color.drawer_item_text_set);
       holder.container.setHeight(dpToPx(DrawerItemAdapter.itemHeight));
       holder.topDivider.setDividerColor(R.color.drawer_top_divider_color_unselected);
       holder.bottomDivider.setDividerColor(R.color.drawer_bottom_divider_color_unselected);

       // A valid badge takes priority; the task indicator is shown only for items without a valid
       // badge.
       if (navigationItem.drawerHasValidBadgeValue()) {
          holder.bindBadge(navigationItem.getBadgeValue(), navigationItem.getBadgeDescription());
       } else if (navigationItem.isAssociatedWithTask()) {
          showTaskIndicator(convertView);
       }

       // On a selected row with no dialog message the image is hidden and the arrow is made
       // INVISIBLE rather than GONE, so the arrow still takes up its space and the label does not
       // shift.
       if (drawerIsSelected && StringUtil.isBlank(navigationItem.getDialogMessage())) {
          convertView.findViewById(R.id.nav_drawer_item_image).clearAnimation();
          convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.GONE);
          holder.arrow.setVisibility(View.INVISIBLE);
       }

       setupItemClick(groupPosition, convertView, navigationItem);

       return convertView;
    }

    @Override
    protected final View configureHeaderView(NavigationDrawerItem navigationItem, View convertView) {
       ViewHolder holder;
       if( convertView == null) {
          convertView = inflater.inflate( R.layout.nav_drawer_item_layout, null);
          holder = new ViewHolder(convertView);
          convertView.setTag(holder);
       } else {
          holder = (ViewHolder) convertView.getTag();
          holder.arrow.setVisibility(View.GONE);
       }

       // Headers get their own background, no arrow and no top divider, a header text size and
       // height, and fixed padding; no click handler is attached to them.
       convertView.setBackgroundResource(R.color.color_drawer_item_adapter_tablet_4);
       convertView.findViewById(R.id.nav_drawer_arrow).setVisibility(View.GONE);
       convertView.findViewById(R.id.nav_drawer_divider_top).setVisibility(View.GONE);
       holder.bindLabel(navigationItem.getLabel(), R.dimen.nav_drawer_menu_header_text_size, R.color
          .drawer_menu_header_text_color);
       holder.container.setHeight(dpToPx(DrawerItemAdapter.headerHeight));
       holder.container.setPadding(dpToPx(10), dpToPx(8), dpToPx(10), dpToPx(0));

       return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
       ViewGroup parent) {

       // The child is looked up by group index and then child index, so both positions must fall
       // inside the lists the list view was given.
       NavigationDrawerItem navigationItem = (NavigationDrawerItem) drawerItems.get(groupPosition)
          .getChildNavDrawerItems().get(childPosition);
       ViewHolder holder;
       if( convertView == null) {
          convertView = inflater.inflate( R.layout.nav_drawer_item_layout, null);
          holder = new ViewHolder(convertView);
          convertView.setTag(holder);
       } else {
          convertView.findViewById(R.id.nav_drawer_item_image).clearAnimation();
          convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.GONE);
          holder = (ViewHolder) convertView.getTag();
          holder.arrow.setVisibility(View.GONE);
       }

       // A child is highlighted when its key matches selectedChildKey ignoring case; with no
       // selected key every child gets the plain background.
       if (selectedChildKey != null && selectedChildKey.equalsIgnoreCase(navigationItem.getDrawerItemKey())) {
          convertView.setBackgroundResource(R.color.color_drawer_item_adapter_tablet_2);
       } else {
          convertView.setBackgroundResource(R.color.color_drawer_item_adapter_tablet);
       }

       convertView.findViewById(R.id.nav_drawer_arrow).setVisibility(View.VISIBLE);
       convertView.findViewById(R.id.nav_drawer_divider_top).setVisibility(View.VISIBLE);
       holder.bindLabel(navigationItem.getLabel(), R.dimen.nav_drawer_item_text_size, R.color.drawer_item_text_set);
       holder.container.setHeight(dpToPx(DrawerItemAdapter.itemHeight));
       holder.topDivider.setDividerColor(R.color.drawer_child_top_divider_color_unselected);
       holder.bottomDivider.setDividerColor(R.color.drawer_child_bottom_divider_color_unselected);
       holder.container.setPadding(dpToPx(30), dpToPx(10), dpToPx(10), dpToPx(10));

       if (navigationItem.drawerHasValidBadgeValue()) {
          // Child badges are bound without a description, unlike group badges.
          holder.bindBadge(navigationItem.getBadgeValue(), null);
       } else if (navigationItem.isAssociatedWithTask()) {
          showTaskIndicator(convertView);
       }

       // Child rows pass -1 where group rows pass their group position.
       setupItemClick(-1, convertView, navigationItem);

       return convertView;
    }

    /**
     * Static, so it finds the list through the shared DrawerItemAdapter.activity field; that
     * activity's layout must contain R.id.nav_drawer, or findViewById returns null and expandGroup
     * throws.
     */
    public static void expandGroupAt(int groupPosition) {
       ExpandableListView list = (ExpandableListView) DrawerItemAdapter.activity.findViewById(R.id.nav_drawer);
       list.expandGroup(groupPosition);
    }

    @Override
    protected final ExpandableListView getExpandableListView() {
       // Looks up the list through the ownerActivity field, not the static activity used by
       // expandGroupAt.
       return (ExpandableListView) ownerActivity.findViewById(R.id.nav_drawer);
    }

    @Override
    protected final boolean isNavigable(NavigationDrawerItem navigationItem) {
       // Non-clickable items never navigate. A clickable item navigates when its key differs from
       // the saved selected child key; equalsIgnoreCase with null is false, so without saved state
       // every clickable item navigates. Example: key "pay" against selected child "PAY" matches
       // and falls through to the reselect check.
       if (navigationItem.isClickable()) {
          if (!navigationItem.getDrawerItemKey().equalsIgnoreCase(drawerState == null ? null : drawerState.getKeyOfSelectedChildDrawer())) {
             return true;
          } else {
             ChaseApplication application = (ChaseApplication) DrawerItemAdapter.activity.getApplication();
             // Creates a Session on demand so the reselect flag can be read and written even
             // before one exists.
             if(application.session == null){
                application.session = new Session();
             }

             // The already selected item may be navigated to once more
             if (!application.session.drawerReselectHandled){
                ChaseApplication currentApplication = (ChaseApplication) DrawerItemAdapter.activity.getApplication();
                if(currentApplication.session == null){
                   currentApplication.session = new Session();
                }
                currentApplication.session.drawerReselectHandled = true;
                return true;
             }
          }
       }

       return false;
    }

 }
