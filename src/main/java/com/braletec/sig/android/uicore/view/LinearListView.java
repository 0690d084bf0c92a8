/*
 * Lays out an adapter's item views as plain children of a vertical LinearLayout, with no scrolling
 * or view recycling, and an optional header view kept above them. setAdapter(BaseAdapter)
 * registers an observer, so any data change or invalidation clears and re-creates all rows through
 * rebuildViews. setAdapter(ListAdapter) only appends the current items once. The header, held in
 * emptyView, is hidden by setHeaderView while there are no items and shown once rows exist.
 */
package com.braletec.sig.android.uicore.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A list view (linear layout) with static views.
 */
public class LinearListView extends LinearLayout {
    public ListAdapter adapter;
    /**
     * Rebuilds every row on each notification, so the adapter must supply fresh views for all
     * positions each time.
     */
    private DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildViews();
        }

        @Override
        public void onInvalidated() {
            rebuildViews();
        }
    };
    
    public View emptyView = null;

    public LinearListView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public LinearListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * Appends one view per item to whatever children exist, without clearing them or registering
     * for changes; the header is shown when there is at least one item.
     */
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        final int length = adapter.getCount();
        for (int i = 0; i < length; i++) {
            addView(adapter.getView(i, null, null));
        }
        if (length > 0){
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * A BaseAdapter argument selects this overload. The observer moves from the old adapter to the
     * new one, so only the current adapter triggers rebuilds; passing null clears the list down to
     * the header.
     */
    public void setAdapter(BaseAdapter baseAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }

        adapter = baseAdapter;

        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }

        rebuildViews();
    }

    private void rebuildViews() {
        // The view added by setHeaderView goes back at the top, above the rebuilt rows.
        removeAllViews();
        if (emptyView != null) {
            addView(emptyView);
        }

        if (adapter == null) {
            return;
        }

        final int length = adapter.getCount();
        for (int i = 0; i < length; i++) {
            View v = adapter.getView(i, null, this);
            // Added without requesting layout for each child, since removeAllViews above has
            // already asked for one.
            addViewInLayout(v, -1, v.getLayoutParams(), true);
        }

        // With no items the header keeps whatever visibility it had.
        if (length > 0 && emptyView != null ) {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a view at the top of the list that is hidden while the list has no items.
     *
     * @param view header view
     */
    public final void setHeaderView (View view) {
        if (view == null) {
            return;
        }

        // Inserted at the top now and re-added first by each rebuild. A second call replaces the
        // tracked header, and the earlier view stays only until the next rebuild.
        addView(view, 0);

        this.emptyView = view;

        if (adapter == null || adapter.getCount() <= 0) {
            view.setVisibility(View.GONE);
        }
    }
}
