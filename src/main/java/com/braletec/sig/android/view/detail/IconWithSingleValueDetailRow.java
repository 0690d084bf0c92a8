/*
 * Shows a single formatted value beside an icon taken from a drawable resource or a bitmap. The
 * label-only constructor picks a fixed add icon, and the bitmap constructor supplies its own.
 * setDisplayValue applies the icon and the text, while onRowViewCreated only sets the value colour
 * when one was given.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

/**
 * DetailRow showing an icon next to a single value.
 */
public class IconWithSingleValueDetailRow extends AbstractDetailRow
{
	/**
	 * -1 marks "no resource"; the bitmap constructor leaves it at that value.
	 */
	private int iconResId = -1;
	private Bitmap iconBitmap;

	@Override
	void setDisplayValue(final Object displayValue) {
		// Apply value to row view
		final String val = (String) displayValue;
		if ( iconResId != -1) {
			((ImageView)rowView.findViewById(R.id.icon)).setImageResource(iconResId);
		}
		// Applied after the resource, so a bitmap takes precedence if both are set.
		if ( iconBitmap != null) {
			((ImageView)rowView.findViewById(R.id.icon)).setImageBitmap(iconBitmap);
		}
		((ImageView)rowView.findViewById(R.id.icon)).setVisibility(View.VISIBLE);
		final TextView valueTxt = (TextView) rowView.findViewById(valueViewId);
		// The value passes through StringUtil.formatForDisplay before it is shown.
		valueTxt.setText(StringUtil.formatForDisplay(val));
	}

	/**
	 * Constructor.
	 *
	 * @param label
	 *            the label to be displayed to the left of the value
	 */
	public IconWithSingleValueDetailRow(String label)
	{
		super(label, "");
		iconResId = R.drawable.ic_add_icon;
	}
	
	public IconWithSingleValueDetailRow(String label, Bitmap iconBitmap)
	{
		super(label, "");		
		this.iconBitmap = iconBitmap;
	}

	@Override
	public int getLayout()
	{
		return R.layout.icon_with_single_value_detail_row;
	}

	@Override
	protected void onRowViewCreated(Context context)
	{
        try
        {
            // The colour is changed only when a colour resource was set; otherwise the layout
            // colour stays.
            if (getValueColorResId() != NO_VALUE)
            {
                final TextView valueTxt = (TextView) rowView.findViewById(valueViewId);
                valueTxt.setTextColor(context.getResources().getColor(getValueColorResId()));
            }

        }
        finally
        {
              BehaviorAnalyticsAspect.aspectOf();
              BehaviorAnalyticsAspect.trackDetailRow( this );
        }
	}
}
