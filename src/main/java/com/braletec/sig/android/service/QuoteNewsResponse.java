/*
 * Response carrying the news articles for a quote, plus inherited error state.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.QuoteNewsArticle;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteNewsResponse extends JPResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	private ArrayList<QuoteNewsArticle> news;
	
	/**
	 * Replaces any earlier list with the given one rather than appending to it.
	 */
	public void addNewsArticles(ArrayList<QuoteNewsArticle> articles) {
		this.news = articles;
	}
	
	public ArrayList<QuoteNewsArticle> getQuoteNewsArticles() {
		return this.news;
	}
}
