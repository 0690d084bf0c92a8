/*
 * Serializable paging state filled only through setters: an end position, item and row totals, a
 * remaining-item count and a more flag. Nothing here computes one value from another.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;

public class PageInfo implements Serializable {
	private int end;
	private int totalItems;
	private int totalRows;
	private int remainingItems;
	/**
	 * Defaults to false, so a PageInfo whose flag was never set reports no further page from
	 * hasMore.
	 */
	private boolean more = false;

	public boolean hasMore() {
		return more;
	}

	public void setMore(boolean more) {
		this.more = more;
	}

	public int getEnd() {
		return end;
	}

	public void setEnd(int end) {
		this.end = end;
	}

	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	public int getTotalRows() {
		return totalRows;
	}

	public void setTotalRows(int totalRows) {
		this.totalRows = totalRows;
	}

	public int getRemainingItems() {
		return remainingItems;
	}

	public void setRemainingItems(int remainingItems) {
		this.remainingItems = remainingItems;
	}

}
