/*
 * Fetches quote news through the shared JPService request path: getNews starts from the default
 * parameters, adds a URL-encoded ticker when one is given, and executeAndParse maps the reply to
 * QuoteNewsResponse.
 */
package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;

import java.net.URLEncoder;
import java.util.Hashtable;

/**
 * Wrapper for quote news REST service calls.
 */
public class QuoteNewsService extends JPService {

	/**
	 * Constructor.
	 */
	public QuoteNewsService(Context context, ChaseApplication application) {
		super(context, application);
	}

	public final QuoteNewsResponse getNews(String path, String... symbol) {
		QuoteNewsResponse jpResponse = new QuoteNewsResponse();

		try {
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);

			// Only symbol[0] is sent, so any further symbols are ignored, and a call with no
			// symbols sends no tickerSymbol.
			if (symbol.length > 0)
				params.put("tickerSymbol", URLEncoder.encode(symbol[0]));

			jpResponse = executeAndParse(applicationInfo,path, params, QuoteNewsResponse.class);

		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Unexpected error getting news", this.context, this.applicationInfo);
		}

		return jpResponse;
	}

}
