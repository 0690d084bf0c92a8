package com.braletec.sig.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A vertical view of items but unlike a ListView, all views are displayed linearly.
 * 
 */
public class LinearListView extends LinearLayout {
	/** Adapter supplying the views to display. */
	public ListAdapter adapter;

	/** Header view for this collection. */
	public View headerView;

	/**
	 * Initialize a LinearListView.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can access the
	 *            current theme.
	 */
	public LinearListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Initialize a LinearListView with attributes.
	 * 
	 * @param context
	 *            The Context the view is running in, through which it can access the
	 *            current theme.
	 * @param attrs
	 *            The attributes of the XML tag that is inflating the view.
	 */
	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER_VERTICAL);
	}

	/**
	 * Set the adapter to use for populating this collection.
	 * 
	 * @param adapter
	 *            The adapter associated with this view.
	 */
	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
		// A null adapter throws here. Each call appends views without removing earlier ones, so a
		// second call duplicates rows.
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			// Each row is built once with no convert view or parent. All rows stay in the layout
			// and none are recycled.
			View v = adapter.getView(i, null, null);
			addView(v);
		}
		// Shows the header once there are rows; an empty adapter here never hides a header already
		// shown.
		if (count > 0 && headerView != null) {
			headerView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Add a view to the top of the list.
	 * 
	 * @param v
	 *            Header view to add.
	 */
	public final void addHeaderView(View v) {
		if (v != null) {
			// Index 0 keeps the header above rows already added. Only the latest header is
			// tracked; an earlier one stays in the layout.
			addView(v, 0);
			headerView = v;
			// Hidden until an adapter with rows is set.
			if (adapter == null || adapter.getCount() <= 0) {
				headerView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Get the adapter supplying views in this collection.
	 * 
	 * @return The adapter associated with this view.
	 */
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Get the header view for this collection.
	 * 
	 * @return The header view.
	 */
	public View getHeaderView() {
		return headerView;
	}
}
