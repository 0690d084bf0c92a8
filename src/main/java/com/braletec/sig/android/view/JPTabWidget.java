package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;

/**
 * Row of button tabs, optionally separated by divider views. </p>
 * 
 * Usage: add tabs with {@link #addTab(int, int)} and select one with
 * {@link #selectTab(int)}.
 * 
 */
public class JPTabWidget extends LinearLayout {

	/**
	 * Tab's selected background.
	 */
	private int selectedBackground;

	/**
	 * Tab's unselected background.
	 */
	private int unselectedBackground;

	/**
	 * Tab's selected text color.
	 */
	private int selectedTextColor;

	/**
	 * Tab's unselected text color.
	 */
	private int unselectedTextColor;

	/**
	 * Custom OnTabListener for getting which tab is selected.
	 */
	private TabListener tabListener;

	/**
	 * Click listener for Tab clicks.
	 */
	private OnClickListener clickListener;

	/**
	 * Layout for tab separator, if included divider.
	 */
	private int dividerLayout;

	/**
	 * Whether to show dividers.
	 */
	public boolean showDividers;

	/**
	 * Currently selected tab
	 */
	private android.widget.Button selectedTab;

	/**
	 * Default constructor for JPMTab.
	 * 
	 * @param context
	 *            Application Context.
	 */
	public JPTabWidget(Context context) {
		// Has no attributes to read, so every style field takes its default, dividerLayout included.
		this(context, null);
	}

	/**
	 * Constructor.
	 * 
	 * @param context
	 *            Context.
	 * @param attrs
	 *            Attribute set.
	 */
	public JPTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.JPMTab, 0, 0);

		try {
			unselectedBackground = a.getResourceId(
					R.styleable.JPMTab_unselectedBackground,
					R.drawable.btn_multi_inactive);
			selectedBackground = a.getResourceId(
					R.styleable.JPMTab_selectedBackground,
					R.drawable.btn_tertiary_active_blue);
			unselectedTextColor = a.getResourceId(
					R.styleable.JPMTab_unselectedTextColor,
					R.drawable.ic_jp_tab_widget);
			selectedTextColor = a.getResourceId(
					R.styleable.JPMTab_selectedTextColor,
					R.drawable.ic_jp_tab_widget_2);
			dividerLayout = a.getResourceId(
					R.styleable.JPMTab_dividerLayout,
					-1);
		} finally {
			// Recycled in finally so the TypedArray is released even if a lookup throws.
			a.recycle();
		}
		initClickListener();
	}

	/**
	 * Initiate click listener.
	 */
	private void initClickListener() {
		clickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				BehaviorAnalyticsAspect.aspectOf();
				BehaviorAnalyticsAspect.trackViewClick(v);
				// addTab stores an Integer tag on each button, and only tab buttons get this
				// listener, so the cast holds.
				selectTab((Integer) v.getTag());
			}
		};
	}

	/**
	 * Add a new Tab.
	 * 
	 * @param tag
	 *            Tag identifying the tab to add.
	 * @param captionId
	 *            Caption Resource Id.
	 */
	public final void addTab(int tag, int captionId) {
		String text = getResources().getString(captionId);
		// attachToRoot is false, so the button takes this layout's params without being added yet;
		// addView below adds it.
		Button b = (Button) LayoutInflater.from(getContext()).inflate(R.layout.jpm_tab_button, this, false);
		b.setText(text);
		b.setOnClickListener(clickListener);
		styleTab(b, false);
		b.setTag(tag);

		// A divider goes before every tab except the first, so dividers sit only between tabs.
		// showDividers must be set before tabs are added; setting it later adds none.
		if (showDividers) {
			if (dividerLayout != -1 && getChildCount() > 0) {
				addView(LayoutInflater.from(getContext()).inflate(dividerLayout, this, false));
			}
		}

		addView(b);
	}

	/**
	 * Set tab listener.
	 * 
	 * @param listener
	 *            acting as Tab listener.
	 */
	public void setTabListener(TabListener listener) {
		this.tabListener = listener;
	}

	/**
	 * Select the tab with the given tag.
	 * 
	 * @param tag
	 *            Tag to select.
	 */
	public final void selectTab(int tag) {
		Object buttonTag;
		for (int i = 0, count = getChildCount(); i < count; i++) {
			View child = getChildAt(i);
			buttonTag = child.getTag();
			// Tags are Integers, so the int argument matches through boxing. An unknown tag
			// changes nothing and skips the listener. Selecting the current tab again restyles it
			// and calls the listener again.
			if (buttonTag != null && buttonTag.equals(tag)) {
				// Order matters: every styleTab call first makes all children visible, so the new
				// tab must be styled last to keep its neighbouring dividers hidden.
				if (hasSelectedTab())
					styleTab(selectedTab, false);
				selectedTab = (Button) child;
				styleTab(selectedTab, true);
				if (tabListener != null) {
					tabListener.onTabSelected((Integer) selectedTab.getTag());
				}
				break;
			}
		}
	}

	/**
	 * Style tabs with tab properties.
	 * 
	 * @param button
	 *            Tab Button.
	 * @param isSelected
	 *            Whether tab is selected or not.
	 */
	private void styleTab(android.widget.Button button, boolean isSelected) {
		// Brings back dividers hidden by an earlier selection before this tab is styled.
		if (showDividers && dividerLayout != -1) {
			for (int i = 0, count = getChildCount(); i < count; i++) {
				getChildAt(i).setVisibility(View.VISIBLE);
			}
		}

		if (isSelected) {
			button.setBackgroundResource(selectedBackground);
			button.setTextColor(getResources().getColor(selectedTextColor));

			if (showDividers && dividerLayout != -1) {
				int indexOf = this.indexOfChild(button);

				if (indexOf != -1) {
					// getChildAt returns null outside 0..count-1, so the first and last tabs need
					// no bounds check.
					View toHide = getChildAt(indexOf - 1);
					// Only dividers are hidden; an adjacent tab is left visible.
					if (toHide != null && !(toHide instanceof Button)) {
						toHide.setVisibility(View.GONE);
					}

					toHide = getChildAt(indexOf + 1);
					if (toHide != null && !(toHide instanceof Button)) {
						toHide.setVisibility(View.GONE);
					}
				}
			}
		}
		else {
			button.setBackgroundResource(unselectedBackground);
			button.setTextColor(getResources().getColor(unselectedTextColor));
		}
	}

	/**
	 * Get the selected tab's tag.
	 * 
	 * @return Tag of the selected tab, or -1 if none is selected.
	 */
	public int getSelectedTabId() {
		// -1 also means "none", so a tab tagged -1 can't be told apart from no selection.
		return hasSelectedTab() ? (Integer) selectedTab.getTag() : -1;
	}

	/**
	 * @return whether there is a tab currently selected
	 */
	public final boolean hasSelectedTab() {
		return selectedTab != null;
	}

	/**
	 * Custom OnTabListener for getting which tab is selected.
	 * 
	 */
	public interface TabListener {
		/**
		 * On tab selected.
		 * 
		 * @param tag
		 *            Tag identifying the tab that was selected.
		 */
		public void onTabSelected(int tag);
	}
}
