/*
 * Base list adapter that inflates rows from one layout, keeps a subclass-made holder in each row's
 * tag, and lets the subclass bind that holder to the item at each position. Holders are made only
 * for newly inflated rows.
 */
package com.braletec.sig.android.quickpay.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

public abstract class ContactAdapter<ModelItem, ContactViewHolder> extends ArrayAdapter {

	/* Types */
	public interface OnItemClickListener {
	};

	/* Properties */
	private Activity activity;
	private int layoutResId;
	private List<ModelItem> items = null;
	private OnItemClickListener onItemClickListener;

	/* Methods */
	public ContactAdapter(Activity activity, int layoutResId, List items) {
		super(activity, layoutResId, items);

		this.activity = activity;
		this.layoutResId = layoutResId;
		this.items = items;
		this.onItemClickListener = null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ContactViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			// Passing the parent with attachToRoot false gives the row the parent's layout params
			// without adding it, because the list adds the returned row itself.
			convertView = inflater.inflate(layoutResId, parent, false);
			holder = createViewHolder(convertView);

			convertView.setTag(holder);

		} else {
			// A recycled row already carries the holder stored when it was inflated, so no view
			// lookups are repeated.
			holder = (ContactViewHolder) convertView.getTag();
		}

		bindViewHolder(holder, items.get(position), position);

		return convertView;
	}

	public abstract ContactViewHolder createViewHolder(View view);

	public abstract void bindViewHolder(ContactViewHolder holder, ModelItem item, int position);

}
