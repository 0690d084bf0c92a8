package com.braletec.sig.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Spinner adapter that disables rows whose "value" amount is zero or less; rows without a value
 * stay enabled.
 */
public class ListAdapterWithRowDisabling extends SpinnerHintAdapter {

	private ArrayList items;
	private Context context;
	private int horizontalPadding;
	private int verticalPadding;

	public ListAdapterWithRowDisabling(Context context, ArrayList data, String[] from, int[] to, String hintText)
	{
		super(context, data, R.layout.list_adapter_with_row_disabling_item, from, to, hintText);

		// Store the data so the views can read it
		this.items = data;

		// Store the context as well for reference
		this.context = context;
		horizontalPadding = context.getResources().getDimensionPixelSize(R.dimen.spinner_selected_item_horiz_padding);
		verticalPadding = context.getResources().getDimensionPixelSize(R.dimen.spinner_selected_item_vert_padding);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);

		// Examine the value of the selected item
		Map<String, String> item = (Map<String, String>) items.get(position);
		String value = item.get("value");

		// If a value is set, disable the row when its amount isn't greater than 0.
		// Rows without a value are enabled.
		if(StringUtil.isNotBlank(value))
		{
			// Every character except digits, '.' and '-' is removed first. For example,
			// "-$1,234.50" becomes -1234.5. A value with no digits left makes parseDouble throw
			// NumberFormatException.
			double converted = Double.parseDouble(value.replaceAll("[^\\d.-]", ""));

			// Zero counts as not selectable.
			if(converted <= 0)
			{
				v.setEnabled(false);
			}
		}
		else
		{
			v.setEnabled(true);
		}

		// Apply the selected item padding.
		v.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

		return v;
	}

	/**
	 * Called when we're drawing the pop-up list for the spinner.
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		// Drop-down rows are built with getView, so they share the layout and the disabling rule
		// of the closed spinner.
		View v = super.getView(position, convertView, parent);

		Map<String, String> item = (Map<String, String>) items.get(position);

		String label = item.get("label");
		String value = item.get("value");
		String note = item.get("note");

		// If a value is set, grey out and disable the row when its amount isn't greater than 0.
		// Rows without a value get the normal text color and are enabled.
		if(StringUtil.isNotBlank(value))
		{
			// value is kept in its stripped form, so the content description below uses the bare
			// number, e.g. "1234.50".
			value = value.replaceAll("[^\\d.-]", "");

			if(Double.parseDouble(value) <= 0)
			{
				TextView t = (TextView) v.findViewById(R.id.value);
				context.getResources();
				t.setTextColor(0xff666666);

				t = (TextView) v.findViewById(R.id.label);
				context.getResources();
				t.setTextColor(0xff666666);

				v.setEnabled(false);
			}
			else
			{
				TextView t = (TextView) v.findViewById(R.id.value);
				t.setTextColor(0xff126bc5);

				t = (TextView) v.findViewById(R.id.label);
				t.setTextColor(0xff126bc5);

				v.setEnabled(true);
			}
		}
		else
		{
			TextView t = (TextView) v.findViewById(R.id.value);
			context.getResources();
			t.setTextColor(0xff126bc5);

			t = (TextView) v.findViewById(R.id.label);
			context.getResources();
			t.setTextColor(0xff126bc5);

			v.setEnabled(true);
		}

		// Hide or show the note line
		TextView t = (TextView) v.findViewById(R.id.note);
		if(StringUtil.isNotBlank(note))
		{
			t = (TextView) v.findViewById(R.id.note);
			t.setText(note);
			t.setVisibility(View.VISIBLE);
		}
		else
		{
			t.setVisibility(View.GONE);
		}

		// The horizontal padding is used on all four sides of drop-down rows.
		v.setPadding(horizontalPadding,
				horizontalPadding,
				horizontalPadding,
				horizontalPadding);

		// Only "true", in any case, turns this on; a missing key gives false.
		Boolean showAmount = Boolean.valueOf(item.get("amountRequired"));

		if(showAmount)
		{
			context.getResources();
			context.getResources();
			String contentDescription = label + ", " + value + ", " + note + ", Double tap to select, , additional fields will appear,";
			v.setContentDescription(contentDescription);
		}

		return v;
	}

	/**
	 * Whether the row at the given position can be selected.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		// Builds a row without a recycled view on every call and reads its enabled state, so the
		// rule matches getView exactly.
		return getView(position, null, null).isEnabled();
	}
}
