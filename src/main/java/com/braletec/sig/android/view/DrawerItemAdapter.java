/*
 * Builds each drawer row from the item list given to the constructor, reusing recycled rows
 * through a ViewHolder kept in each row's tag. The open group is held in openDrawerPosition: the
 * group and child click listeners set it, collapseAllGroups clears it to -1, and reloadItems
 * expands it again after a redraw. Clicks go through navigate, which hands the open group and the
 * tapped child's key to the next screen. The ExpandableListView itself is read from the owning
 * activity's drawerList each time, and the code allows for it being null.
 */
package com.braletec.sig.android.view;

import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import com.braletec.sig.android.activity.AuthenticatedNavDrawerActivity;
import com.braletec.sig.android.domain.NavigationDrawerItem;
import com.braletec.sig.android.domain.ui.TabletDrawerState;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;

/**
 * Adapter of the navigation drawer: one group per drawer item (section titles are header rows),
 * children for items that have them. A click on a navigable item opens its screen, handing on the
 * drawer state; an item with a dialog message shows that message instead.
 */
public class DrawerItemAdapter extends BaseExpandableListAdapter {
    /** Row heights in dp. */
    public static int itemHeight = 48;
    public static int headerHeight = 40;
    /**
     * Static, so every instance shares it; each constructor call replaces it with the latest
     * activity.
     */
    public static AuthenticatedNavDrawerActivity activity;
    /** The activity whose drawer this adapter serves. */
    protected final AuthenticatedNavDrawerActivity ownerActivity;

    protected final LayoutInflater inflater;
    /**
     * Kept as passed, not copied; group positions index straight into this list, and its elements
     * are cast to NavigationDrawerItem when read.
     */
    protected ArrayList<NavigationDrawerItem> drawerItems;
    /**
     * -1 means no group is open; any other value is a group position.
     */
    protected int openDrawerPosition = -1;
    /** Keys of the items whose children the drawer shows. */
    public ArrayList<String> expandableKeys;

    /**
     * expandableKeys stays null here, which lets every item that has children expand.
     */
    protected DrawerItemAdapter(AuthenticatedNavDrawerActivity activity, ArrayList drawerItems) {
        DrawerItemAdapter.activity = activity;
        this.ownerActivity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.drawerItems = drawerItems;
    }

    /** The marker byte is ignored; it only selects this public constructor. */
    public DrawerItemAdapter(AuthenticatedNavDrawerActivity activity, ArrayList drawerItems, byte marker) {
        this(activity, drawerItems);
    }

