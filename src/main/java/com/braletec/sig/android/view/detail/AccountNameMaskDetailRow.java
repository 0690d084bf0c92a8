/*
 * Shows an account as its nickname or name followed by its masked number, in two text views of the
 * inflated row. The constructor normalizes the mask and picks the layout. onRowViewCreated fills
 * the views after the base class attaches rowView. getValue and the accessibility delegate later
 * read the shown text back, so both need the row view to exist.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.domain.Account;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;

public class AccountNameMaskDetailRow extends AbstractDetailRow
{

	private Account account;

	private boolean hasNickname = false;

	private boolean nicknameFlag = false;

	private boolean initialFlag;

	public AccountNameMaskDetailRow(String label, String accountId, String accountName)
	{
		this(label, new Account(accountId, accountName));
	}

	public AccountNameMaskDetailRow(String label, Account account)
	{
		// The base value is the account name, even when the nickname is what gets shown.
		super(label, account.getName());
		this.setLayout(R.layout.activity_account_name_mask_detail_row);
		this.account = account;

		if (StringUtil.isNotBlank(account.getNickname()))
		{
			this.hasNickname = true;
		}

		// Wraps the mask unless it already has a parenthesis, e.g. 1234 becomes (1234), so reusing
		// the same Account does not wrap it twice.
		if (account != null && account.getMask() != null && !account.getMask().contains("("))
		{
			account.setMask(String.format("(%s)", account.getMask()));
		}

		this.initialFlag = false;
	}

	public AccountNameMaskDetailRow(String label, String accountId, String accountName, byte ignore)
	{
		this(label, new Account(accountId, accountName), ignore);
	}

	public AccountNameMaskDetailRow(String label, Account account, byte ignore)
	{
		this(label, account);
		// Runs after the two-argument constructor, so this layout replaces the one set there.
		this.setLayout(R.layout.activity_account_name_mask_detail_row_2);
	}

	/**
	 * Because of this, reset() in the base class changes the value field but not the shown text.
	 */
	@Override
	void setDisplayValue(Object value)
	{
		// do nothing because the display value is set in onRowViewCreated
	}

	@Override
	public Object getValue()
	{
		// Joins the shown value and mask with a space, e.g. Checking (1234).
		String accountValue = ((TextView) this.rowView.findViewById(this.valueViewId)).getText().toString();
		String accountMask = ((TextView) this.rowView.findViewById(R.id.mask)).getText().toString();
		return accountValue + " " + accountMask;
	}

	@Override
	public boolean isValid()
	{
		return true;
	}

	@Override
	public void onRowViewCreated(Context context)
	{
		try
		{
			String accountName = this.account.getName();

			String value = this.hasNickname ? this.account.getNickname() : accountName;

			((TextView) this.rowView.findViewById(this.valueViewId)).setText(value);
			((TextView) this.rowView.findViewById(R.id.mask)).setText(this.account.getMask());
			// check and set value color
			if (this.getValueColorResId() != NO_VALUE)
			{
				((TextView) this.rowView.findViewById(this.valueViewId)).setTextColor(context.getResources().getColor(
						this.getValueColorResId()));
				((TextView) this.rowView.findViewById(R.id.mask)).setTextColor(context.getResources().getColor(
						this.getValueColorResId()));
			}
		}
		finally
		{
			// Tracking sits in finally so the row is tracked even if filling the views throws.
			BehaviorAnalyticsAspect.getInstance();
			BehaviorAnalyticsAspect.trackDetailRow(this);
		}
	}

	@Override
	protected void setAccessibility()
	{
		if (rowView != null)
		{
			final AccountNameMaskDetailRow row = this;
			ViewCompat.setAccessibilityDelegate(rowView, new AccessibilityDelegateCompat()
			{
				@Override
				public boolean performAccessibilityAction(View host, int eventType, Bundle params)
				{
					super.performAccessibilityAction(host, eventType, params);
					// The description is built from the views when the action happens and
					// lowercased after the label, e.g. Label, checking (1234); this override does
					// not call setSubViewContentDescription.
					String accountValue = ((TextView) row.rowView.findViewById(row.valueViewId)).getText().toString();
					String accountMask = ((TextView) row.rowView.findViewById(R.id.mask)).getText().toString();
					accountValue = accountValue + " " + accountMask;

					if (accountValue != null)
					{
						host.setContentDescription(row.getLabel() + ", " + accountValue.toLowerCase());
					}
					else
					{
						host.setContentDescription(row.getLabel());
					}
					return true;
				}
			});
		}
	}

	/**
	 * Left empty so this display-only row never attaches the required-field watcher.
	 */
	@Override
	public void attachRequiredKeyListener(DetailViewRequiredFieldValidator.RequiredFieldTextWatcher listener)
	{
	}

}
