/*
 * Shows the details of one investment position taken from the intent extras as a list of detail
 * rows, each hidden when its value is blank. For a quote position the symbol row is coloured,
 * given a chevron and made clickable, opening quote details with the symbol, quote code, quantity
 * and formatted gain or loss. A footer links to private banking disclosures and, when an indicator
 * URL and indicators exist, to indicator details. bindLink copies string extras into a
 * StartActivityListener, and formatIndicators appends a position's indicator list to its quantity
 * and cost values.
 */
package com.braletec.sig.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.braletec.sig.analytics.BehaviorAnalyticsAspect;
import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.activity.listeners.StartActivityListener;
import com.braletec.sig.android.domain.Position;
import com.braletec.sig.android.quickpay.R;
import com.braletec.sig.android.util.StringUtil;
import com.braletec.sig.android.view.HyperLinkedLayout;
import com.braletec.sig.android.view.detail.AbstractDetailRow;
import com.braletec.sig.android.view.detail.DetailRow;
import com.braletec.sig.android.view.detail.DetailRowWithSubItem;
import com.braletec.sig.android.view.detail.DetailView;
import com.braletec.sig.android.view.detail.TickerValueTextViewDetailRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

public class PositionDetailActivity extends AuthenticatedNavDrawerActivity
{
	private DetailView detailView;
	private Position position;
	/**
	 * Set from the position in onAuthenticatedCreate; it drives the symbol row's colour, chevron
	 * and click handling.
	 */
	private boolean isQuote = false;

	private HyperLinkedLayout hyperLinkedLayout;
	private String indicatorDetailUrl;
	private String priceDate;
	/**
	 * Built on every creation, but attached to the symbol row only when isQuote is true.
	 */
	private View.OnClickListener quoteClickListener;

