/*
 * Single-choice list adapter. Clicking a row's radio button unchecks the previously checked
 * button, checks the clicked one and records its position in adapter-wide fields. Each bind resets
 * the row's check so it matches that recorded position. Subclasses supply createViewHolder to fill
 * the Holder, and binding also hides the divider on the final row.
 */
package com.braletec.sig.android.quickpay.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.QuickPayOptionsBaseFragment;

import java.util.List;

public abstract class RadioGroupAdapter<ModelItem> extends ContactAdapter<ModelItem, RadioGroupAdapter.Holder> {

    public static class Holder {
        public RelativeLayout rowLayout;
        public TextView titleText;
        public TextView subtitleText;
        public RadioButton radioButton;
        public ImageView leftIcon;
        public ImageView rightIcon;
        public View divider;
    }

    public QuickPayOptionsBaseFragment fragment;
    /**
     * MIN_VALUE marks that nothing is selected yet, since no list position is negative.
     */
    public int checkedPosition = Integer.MIN_VALUE;
    /**
     * The view currently showing the check; it can change as rows are recycled.
     */
    public RadioButton checkedButton;

    public RadioGroupAdapter(QuickPayOptionsBaseFragment fragment, int layout, List<ModelItem> items) {
        super(fragment.getActivity(), layout, items);
        this.fragment = fragment;
    }

    @Override
    public void bindViewHolder(Holder holder, ModelItem item, final int position) {
        final RadioGroupAdapter adapter = this;

        // radio button click listener
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // toggle radio button checked states
                if (adapter.checkedPosition != position && adapter.checkedPosition != Integer.MIN_VALUE && adapter.checkedButton != null) {
                    adapter.checkedButton.setChecked(false);
                }
                ((RadioButton) v).setChecked(true);
                adapter.checkedPosition = position;
                adapter.checkedButton = (RadioButton) v;
            }
        });

        // uncheck a recycled row that is not the selected position
        if (checkedPosition != position) {
            // Posting defers the change until after this bind returns, and it then runs on the UI
            // thread.
            holder.radioButton.post(new Runnable() {
                @Override
                public void run() {
                    holder.radioButton.setChecked(false);
                }
            });
        } else {
            // If the selected item is rebound into a different view, that view becomes
            // checkedButton, so the next click unchecks the button that is actually on screen.
            if (checkedButton != null && holder.radioButton != checkedButton) {
                checkedButton = holder.radioButton;
            }
            holder.radioButton.post(new Runnable() {
                @Override
                public void run() {
                    holder.radioButton.setChecked(true);
                }
            });
        }

        // hide the divider on the last row
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }
}
