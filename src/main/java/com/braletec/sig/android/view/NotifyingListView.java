/*
 * Extends ListView so that each change in scroll position is reported to one optional listener.
 * The listener gets no offsets, only the fact that the list scrolled.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NotifyingListView extends ListView {

	private OnScrollChangedListener onScrollChangedListener;

	public NotifyingListView(Context context) {
		super(context);
	}

	public NotifyingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		// The superclass handling always runs first. With no listener set, or after setting null,
		// no notification is sent.
		if (onScrollChangedListener != null)
			onScrollChangedListener.onListScrollChanged();
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.onScrollChangedListener = listener;
	}

	public interface OnScrollChangedListener {
		void onListScrollChanged();
	}
}
