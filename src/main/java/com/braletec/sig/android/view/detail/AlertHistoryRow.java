/*
 * A self-inflating list row that shows one alert history entry as an HTML description, optionally
 * prefixed by the account name, plus the sent date in bold or normal style. setData decides on the
 * prefix by checking whether the description already mentions the account mask.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.AlertHistoryItem;
import com.braletec.sig.android.quickpay.R;

public class AlertHistoryRow extends LinearLayout
{

	private TextView descriptionView;
	private TextView dateView;

	/** %s is used for the account name, %s is used for the description */
	private String labelFormat = "%s: %s";

	public AlertHistoryRow(Context context)
	{
		this(context, null);
	}

	public AlertHistoryRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AlertHistoryRow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);

		if (this.getContext() instanceof JPActivity)
		{
			((JPActivity) this.getContext()).getLayoutInflater().inflate(R.layout.alert_history_row_item, this);
		}
		else
		{
			LayoutInflater.from(this.getContext()).inflate(R.layout.alert_history_row_item, this);
		}

		this.descriptionView = (TextView) this.findViewById(R.id.description);
		this.dateView = (TextView) this.findViewById(R.id.date);
	}

	public void setData(AlertHistoryItem alertHistoryItem, boolean hasLayoutContent, boolean isBold)
	{
		// Both start empty so a missing subscription or account leaves no text from them.
		String accountName = "";
		String desc = "";

		if (alertHistoryItem.getSubscription() != null)
		{
			desc = alertHistoryItem.getSubscription().getDesc();
		}

		// Only accounts with a non-empty id other than 0 can supply a name.
		if (alertHistoryItem.getAccount() != null &&
				(!TextUtils.isEmpty(alertHistoryItem.getAccount().getId())
						&& !alertHistoryItem.getAccount().getId().equalsIgnoreCase("0")))
		{

			if (!TextUtils.isEmpty(alertHistoryItem.getAccount().getName()))
			{
				// don't show the account name if the description already contains the account mask
				String accountMask = alertHistoryItem.getAccount().getMask();
				// An empty mask becomes the empty string, which every description contains, so no
				// name is shown in that case.
				if (TextUtils.isEmpty(accountMask))
				{
					accountMask = "";
				}
				else
				{
					// E.g. mask ...1234 becomes 1234; a description containing 1234 then gets no
					// account name prefix.
					accountMask = accountMask.replace("...", ""); // strip off ...
				}
				if (!desc.contains(accountMask))
				{
					accountName = alertHistoryItem.getAccount().getName();
				}
			}
		}

		// Typeface is set on both branches so a reused row drops bold from an earlier call.
		if (isBold)
		{
			descriptionView.setTypeface(null, Typeface.BOLD);
			dateView.setTypeface(null, Typeface.BOLD);
		}
		else
		{
			descriptionView.setTypeface(null, Typeface.NORMAL);
			dateView.setTypeface(null, Typeface.NORMAL);
		}

		// prefix the description with the account name when there is one
		if (!TextUtils.isEmpty(accountName))
		{
			// With account name Checking this yields Checking: followed by the description text.
			descriptionView.setText(String.format(labelFormat, accountName, Html.fromHtml(desc)));
		}
		else
		{
			descriptionView.setText(Html.fromHtml(desc));
		}

		dateView.setText(alertHistoryItem.getDateSent());
	}
}
