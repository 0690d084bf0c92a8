/*
 * Adapts a list of maps for a spinner that shows a hint row until an item is picked. The
 * constructor appends one empty map to the caller's list as the hint entry, and getCount hides
 * that last entry. getView swaps in a dedicated hint layout for that position. Real items get
 * padding, a selector background and, for dollar values, a spoken content description.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpinnerHintAdapter extends SimpleAdapter {

	private String hintText;
	public Context context;
	private int itemLayoutRes;
	private ArrayList items;
    public int horizontalPadding;
    public int verticalPadding;

    /**
     * When false, getCount leaves the trailing hint entry out; getView resets it to false on every
     * call.
     */
    public boolean hintInCount;

	public SpinnerHintAdapter(Context context, ArrayList data, int layoutRes,
			String[] from, int[] to, String hint) {
		super(context, data, layoutRes, from, to);
		this.hintText = hint;
		this.context = context;
		itemLayoutRes = layoutRes;
		items = data;

		// Mutates the caller's list: it gains one empty entry at its end, which becomes the hint
		// row.
		Map<String, String> m = new HashMap<String, String>();
		m.put("", "");
		data.add(m);

		horizontalPadding = this.context.getResources().getDimensionPixelSize(
				R.dimen.spinner_selected_item_horiz_padding);
		verticalPadding = this.context.getResources().getDimensionPixelSize(
				R.dimen.spinner_selected_item_vert_padding);
	}

	@Override
	public int getCount() {
		//The original count includes one element for the hint.
		// Return the right count depending on whether we want it to be in the count or not.
		int count = super.getCount() - (hintInCount ? 0 : 1);
		return count;
	}

    public boolean isHintPosition(int position) {
		// The hint is the entry right after the counted items: with three real items and
		// hintInCount false, position 3 is the hint.
		return position == getCount();
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);

		TextView tv = (TextView) v.findViewById(R.id.stylizedListDollarValue);
		if(tv != null){
			String dollarText = tv.getText().toString();
			if(StringUtil.isNotBlank(dollarText)){
				Dollar dollar = new Dollar(dollarText);
				if(dollar.isValid()){
					dollar.setContentDescriptionForView(tv);
				}
			}
		}
		return v;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		hintInCount = false;

		View v = super.getView(position, convertView, parent);

		Resources res = context.getResources();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (isHintPosition(position)) {
			// super.getView has already bound the empty map; that view is discarded in favour of
			// the hint layout.
			v = inflater.inflate(R.layout.spinner_hint, parent, false);
			TextView tv = (TextView) v.findViewById(R.id.hint_text);
			tv.setText(hintText);

			v.setBackgroundDrawable(res.getDrawable(R.drawable.list_selector));

		} else {
			if (v == null) {
				v = inflater.inflate(itemLayoutRes, parent, false);
			}
			TextView tv = (TextView) v.findViewById(R.id.stylizedListDollarValue);
			if(tv != null){
				String dollarText = tv.getText().toString();
				if(StringUtil.isNotBlank(dollarText)){
					// The selected-item view hides a non-blank dollar label but still gives it a
					// content description when the amount is valid.
					tv.setVisibility(View.GONE);

					verticalPadding = this.context.getResources().getDimensionPixelSize(
							R.dimen.spinner_selected_item_vert_padding);
					Dollar dollar = new Dollar(dollarText);
					if(dollar.isValid()){
						dollar.setContentDescriptionForView(tv);
					}
				}
			}

			v.setBackgroundDrawable(res.getDrawable(R.drawable.list_selector));

			v.setPadding(horizontalPadding, verticalPadding, horizontalPadding,
					verticalPadding);
		}

		return v;
	}
}