    @Override
    public int getGroupCount() {
        return this.drawerItems.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        NavigationDrawerItem item = this.drawerItems.get(groupPosition);
        // A null key list filters nothing. Otherwise an item whose key is missing reports 0
        // children even if it has, say, 3, so a tap on it navigates instead of expanding.
        return item.hasChildNavDrawerItems() && (this.expandableKeys == null || this.expandableKeys.contains(item.getDrawerItemKey()))
                ? item.getChildNavDrawerItems().size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.drawerItems.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.drawerItems.get(groupPosition).getChildNavDrawerItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
        // keeps the list from relying on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child is selectable; whether a row reacts is set through setEnabled in
        // setupItemClick.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        NavigationDrawerItem item = this.drawerItems.get(groupPosition);
        return item.isSectionDivider() ? configureHeaderView(item, convertView)
                : configureItemView(item, convertView, isExpanded, groupPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        NavigationDrawerItem item = (NavigationDrawerItem) getChild(groupPosition, childPosition);
        // Child rows pass "not expanded" and -1 as the group position, so their arrow stays
        // unrotated.
        View row = configureItemView(item, convertView, false, -1);
        // Only the left padding changes, indenting children by 30dp; the other sides keep the
        // layout's values.
        row.setPadding(dpToPx(30), row.getPaddingTop(), row.getPaddingRight(), row.getPaddingBottom());
        return row;
    }

    /**
     * Assumes a recycled row's tag is either null or a ViewHolder, so the views are looked up only
     * once per row.
     */
    private ViewHolder holderFor(View convertView) {
        if (convertView.getTag() == null) {
            convertView.setTag(new ViewHolder(convertView));
        }
        return (ViewHolder) convertView.getTag();
    }

    protected View configureItemView(NavigationDrawerItem navigationItem, View convertView, boolean isExpanded, int groupPosition) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.nav_drawer_item_layout, null);
        }
        // A recycled row may still carry another item's spinning indicator or dot, so both are
        // cleared before this item decides what to show.
        convertView.findViewById(R.id.nav_drawer_item_image).clearAnimation();
        convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.GONE);
        ViewHolder holder = holderFor(convertView);
        holder.arrow.setVisibility(navigationItem.hasChildNavDrawerItems() ? View.VISIBLE : View.GONE);
        // The arrow turns 90 degrees while its group is open.
        holder.arrow.setRotation(isExpanded ? 90 : 0);
        convertView.findViewById(R.id.nav_drawer_divider_top).setVisibility(View.VISIBLE);
        // bindLabel also hides the badge, so it must run before bindBadge or a badge set first
        // would be hidden again.
        holder.bindLabel(navigationItem.getLabel(), R.dimen.nav_drawer_item_text_size, R.color.drawer_item_text_set);
        holder.container.setHeight(dpToPx(itemHeight));
        // Only one marker is shown, in this order: badge count, then dot resource, then task
        // spinner.
        if (navigationItem.drawerHasValidBadgeValue()) {
            holder.bindBadge(navigationItem.getBadgeValue(), navigationItem.getBadgeDescription());
        } else if (navigationItem.drawerHasValidBadgeResId()) {
            // A dot badge (e.g. offers not yet viewed) shows in the row's indicator view.
            convertView.findViewById(R.id.nav_drawer_item_image).setBackgroundResource(navigationItem.getBadgeResId());
            convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.VISIBLE);
        } else if (navigationItem.isAssociatedWithTask()) {
            showTaskIndicator(convertView);
        }
        setupItemClick(groupPosition, convertView, navigationItem);
        return convertView;
    }

    protected View configureHeaderView(NavigationDrawerItem navigationItem, View convertView) {
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.nav_drawer_item_layout, null);
        }
        ViewHolder holder = holderFor(convertView);
        holder.arrow.setVisibility(View.GONE);
        convertView.findViewById(R.id.nav_drawer_item_image).clearAnimation();
        convertView.findViewById(R.id.nav_drawer_item_image).setVisibility(View.GONE);
        // Headers drop the top divider, the arrow and the indicator, and use the shorter
        // headerHeight.
        convertView.findViewById(R.id.nav_drawer_divider_top).setVisibility(View.GONE);
        holder.bindLabel(navigationItem.getLabel(), R.dimen.nav_drawer_menu_header_text_size, R.color.drawer_menu_header_text_color);
        holder.container.setHeight(dpToPx(headerHeight));
        return convertView;
    }

    /** Spins the row's indicator while the item's task (e.g. loading a count) runs. */
    protected final void showTaskIndicator(View row) {
        View indicator = row.findViewById(R.id.nav_drawer_item_image);
        // Turns around the view's centre (0.5 of its own width and height), one full turn per 1000
        // ms, repeating until configureItemView clears the animation.
        RotateAnimation spin = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        indicator.setVisibility(View.VISIBLE);
        indicator.startAnimation(spin);
    }

    /** What the row reads out: its label, then its badge description when it has a badge. */
    protected final void setupItemClick(int groupPosition, View row, NavigationDrawerItem navigationItem) {
        String description = navigationItem.getLabel();
        if (navigationItem.drawerHasValidBadgeValue() && navigationItem.getBadgeDescription() != null) {
            // For example a label "Messages" with description "3 unread" reads "Messages, 3
            // unread". A description without a valid badge value is left out.
            description = description + ", " + navigationItem.getBadgeDescription();
        }
        row.setContentDescription(description);
        // Rows with children stay enabled even when not clickable, so they can still expand.
        row.setEnabled(navigationItem.isClickable() || navigationItem.hasChildNavDrawerItems());
    }

    protected final int dpToPx(int dp) {
        // Converts with the screen density and truncates, e.g. 48dp at density 2.0 gives 96 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, ownerActivity.getResources().getDisplayMetrics());
    }

    protected ExpandableListView getExpandableListView() {
        return ownerActivity.drawerList;
    }

    protected boolean isNavigable(NavigationDrawerItem navigationItem) {
        // Overridable hook; by default an item is navigable when it is clickable.
        return navigationItem.isClickable();
    }

    /** Redraws the rows after the drawer manager refreshed its items, keeping the open group. */
    public final void reloadItems() {
        notifyDataSetChanged();
        // The check guards against a list that shrank after the refresh, or a drawer list that is
        // not there.
        if (this.openDrawerPosition >= 0 && this.openDrawerPosition < getGroupCount() && getExpandableListView() != null) {
            getExpandableListView().expandGroup(this.openDrawerPosition);
        }
    }

    public final int getOpenDrawerGroupPosition() {
        return this.openDrawerPosition;
    }

    public final void setOpenDrawerGroupPosition(int position) {
        this.openDrawerPosition = position;
        // Reloading right away applies the new position by expanding that group.
        reloadItems();
    }

    public final void collapseAllGroups() {
        ExpandableListView list = getExpandableListView();
        // The null check sits in the loop condition, so with no list nothing is collapsed, but the
        // position is still reset.
        for (int i = 0; list != null && i < getGroupCount(); i++) {
            list.collapseGroup(i);
        }
        this.openDrawerPosition = -1;
    }

    /** Opens the item's screen, or shows its dialog message when it has one. */
    private void navigate(NavigationDrawerItem item, String childKey) {
        // The dialog message wins over the logout marker and the intent. An item with none of
        // these, or one that is not navigable, does nothing.
        if (StringUtil.isNotBlank(item.getDialogMessage())) {
            ownerActivity.showDetailAlert(item.getLabel(), item.getDialogMessage());
        } else if ("[logout]".equals(item.getUriToActivity())) {
            // The logout item ends the session; logout lands on HomeActivity, its item's intent.
            ownerActivity.logout(false);
        } else if (isNavigable(item) && item.getIntentForDrawerItem() != null) {
            // A copy is built, so the extra is not added to the item's own stored intent.
            Intent intent = new Intent(item.getIntentForDrawerItem());
            // Group clicks pass a null child key; child clicks pass the child's key with its
            // parent group.
            intent.putExtra(ownerActivity.drawerStateIntentKey, new TabletDrawerState(this.openDrawerPosition, childKey));
            ownerActivity.startActivity(intent);
        }
    }

    /** Expands or collapses a group with children (one open at a time); opens any other item. */
    public class JPDrawerGroupClickListener implements ExpandableListView.OnGroupClickListener {
        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            NavigationDrawerItem item = drawerItems.get(groupPosition);
            // Only groups with visible children toggle. E.g. group 2 open, tap group 5: group 2
            // collapses, group 5 expands and becomes the open position.
            if (getChildrenCount(groupPosition) > 0) {
                if (parent.isGroupExpanded(groupPosition)) {
                    parent.collapseGroup(groupPosition);
                    openDrawerPosition = -1;
                } else {
                    if (openDrawerPosition >= 0) {
                        parent.collapseGroup(openDrawerPosition);
                    }
                    parent.expandGroup(groupPosition);
                    openDrawerPosition = groupPosition;
                }
            } else {
                navigate(item, null);
            }
            // Returning true consumes the click, so the list does not run its own expand or
            // collapse on top of this one.
            return true;
        }
    }

    /** Opens the child item's screen. */
    public class JPDrawerItemClickListener implements ExpandableListView.OnChildClickListener {
        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            NavigationDrawerItem item = (NavigationDrawerItem) getChild(groupPosition, childPosition);
            // The parent group is recorded first, so navigate hands it to the next screen.
            openDrawerPosition = groupPosition;
            navigate(item, item.getDrawerItemKey());
            return true;
        }
    }
}
