/*
 * Renders a ticker value as HTML text: an amount, an optional percentage and an up or down
 * triangle, coloured by direction. Each setter builds an HTML string and parses it with
 * Html.fromHtml, using an image getter that maps img sources to drawables. It then applies the
 * chosen colour resource. The showNotApplicable and displayPlaceholder flags must be set before a
 * setter runs, because they only shape the text built during that call.
 */
package com.braletec.sig.android.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.braletec.sig.android.R;
import com.braletec.sig.android.util.Dollar;
import com.braletec.sig.android.util.StringUtil;

public class TickerValueTextView extends TextView {
	private static final String percentSign = "%";
	private boolean showNotApplicable = false;
	private boolean displayPlaceholder = false;
	
	public TickerValueTextView(Context context) {
		super(context);
	}
	
	public TickerValueTextView(Context context, AttributeSet attributes) {
		super(context, attributes);
	}
	
	public TickerValueTextView(Context context,	AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setShowNotApplicable(boolean showNA){
		showNotApplicable = showNA;
	}
	
	public void setDisplayPlaceholder(boolean dispPlaceholder){
		displayPlaceholder = dispPlaceholder;
	}
	
	public void setTickerValue(Dollar tickerValue) {
		setTickerValue(tickerValue, null, true);
	}
	
	public void setTickerValue(Dollar tickerValue, String pct) {
		// Normalizes the percentage and passes false as the annualized flag; the one-argument form
		// passes no percentage and true.
		setTickerValue(tickerValue, StringUtil.normalize(pct), false);
	}
	
	/**
	 * Appends to the text already shown rather than replacing it. The img source matches neither
	 * keyword, so the default drawable is drawn.
	 */
	public void setTickerValueForNoChanges(String text, boolean displayPercent) {
		final TickerValueTextView view = this;
		StringBuffer tickerText = new StringBuffer(text);
		if(displayPercent) {
			tickerText.append(percentSign);
		}
		
		tickerText.append(String.format("<img src=\"%s\" />", "empty"));
	
		append(Html.fromHtml(tickerText.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				// Picks a drawable by substring of the img source and sets its bounds to the
				// intrinsic size, which gives the inline image its drawn area.
				final int id;
				if (source.contains("positive")) {
					id = R.drawable.ic_id_2;
				} else if (source.contains("negative")) {
					id = R.drawable.ic_id_3;
				} else {
					id = R.drawable.ic_id;
				}

                Drawable d = view.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
			}
		}, null));
	}
	
	public void setTickerValue(Dollar tickerValue, String pct, boolean annualized) {
		// A null or invalid amount is shown as 0.00.
		if (tickerValue == null || !tickerValue.isValid()) {
			tickerValue = new Dollar("0.00");
		}
		
		int color = R.color.color_color_3;
		StringBuffer tickerText = new StringBuffer();
		
		// Cleared first, so the append below replaces the previous text.
		this.setText("");
		
		tickerText.append(tickerValue);
		
		// The percent part is only added when a percent value is present
		if (StringUtil.isNotEmpty(pct)) {
			// Three non-breaking spaces separate the amount from the percentage and its percent
			// sign.
			tickerText.append("&nbsp;&nbsp;&nbsp;");
			tickerText.append(pct);
			tickerText.append(percentSign);
		}
		
		if(tickerValue.isPositive()){
			color = R.color.color_color_2;
			tickerText.append("\u25b2");
		} else if(tickerValue.isNegative()){
			color = R.color.color_color;
			tickerText.append("\u25bc");
		} else if (StringUtil.isNotBlank(tickerText.toString())) {
			if(showNotApplicable) {

                tickerText = new StringBuffer("N/A");
            }
			else {
				tickerText = new StringBuffer("--");
			}
			if (displayPlaceholder){
				tickerText.append("\u2002\u2006");
			}
		}else if (displayPlaceholder){
			tickerText.append("\u2002\u2006");
		}
	
		final TickerValueTextView view = this;
		append(Html.fromHtml(tickerText.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				final int id;
				if (source.contains("positive")) {
					id = R.drawable.ic_id_2;
				} else if (source.contains("negative")) {
					id = R.drawable.ic_id_3;
				} else {
					id = R.drawable.ic_id;
				}

                Drawable d = view.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
			}
		}, null));
		
		// The colour resource is resolved only after the text is set; a zero amount keeps
		// color_color_3.
		setTextColor(this.getResources().getColor(color));
	}
	
	public void setTickerValue(String pct, String arrowDegrees) {
	
		StringBuffer tickerText = new StringBuffer();
		int color = R.color.color_color_3;
		// The percent part is only added when a percent value is present
		if (StringUtil.isNotEmpty(pct)) {
			tickerText.append(pct);
			tickerText.append(percentSign);
		}
		
		
		// Direction comes from the case-insensitive strings up and down; any other value, null
		// included, keeps the neutral colour.
		if("up".equalsIgnoreCase(arrowDegrees)){
			color = R.color.color_color_2;
			tickerText.append("\u25b2");
		} else if("down".equalsIgnoreCase(arrowDegrees)){
			color = R.color.color_color;
			tickerText.append("\u25bc");
		} else if (displayPlaceholder){
			tickerText.append("\u2002\u2006");
		}
	
		final TickerValueTextView view = this;
		// Uses setText, so this overload replaces the text without clearing it first.
		setText(Html.fromHtml(tickerText.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				final int id;
				if (source.contains("positive")) {
					id = R.drawable.ic_id_2;
				} else if (source.contains("negative")) {
					id = R.drawable.ic_id_3;
				} else {
					id = R.drawable.ic_id;
				}

                Drawable d = view.getResources().getDrawable(id);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
			}
		}, null));
		setTextColor(this.getResources().getColor(color));
	}
	
	public void setColor( int color) {
		// Takes a colour value, whereas the setters above take colour resource ids.
		this.setTextColor(color);
	}
}
