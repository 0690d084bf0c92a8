package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.WatchList;

import java.io.Serializable;
import java.util.List;

public class WatchListResponse extends JPResponse implements Serializable {
		
	private static final long serialVersionUID = 1L;

	// watch list items
	private List<WatchList> watchlist;


	/**
	 * @return the watch list
	 */
	public List<WatchList> getWatchList() {
		// The list is returned and stored as given, not copied, and is null until set.
		return watchlist;
	}
	
	/**
	 * Sets the watch list
	 */
	public void setWatchList(List<WatchList> watchlist) {
		this.watchlist = watchlist;
	
	}
}
