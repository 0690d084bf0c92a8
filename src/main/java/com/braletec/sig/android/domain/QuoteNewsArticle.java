/*
 * Exposes one article's headline, content, date, source and ticker symbol through getters only; no
 * setter or constructor in this class assigns them.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

/**
 * A news article about a quote.
 */
public class QuoteNewsArticle implements Serializable {

	private String headline;
	private String newsContent;
	private String newsDate;
	private String source;
	private String tickerSymbol;

	public String getHeadline() {
		return headline;
	}

	public String getNewsContent() {
		return newsContent;
	}

	public String getNewsDate() {
		return newsDate;
	}

	public String getSource() {
		return source;
	}

	public String getTickerSymbol() {
		return tickerSymbol;
	}
}
