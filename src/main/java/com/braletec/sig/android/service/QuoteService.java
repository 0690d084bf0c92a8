package com.braletec.sig.android.service;

import android.content.Context;

import com.braletec.sig.android.ChaseApplication;
import com.braletec.sig.android.domain.QuoteResponse;
import com.braletec.sig.android.util.StringUtil;

import java.util.Hashtable;

public class QuoteService extends JPService {
	public QuoteService(Context context, ChaseApplication application) {
		super(context, application);
	}

	/**
	 * Looks up the given ticker symbol
	 *
	 * @param symbol : symbol to look up
	 */
	public final QuoteResponse lookupSymbol(String symbol) {
		// The symbol is sent exactly as given, with no encoding or array wrapping, unlike in
		// getQuote.
		String path = getGatewayUrl("path_symbol_lookup");
		QuoteResponse jpResponse = new QuoteResponse();

		try {
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);
			params.put("tickerSymbol", symbol);

			jpResponse = executeAndParse(applicationInfo, path, params, QuoteResponse.class);

		} catch (Exception e) {
			jpResponse.addGenericFatalError(e, "Unexpected error while doing symbol lookup", this.context, this.applicationInfo);
		}

		return jpResponse;
	}

	/**
	 * Gets the equity quote information from server
	 *
	 * @param symbol : ticker symbol to quote
	 * @param quantity : optional quantity, only the integer part is sent
	 */

	public final QuoteResponse getQuote(String symbol, String quantity) {
		String path = getGatewayUrl("path_quotes");
		QuoteResponse jpResponse = new QuoteResponse();

		try {
			Hashtable<String, String> params = getDefaultParams(this.applicationInfo);

			// symbol is sent as a one-element JSON array
			params.put("tickerSymbol",String.format("[\"%s\"]", symbol));

			// The quantity is cut at the first dot: "12.75" sends "12", "-3.9" sends "-3" and ".5"
			// sends an empty string. It is left out unless StringUtil.D accepts it.
			if (StringUtil.isNotBlank(quantity))
				params.put("quantity", quantity.split("\\.")[0]);

			jpResponse = executeAndParse(applicationInfo, path, params, QuoteResponse.class);

		} catch (Exception e) {
			// On failure, the empty QuoteResponse created before the call is returned carrying the
			// error.
			jpResponse.addGenericFatalError(e, "Unexpected error while getting quote", this.context, this.applicationInfo);
		}

		return jpResponse;
	}
}
