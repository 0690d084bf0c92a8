/*
 * Describes one drawer row as a Serializable bean: a label, an icon resource id, a target string,
 * a key, badge data, an optional Intent, an optional list of child rows, and flags for
 * clickability, section dividers and task association. Seven of the ten constructors delegate to
 * the five-argument one, passing -1 for a missing icon and null for missing children or target.
 * The single-String constructor builds a non-clickable section divider on its own. The badge and
 * child helpers reduce the raw fields to yes/no checks.
 */
package com.braletec.sig.android.domain;

import android.content.Intent;

import com.braletec.sig.android.util.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class NavigationDrawerItem implements Serializable {
	/**
	 * -1 means no icon, and it stays -1 for the no-argument constructor, the section-divider
	 * constructor and every constructor that passes -1.
	 */
	private int iconResId = -1;
	private String label;
	private String uriToActivity;
	private String drawerItemKey;
	/**
	 * Uses the same -1 sentinel, and drawerHasValidBadgeResId treats any other value as a badge
	 * resource being present.
	 */
	private int badgeResId = -1;
	private String badgeValue;
	private String dialogMessage;
	private String sectionTitle;
	private String badgeDescription;

	private Intent intentForDrawerItem;

	private boolean isClickable = true;

	private boolean isAssociatedWithTask = false;

	private boolean isSectionDivider = false;

	/**
	 * hasChildNavDrawerItems treats both null and an empty list as no children. The setter stores
	 * the list reference as passed.
	 */
	private ArrayList<NavigationDrawerItem> childNavDrawerItems = null;

	public NavigationDrawerItem() {

	}

	/**
	 * Every delegating constructor ends here, so the setters run in this order for all of them;
	 * the target and the child list may arrive as null.
	 */
	public NavigationDrawerItem(int drawableId, String text, String uriToActivity, ArrayList<NavigationDrawerItem> childNavDrawerItems, String drawerItemKey) {
		setIcon(drawableId);
		setLabel(text);
		setChildNavDrawerItems(childNavDrawerItems);
		setDrawerItemKey(drawerItemKey);
		setUriToActivity(uriToActivity);
	}

	/**
	 * Builds a section header: the title becomes both label and key, and the row is marked
	 * non-clickable and a divider. The sectionTitle field itself stays null.
	 */
	public NavigationDrawerItem(String sectionTitle) {
		setLabel(sectionTitle);
		setDrawerItemKey(sectionTitle);
		setClickable(false);
		setSectionDivider(true);
	}

	public NavigationDrawerItem(String sectionTitle, ArrayList<NavigationDrawerItem> childNavDrawerItems, String drawerItemKey) {
		this(-1, sectionTitle, null, childNavDrawerItems, drawerItemKey);
	}

	/**
	 * Without an explicit key, the target string is reused as drawerItemKey.
	 */
	public NavigationDrawerItem(String text, String uriToActivity) {
		this(-1, text, uriToActivity, null, uriToActivity);
	}

	public NavigationDrawerItem(String text, String uriToActivity, String drawerItemKey) {
		this(-1, text, uriToActivity, null, drawerItemKey);
	}

	public NavigationDrawerItem(String text, String uriToActivity, String drawerItemKey, Intent intentForDrawerItem) {
		this(-1, text, uriToActivity, null, drawerItemKey);
		setIntentForDrawerItem(intentForDrawerItem);
	}

	public NavigationDrawerItem(String text, String uriToActivity, ArrayList<NavigationDrawerItem> childNavDrawerItems, String drawerItemKey) {
		this(-1, text, uriToActivity, childNavDrawerItems, drawerItemKey);
	}

	public NavigationDrawerItem(int drawableId, String text, String uriToActivity, String drawerItemKey) {
		this(drawableId, text, uriToActivity, null, drawerItemKey);
	}

	/**
	 * Like the two-String form, this reuses targetActivity as the key, then attaches the Intent
	 * after delegation.
	 */
	public NavigationDrawerItem(String title, String targetActivity, Intent intentForDrawerItem) {
		this(-1, title, targetActivity, null, targetActivity);
		setIntentForDrawerItem(intentForDrawerItem);
	}

	public int getIcon() {
		return iconResId;
	}

	public void setIcon(int drawableId) {
		iconResId = drawableId;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String text) {
		label = text;
	}

	public int getBadgeResId() {
		return badgeResId;
	}

	public void setBadgeResId(int badgeResId) {
		this.badgeResId = badgeResId;
	}

	public String getUriToActivity() {
		return uriToActivity;
	}

	public void setUriToActivity(String uriToActivity) {
		this.uriToActivity = uriToActivity;
	}

	public ArrayList<NavigationDrawerItem> getChildNavDrawerItems() {
		return childNavDrawerItems;
	}

	public void setChildNavDrawerItems(ArrayList<NavigationDrawerItem> childNavDrawerItems) {
		this.childNavDrawerItems = childNavDrawerItems;
	}

	public String getDrawerItemKey() {
		return drawerItemKey;
	}

	public void setDrawerItemKey(String drawerItemTag) {
		this.drawerItemKey = drawerItemTag;
	}

	public String getSectionTitle() {
		return sectionTitle;
	}

	public void setSectionTitle(String sectionTitle) {
		this.sectionTitle = sectionTitle;
	}
	
	public String getDialogMessage() {
		return dialogMessage;
	}

	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}

	public Intent getIntentForDrawerItem() {
		return intentForDrawerItem;
	}

	public void setIntentForDrawerItem(Intent intentForDrawerItem) {
		this.intentForDrawerItem = intentForDrawerItem;
	}

	public String getBadgeValue() {
		return badgeValue;
	}

	/**
	 * Returns this so the badge can be chained right after construction, as setAssociatedWithTask
	 * also allows.
	 */
	public NavigationDrawerItem setBadgeValue(String badgeValue) {
		this.badgeValue = badgeValue;
		return this;
	}

	public boolean drawerHasValidBadgeValue() {
		// A badge value is valid only when StringUtil.isNotBlank accepts it and it is not exactly
		// "0". For example, "3" passes and "0" fails, while "00" passes because only the
		// single-character zero is rejected.
		return StringUtil.isNotBlank(badgeValue) && !badgeValue.equalsIgnoreCase("0");
	}

	public boolean drawerHasValidBadgeResId() {
		return badgeResId != -1;
	}

	public boolean isAssociatedWithTask() {
		return isAssociatedWithTask;
	}

	public NavigationDrawerItem setAssociatedWithTask(boolean isAssociatedWithTask) {
		this.isAssociatedWithTask = isAssociatedWithTask;
		return this;
	}

	public boolean isClickable() {
		return isClickable;
	}

	public void setClickable(boolean isClickable) {
		this.isClickable = isClickable;
	}

	public boolean isSectionDivider() {
		return isSectionDivider;
	}

	public void setSectionDivider(boolean isSectionDivider) {
		this.isSectionDivider = isSectionDivider;
	}	
	
	public String getBadgeDescription() {
		return badgeDescription;
	}

	public void setBadgeDescription(String badgeDescription) {
		this.badgeDescription = badgeDescription;
	}

	public boolean hasChildNavDrawerItems() {
		// False for a null list and for an empty one.
		return childNavDrawerItems != null && childNavDrawerItems.size() > 0;
	}

}
