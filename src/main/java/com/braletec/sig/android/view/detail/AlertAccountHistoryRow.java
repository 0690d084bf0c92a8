/*
 * A self-inflating list row that shows one alert history entry: its description rendered from
 * HTML, the nickname of the device it went to, and the date it was sent.
 */
package com.braletec.sig.android.view.detail;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braletec.sig.android.activity.JPActivity;
import com.braletec.sig.android.domain.AlertHistoryItem;
import com.braletec.sig.android.quickpay.R;

public class AlertAccountHistoryRow extends LinearLayout
{

	private TextView descriptionView;
	private TextView nicknameView;
	private TextView dateView;

	public AlertAccountHistoryRow(Context context)
	{
		this(context, null);
	}

	public AlertAccountHistoryRow(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public AlertAccountHistoryRow(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs);

		// Inflates into this layout with the activity's own inflater when the context is a
		// JPActivity, otherwise with one obtained from the context.
		if (this.getContext() instanceof JPActivity)
		{
			((JPActivity) this.getContext()).getLayoutInflater().inflate(R.layout.alert_account_history_row_item, this);
		}
		else
		{
			LayoutInflater.from(this.getContext()).inflate(R.layout.alert_account_history_row_item, this);
		}

		// Child views are looked up once here and reused by every setData call.
		this.descriptionView = (TextView) this.findViewById(R.id.description);
		this.nicknameView = (TextView) this.findViewById(R.id.nickname);
		this.dateView = (TextView) this.findViewById(R.id.date);
	}

	public void setData(AlertHistoryItem alertHistoryItem)
	{
		// Clearing first keeps a reused row from showing the previous entry's text when this item
		// has no subscription or device; the date is always overwritten.
		descriptionView.setText(null);
		nicknameView.setText(null);

		if (alertHistoryItem.getSubscription() != null)
		{
			descriptionView.setText(Html.fromHtml(alertHistoryItem.getSubscription().getDesc()));
		}
		if (alertHistoryItem.getDevice() != null)
		{
			nicknameView.setText(alertHistoryItem.getDevice().getNickname());
		}

		dateView.setText(alertHistoryItem.getDateSent());
	}
}
