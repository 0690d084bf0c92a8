/*
 * Holds the quotes of a JPResponse, which Gson fills from the stocks key, and offers lookup,
 * replacement and first-item access over that list.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuoteResponse extends JPResponse implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "stocks")
    private ArrayList<Quote> quotes = new ArrayList<Quote>();

    public QuoteResponse() {
        // do nothing
    }

    public void addQuote(Quote quote) {
        quotes.add(quote);
    }

    public ArrayList<Quote> getQuotes() {
        return quotes;
    }

    public void setQuotes(ArrayList<Quote> quotes) {
        this.quotes = quotes;
    }

    /**
     * Removes the first quote whose ticker matches case-insensitively, then appends the new one,
     * so a replaced quote moves to the end of the list. A ticker with no match simply grows the
     * list by one.
     */
    public void updateQuote(Quote quote) {
        Quote existing = findQuote(quote.getTickerSymbol());
        if (existing != null) {
            quotes.remove(existing);
        }
        addQuote(quote);
    }

    /**
     * Linear scan that returns the first case-insensitive ticker match, so the symbol aapl finds a
     * stored AAPL quote; it returns null when nothing matches.
     */
    public Quote findQuote(String symbol) {
        for (Quote q : quotes) {
            if (q.getTickerSymbol().equalsIgnoreCase(symbol)) {
                return q;
            }
        }
        return null;
    }

    /**
     * always returns null if no quotes exist, use with care.
     *
     * @return Quote
     */
    public Quote getFirstQuote() {
        if (quotes.isEmpty()) {
            return null;
        }
        // First means list order, which updateQuote changes by appending each replacement at the
        // end.
        return quotes.get(0);
    }
}
