/*
 * SimpleAdapter for spinner rows that restyles each row it returns with padding on the list_item
 * child, a fixed background drawable and a fixed label text color. The padding is converted to
 * pixels once in the constructor.
 */
package com.braletec.sig.android.view;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.braletec.mob.dmf.cax.R;

import java.util.ArrayList;

public class JPSimpleSpinnerAdapter extends SimpleAdapter {

	private Activity activity;
	private int horizontalPadding;
	private int verticalPadding;

	public JPSimpleSpinnerAdapter(Activity context, ArrayList data, int resource,
			String[] from, int[] to)
	{
		super(context, data, resource, from, to);

		this.activity = context;

		// The int cast truncates. At density 1.5, 12dp gives 18 px, and 5dp gives 7.5, which is
		// stored as 7.
		horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources()
				.getDisplayMetrics());
		verticalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources()
				.getDisplayMetrics());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View v = super.getView(position, convertView, parent);

		v.findViewById(R.id.list_item).setPadding(horizontalPadding, verticalPadding, horizontalPadding,
				verticalPadding);
		// Applied on every call, including on reused convertViews, so recycled rows get the same
		// look again.
		v.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.ic_adapter_generator_2));

		TextView text = (TextView) v.findViewById(R.id.label);
		activity.getResources();
		text.setTextColor(0xff126bc5);

		return v;
	}
}
