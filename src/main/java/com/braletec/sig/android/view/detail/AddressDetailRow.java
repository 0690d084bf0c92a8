/*
 * Shows an address in the value view, with an optional second line of extra text that is hidden
 * when blank.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

public class AddressDetailRow extends AbstractDetailRow
{
	/**
	 * Extra address text shown in its own view; the view is hidden when this is empty.
	 */
	private String addressExtra = "";

	/**
	 * A null value is shown as empty text rather than passed straight to the view.
	 */
	@Override
	void setDisplayValue(Object value)
	{
		String displayValue = (String) value;
		((TextView) this.rowView.findViewById(this.valueViewId)).setText(StringUtil.nullToEmpty(displayValue));
	}

	/**
	 * Always returns this layout, so setLayout has no effect on this row.
	 */
	@Override
	public int getLayout()
	{
		return R.layout.detail_row_address;
	}

	public AddressDetailRow(String label, String value, String addressExtra)
	{
		super(label, value);
		this.addressExtra = addressExtra;
	}

	@Override
	public void onRowViewCreated(Context context)
	{
		try
		{
			// check and set value color
			if (this.getValueColorResId() != NO_VALUE)
			{
				((TextView) this.rowView.findViewById(this.valueViewId)).setTextColor(context.getResources().getColor(
						this.getValueColorResId()));
			}
			// Blank extra text collapses its view with GONE so it takes no space in the row.
			if (StringUtil.isNotBlank(addressExtra))
			{
				((TextView) this.rowView.findViewById(R.id.extra_address)).setText(addressExtra);
			}
			else
			{
				this.rowView.findViewById(R.id.extra_address).setVisibility(View.GONE);
			}
		}
		finally
		{
			// Tracking sits in finally so it runs even if the view setup above throws.
			BehaviorAnalyticsAspect.getInstance();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}
}
