/*
 * Named list of quotes. The accessors use the names watchListName and symbolsWatched while the
 * fields are name and symbols.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.List;

public class WatchList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private List<Quote> symbols;
	
	public String getWatchListName() { return name; }
	
	public void setWatchListName(String name) { this.name = name; }
	
	public List<Quote> getSymbolsWatched() { return symbols; }
	
	public void setSymbolsWatched(List<Quote> symbols) { this.symbols = symbols; }
}
