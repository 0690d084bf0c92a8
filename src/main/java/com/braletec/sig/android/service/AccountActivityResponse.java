/*
 * Mutable page holder: the service sets each field through its setter, and every field stays null
 * or false until then. The caller passes the string cursor from getEnd back to fetch the next page
 * while isHasMore is true.
 */
package com.braletec.sig.android.service;

import com.braletec.sig.android.domain.AccountActivity;
import com.braletec.sig.android.domain.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of account activity, filled by AccountActivityService: the activity rows, the paging
 * cursor ("end") and whether more pages follow ("more"), plus the statement document types.
 */
public class AccountActivityResponse extends JPResponse {

	private static final long serialVersionUID = 1L;
	/**
	 * Tells the screen the account can only be viewed, not acted on.
	 */
	private boolean readOnlyMode;
	private List<AccountActivity> activity;
	/**
	 * An opaque string cursor, unlike the int positions of the money movement pages.
	 */
	private String end;
	private boolean hasMore;
	/**
	 * Whether pending activity rows are to be shown with this page.
	 */
	private boolean showPending;
	private ArrayList<Item> statementDocumentTypes;

	public boolean isReadOnlyMode() {
		return readOnlyMode;
	}

	public void setReadOnlyMode(boolean readOnlyMode) {
		this.readOnlyMode = readOnlyMode;
	}

	public List<AccountActivity> getActivity() {
		return activity;
	}

	/**
	 * Keeps the given list itself, not a copy, so later changes by the caller show through.
	 */
	public void setActivity(List<AccountActivity> activity) {
		this.activity = activity;
	}

	public String getEnd() {
		return end;
	}

	public void setEnd(String end) {
		this.end = end;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}

	public boolean isShowPending() {
		return showPending;
	}

	public void setShowPending(boolean showPending) {
		this.showPending = showPending;
	}

	public ArrayList<Item> getStatementDocumentTypes() {
		return statementDocumentTypes;
	}

	/**
	 * Stores the given list itself; callers get back the same instance.
	 */
	public void setStatementDocumentTypes(ArrayList<Item> statementDocumentTypes) {
		this.statementDocumentTypes = statementDocumentTypes;
	}
}