	@Override
	public final void onAuthenticatedCreate(Bundle savedInstanceState)
	{
		setTitle(R.string.brief_statement);
		inflateContentWithToolbar(R.layout.ap_transaction_detail_content);
		TextView asOf = (TextView) findViewById(R.id.dataAsOfDate);
		String stringAsOfDate = getString(R.string.accounts_accountdetails_value_as_of);
		// The as-of text uses the device's current time at creation, not a timestamp from the
		// position.
		asOf.setText(stringAsOfDate + StringUtil.formatDateTime(new Date()));
		position = (Position) getIntent().getExtras().get("transaction_object");
		indicatorDetailUrl = (String) getIntent().getExtras().get("indicator_detail_url");
		isQuote = position.isQuote();
		priceDate = StringUtil.formatAsOfDate(position.getPriceAsOfDate());
		// Final copies so the anonymous listener can capture the position and this activity.
		final Position tx = position;
		final PositionDetailActivity activity = this;
		quoteClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BehaviorAnalyticsAspect.getInstance();
				BehaviorAnalyticsAspect.trackViewClick(v);
				Intent intent = new Intent(activity, QuoteDetailsActivity.class);
				intent.putExtra("ticker_symbol", tx.getSymbol());
				intent.putExtra("quote_code", tx.getQuoteCode());
				intent.putExtra("quantity", tx.getQuantity());
				intent.putExtra("gain_loss", tx.getUnrealizedChange().formatted());
				startActivity(intent);
			}
		};

		detailView = (DetailView) findViewById(R.id.transactionDetailView);
		// The title adds the symbol in parentheses when present, e.g. short name "Growth Fund" and
		// symbol "GRF" give "Growth Fund (GRF)".
		if (StringUtil.isNotBlank(position.getShortName()))
		{
			((TextView) findViewById(R.id.transaction_title))
					.setText(position.getShortName() + (StringUtil.isNotBlank(position.getSymbol()) ? " (" + position.getSymbol() + ")" : ""));
		}

		// Each row's hideIf is evaluated now, against the values the position holds at creation.
		// The price row gains an "as of" sub-line only when a price date exists.
		detailView.setRows
				(
						new DetailRow(getString(R.string.transaction_detail_value), StringUtil.toDisplayValue(position.getValue().formatted()))
						.withSeparator(true)
						.hideIf(StringUtil.isBlank(position.getValue().formatted())),

						new DetailRow(getString(R.string.transaction_detail_quantity),
								formatIndicators(position.getQuantity(), position.getQuantityIndicators()))
						.withSeparator(true)
						.hideIf(StringUtil.isBlank(position.getQuantity())),

						new DetailRow(position.getSymbolLabel(), StringUtil.toDisplayValue(position.getSymbol()))
						.withValueColor(isQuote ? R.color.blue : R.color.black)
						.hideIf(StringUtil.isBlank(position.getSymbol()))
						.withChevron(isQuote)
						.setOnClickListener(quoteClickListener, isQuote)
						.withSeparator(true),

						(StringUtil.isNotBlank(position.getPriceAsOfDate()))
						? new DetailRowWithSubItem(getString(R.string.transaction_detail_price),
								getString(R.string.accounts_accountdetails_value_as_of) + priceDate,
								StringUtil.toDisplayValue(position.getPrice().formatted()), customFontFactory)
								.withSeparator(true)
								.hideIf(StringUtil.isBlank(position.getPrice().formatted()))
						: new DetailRow(getString(R.string.transaction_detail_price),
								StringUtil.toDisplayValue(position.getPrice().formatted()))
								.withSeparator(true)
								.hideIf(StringUtil.isBlank(position.getPrice().formatted())),

						new DetailRow(getString(R.string.transaction_detail_cost),
								formatIndicators(position.getCost().formatted(), position.getCostIndicators()))
						.withSeparator(true)
						.hideIf(StringUtil.isBlank(position.getCost().formatted())),

						new TickerValueTextViewDetailRow(getString(R.string.ap_details_change_in_value), position.getValueChange() == null ? "" : position.getValueChange().formatted())
						.withSeparator(true)
						.hideIf(position.getValueChange() == null),

						new TickerValueTextViewDetailRow(getString(R.string.details_unrealized_change), position.getUnrealizedChange().formatted())
						.withSeparator(true)
						.hideIf(StringUtil.isBlank(position.getUnrealizedChange().formatted())),

						new DetailRow(R.string.transaction_detail_description, position.getDescription())
						.withSeparator(true)
						.hideIf(StringUtil.isBlank(position.getDescription()))
						.allowMultiLineText(true),

						new DetailRow(getString(R.string.transaction_detail_classification), position.getAssetClassDescription())
						.allowMultiLineText(true)
						.hideIf(StringUtil.isBlank(position.getAssetClassDescription()))
				);

		ChaseApplication.getInstance();
		boolean portfolioAnalyticsEnabled = "PBD".equals("MOD");

		if (portfolioAnalyticsEnabled)
		{
			// The label colouring walks detailView.rows, so it must run after setRows.
			applyLabelColor();

			findViewById(R.id.non_govt_disclosures_layout).setVisibility(View.VISIBLE);
			Button pbdButton = ((Button) findViewById(R.id.pbd_link));
			StartActivityListener listener = new StartActivityListener(this, PrivateBankingDisclosuresActivity.class);
			String title = pbdButton.getText().toString();
			listener.extras.putString("title", title);
			pbdButton.setOnClickListener(listener);
		}
		else
		{
			// Kept in a field because the anonymous Hashtable initializers below read it.
			hyperLinkedLayout = ((HyperLinkedLayout) findViewById(R.id.pbdAndMoreDetailLayout));
			hyperLinkedLayout.setVisibility(View.VISIBLE);
			hyperLinkedLayout.findViewById(R.id.pbdLink).setVisibility(View.VISIBLE);
			TextView tv = (TextView) hyperLinkedLayout.findViewById(R.id.pbdLink);
			// The link's own text becomes the "title" extra, so the destination screen shows the
			// same label that was tapped.
			bindLink(tv, PrivateBankingDisclosuresActivity.class, new Hashtable<String, String>(1)
			{
				{
					String key = "title";
					String value = ((TextView) hyperLinkedLayout.findViewById(R.id.pbdLink)).getText().toString();
					put(key, value);
				}
			});
			// The indicator link appears only with a non-blank URL and at least one non-empty
			// indicator list, the same lists formatIndicators appends.
			if ((StringUtil.isNotBlank(indicatorDetailUrl)) && (StringUtil.isNotEmpty(position.getQuantityIndicators()) || StringUtil.isNotEmpty(position.getCostIndicators())))
			{
				hyperLinkedLayout.findViewById(R.id.indicatorDetailLink).setVisibility(View.VISIBLE);
				tv = (TextView) hyperLinkedLayout.findViewById(R.id.indicatorDetailLink);
				bindLink(tv,
						IndicatorDetailsActivity.class, new Hashtable<String, String>(2)
				{
					{
						String key = "title";
						String value = ((TextView) hyperLinkedLayout.findViewById(R.id.indicatorDetailLink)).getText().toString();
						put(key, value);
						// Hashtable rejects null values; the URL reaches this put only after the
						// non-blank check above.
						key = "indicator_detail_url";
						value = indicatorDetailUrl;
						put(key, value);
					}
				});
			}
		}
	}

	private void applyLabelColor()
	{
		// Colours the label view of every row that setRows registered.
		for (AbstractDetailRow detailRow : detailView.rows)
		{
			TextView labelTextView = ((TextView) detailRow.getRowView().findViewById(R.id.label));
			getResources();
			labelTextView.setTextColor(-12500926);
		}
	}

	/**
	 * Joins indicators from the list's toString with its brackets stripped, e.g. ["A", "B"] gives
	 * "[A, B]", then "A, B", which is passed to formatIndicatorSuffix and appended. A blank value
	 * or empty list returns the value unchanged.
	 */
	private static String formatIndicators(String value, ArrayList<String> indicators)
	{
		if (StringUtil.isNotBlank(value) && StringUtil.isNotEmpty(indicators))
		{
			String indicatorsStr = indicators.toString();
			value += StringUtil.formatIndicatorSuffix(indicatorsStr.substring(1, indicatorsStr.length() - 1));
		}
		return value;
	}

	private void bindLink(TextView tv,
	                      Class<? extends JPActivity> activity,
	                      Hashtable<String, String> extras)
	{
		StartActivityListener listener = new StartActivityListener(this, activity);
		// Each entry becomes a string extra on the listener; keys are distinct, so the Hashtable's
		// iteration order does not matter.
		for (String key : extras.keySet())
		{
			String value = extras.get(key);
			listener.extras.putString(key, value);
		}
		tv.setOnClickListener(listener);
	}
}
