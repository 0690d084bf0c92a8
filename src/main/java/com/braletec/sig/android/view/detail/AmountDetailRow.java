/*
 * An editable amount row backed by an AmountView, reading its value back as a Dollar from the
 * typed text. The base class calls onRowViewCreated before setAccessibility and setDisplayValue,
 * so amountView is assigned there before setSubViewContentDescription and setAmount use it. When
 * textChangeMode is above zero, setAmount also attaches a watcher that clears the label's
 * drawables once the text changes.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.uicore.view.AmountView;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

/**
 * Specialized row for numeric amount inputs.
 */
public class AmountDetailRow extends AbstractDetailRow
{

	/**
	 * Any value above zero turns on the label watcher in setAmount; the default -1 leaves it off.
	 */
	public int textChangeMode = -1;
	private TextView labelView;
	private TextWatcher labelWatcher;

	public AmountView amountView;

	@Override
	public int getLayout()
	{
		return R.layout.detail_row_amount;
	}

	public AmountDetailRow(String label, Dollar value)
	{
		super(label, value);
	}

	@Override
	public Object getValue()
	{
		// Parses whatever the view currently holds, so this needs the row view to exist.
		return new Dollar(this.amountView.getText().toString());
	}

	@Override
	public boolean isValid()
	{
		return this.amountView.isValidAmount();
	}

	@Override
	public void onRowViewCreated(Context context)
	{
		try
		{

			labelView = ((TextView) this.getRowView().findViewById(R.id.label));
			this.amountView = (AmountView) this.getRowView().findViewById(this.valueViewId);
			amountView.setHint(hint);
			String tagFromLabel = labelView.getText().toString();
			// The amount view is tagged with the label text, or with the hint when the label is
			// blank and a hint exists.
			if (StringUtil.isBlank(tagFromLabel) && StringUtil.isNotBlank(getHint()))
			{
				amountView.setTag(getHint());
			}
			else
			{
				amountView.setTag(tagFromLabel);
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
		final AmountDetailRow row = this;
		ViewCompat.setAccessibilityDelegate(amountView, new AccessibilityDelegateCompat()
		{
			@Override
			public boolean performAccessibilityAction(View host, int eventType, Bundle params)
			{
				super.performAccessibilityAction(host, eventType, params);
				// When the field is empty the hint ends the spoken text, otherwise a fixed string
				// resource does; the label and the current amount come first.
				String descriptionTag = (StringUtil.isBlank(row.amountView.getText().toString())) ?
						row.getHint() : AbstractDetailRow.getString(R.string.amount_detail_row_text_2);
				host.setContentDescription(row.getLabel() +
						AbstractDetailRow.getString(R.string.amount_detail_row_text) +
						row.amountView.getText().toString() + descriptionTag);
				return true;
			}
		});
	}

	@Override
	void setDisplayValue(Object value)
	{
		setAmount((Dollar) value);
	}

	public final void setAmount(Dollar displayValue)
	{
		// A null amount leaves the view's current text as it is.
		if (displayValue != null)
		{
			this.amountView.setText(displayValue.toPlainStringWithTwoDecimals());
		}
		// Each call in this mode replaces the previously added watcher, so only one is attached.
		if(textChangeMode > 0)
		{
			final AmountDetailRow row = this;
			if (labelWatcher != null)
			{
				this.amountView.removeTextChangedListener(labelWatcher);
			}
			labelWatcher = new TextWatcher()
			{
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}

				/**
				 * Clears the label's compound drawables once the text changes.
				 */
				@Override
				public void afterTextChanged(Editable s)
				{
					// Passing null for all four sides removes every compound drawable from the
					// label.
					row.labelView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}
			};
			this.amountView.addTextChangedListener(labelWatcher);
		}
	}

	@Override
	public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher listener)
	{
		// Only required or custom-required rows pass their typing to the validator's watcher.
		if (this.getIsRequiredOrRequiredCustom())
		{
			this.amountView.addTextChangedListener(listener);
		}
	}
}
