/*
 * Base adapter for alert history rows that creates views through createView and fills them through
 * bindView, passing a flag that says whether the list is scrolling. Registered as the list's
 * scroll listener, it tracks the first visible position and recomputes the flag on each
 * scroll-state change. Subclasses can read the flag to skip costly work while the list moves.
 */
package com.braletec.sig.android.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.braletec.sig.android.activity.AlertsHistoryActivity;

import java.util.ArrayList;

/**
 * Subclass this and implement
 * <p>
 * createView to create your view
 * bindView to pull values out of the item and set them in your view.
 * <p>
 */
public abstract class FastListAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {

    private AlertsHistoryActivity activity;
    private ArrayList items;
    /**
     * Updated by onScroll and read when scrolling stops.
     */
    private int firstVisibleItem = 0;
    private boolean scrolling;
    private int lastScrollState = 0;

    public FastListAdapter(AlertsHistoryActivity activity, ArrayList entities) {
        this.activity = activity;
        this.items = entities;
    }

    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    public final T getItem(int position) {
        // Unchecked cast, so the list must hold only T; a null list gives null instead of
        // throwing.
        return items != null ? (T) items.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Only new views go through createView; recycled views are passed to bindView as they are.
        if (convertView == null) {
            convertView = createView(activity);
        }
        bindView(convertView, getItem(position), scrolling, position);
        return convertView;
    }

    protected abstract LinearLayout createView(AlertsHistoryActivity activity);

    protected abstract void bindView(View view, T item, boolean scrolling, int position);

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // After a fling, only another fling counts as scrolling, so going from fling to touch
        // scroll clears the flag; otherwise any non-idle state counts. Example: FLING then
        // TOUCH_SCROLL gives false, and IDLE then TOUCH_SCROLL gives true.
        if (lastScrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
            scrolling = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        } else {
            scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }
        lastScrollState = scrollState;

        if (!scrolling) {
            int start = firstVisibleItem;

            for (int i = 0; i < view.getChildCount(); i++) {
                view.getChildAt(i);
                getItem(start++);
            }
        }
    }

}
