/*
 * Shows the row value as the text of a button and reads it back from that button. The button is
 * found by valueViewId in the inflated row, so text, hint, click listener and background are
 * applied only after the base class has attached rowView.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.text.Html;
import android.view.View;
import android.widget.Button;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.R;
import com.braletec.sig.android.util.StringUtil;

public class ButtonDetailRow extends AbstractDetailRow
{
	/**
	 * The value -1 means the layout's own background is kept.
	 */
	private int backgroundResId = -1;

	public ButtonDetailRow(String label, String value)
	{
		super(label, value);
	}

	@Override
	public Object getValue()
	{
		return this.getButtonText();
	}

	@Override
	public void setDisplayValue(Object value)
	{
		this.setButtonText((String) value);
	}

	/**
	 * Returns the text of the button, or the original value if the row view is not set.
	 */
	public final String getButtonText()
	{
		// Before inflation, or after clearTransientData sets rowView to null, the value given at
		// construction is returned instead.
		if (this.rowView == null)
		{
			return (String) this.originalValue;
		}
		else
		{
			return this.getButton().getText().toString();
		}
	}

	@Override
	public int getLayout()
	{
		return R.layout.detail_row_button;
	}

	@Override
	protected void onRowViewCreated(Context context)
	{
		try
		{
			this.getButton().setHint(this.hint);
			// This listener goes on the button itself, separately from the row listener kept by
			// the base class.
			if (this.clickListener != null)
			{
				this.getButton().setOnClickListener(this.clickListener);
			}
			if (this.backgroundResId != -1)
			{
				this.getButton().setBackgroundResource(this.backgroundResId);
			}
		}
		finally
		{
			BehaviorAnalyticsAspect.getInstance();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	protected void setSubViewContentDescription()
	{
		final ButtonDetailRow row = this;
		ViewCompat.setAccessibilityDelegate(this.getButton(), new AccessibilityDelegateCompat()
		{
			@Override
			public boolean performAccessibilityAction(View host, int eventType, Bundle params)
			{
				super.performAccessibilityAction(host, eventType, params);
				// Reads the button text when the action happens, so the description follows later
				// text changes.
				host.setContentDescription(row.getButton().getText().toString());
				return true;
			}
		});
	}

	/**
	 * The click listener for the button.
	 */
	public View.OnClickListener clickListener;


	protected final Button getButton()
	{
		return (Button) this.rowView.findViewById(this.valueViewId);
	}

	/**
	 * Sets the text of the button.
	 */
	public void setButtonText(String value)
	{
		// Text that StringUtil.isHtml accepts is rendered as HTML; anything else is shown as
		// given.
		if (StringUtil.isHtml(value))
		{
			this.getButton().setText(Html.fromHtml(value));
		}
		else
		{
			this.getButton().setText(value);
		}
	}
}
