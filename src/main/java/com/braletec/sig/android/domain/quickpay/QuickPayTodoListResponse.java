/*
 * Holds one page of QuickPay to-do items plus the labels, messages and permission flags sent with
 * it, with Gson mapping several JSON keys to differently named fields. Permission checks read the
 * nested actions object, not the boolean fields of the same names. canRequestMoney, canSendMoney
 * and canAcceptMoney report false until actions is set, while canViewTodo and canViewActivity need
 * it set first. Dates stay as strings and are parsed only when read.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.domain.PageInfo;
import com.braletec.sig.android.service.JPResponse;
import com.braletec.sig.android.util.StringUtil;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickPayTodoListResponse extends JPResponse implements Serializable {
	@SerializedName("contentHeader1")
	private String contentHeader;
	private QuickPayActions actions;
	private String contentEmptyMessage;
	private String contentTitle;
	private int totalItems;
	private int thisPage;
	private int nextPage;
	@SerializedName("earliestDueDate")
	private String earliestSendOnDate;
	@SerializedName("defaultAccount")
	private PayFromAccount defaultQuickPayAccount;
	@SerializedName("todoItem")
	private List<QuickPayTodoItem> todoItems;
	private boolean canRequestMoney;
	private boolean canSendMoney;
	private boolean canViewTodo;
	private boolean canViewActivity;
	private boolean canAcceptMoney;
	private boolean canSeeAtm;
	private String accountMessage;
	private String missingPmtMessage;
	private ArrayList<LabeledValue> frequencyList;
	private PageInfo pagedInfo;
	private String maxDueDate;
	private String fundingAccountErrorMessage;


	/**
	 * Starts with an empty list so getTodoItems is non-null unless setTodoItems later stores null.
	 */
	public QuickPayTodoListResponse() {
		todoItems = new ArrayList<>();
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentHeader() {
		return contentHeader;
	}

	public void setContentHeader(String contentHeader) {
		this.contentHeader = contentHeader;
	}

	public boolean canSeeAtm() {
		return canSeeAtm;
	}

	public void setCanSeeAtm(boolean canSeeAtm) {
		this.canSeeAtm = canSeeAtm;
	}

	public List<QuickPayTodoItem> getTodoItems() {
		return todoItems;
	}

	public void setTodoItems(List<QuickPayTodoItem> todoItems) {
		this.todoItems = todoItems;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}

	/**
	 * Counts the list instead of returning the stored totalItems, so a page holding 3 items gives
	 * 3; a null list gives 0.
	 */
	public int getTotalItems() {
		return todoItems!=null?todoItems.size() :0;
	}

	/**
	 * Parses the raw string through StringUtil.parseDate on every call; the setter only stores the
	 * string.
	 */
	public Date getEarliestSendOnDate() {
		return StringUtil.parseDate(this.earliestSendOnDate);
	}

	public void setEarliestSendOnDate(String dateString) {
		this.earliestSendOnDate = dateString;
	}

	public int getNextPage() {
		return nextPage;
	}

	public void setNextPage(int nextPage) {
		this.nextPage = nextPage;
	}

	public int getThisPage() {
		return thisPage;
	}

	public void setThisPage(int thisPage) {
		this.thisPage = thisPage;
	}

	public void setContentEmptyMessage(String contentEmptyMessage) {
		this.contentEmptyMessage = contentEmptyMessage;
	}

	public String getContentEmptyMessage() {
		return this.contentEmptyMessage;
	}

	public PayFromAccount getDefaultQuickPayAccount() {
		return defaultQuickPayAccount;
	}

	public void setDefaultQuickPayAccount(PayFromAccount defaultQuickPayAccount) {
		this.defaultQuickPayAccount = defaultQuickPayAccount;
	}

	public void setCanRequestMoney(boolean canRequestMoney) {
		this.canRequestMoney = canRequestMoney;
	}

	/**
	 * Reads actions.requestMoney, not the canRequestMoney field; with no actions object the answer
	 * is false.
	 */
	public boolean canRequestMoney() {
		if (getActions() == null) {
			return false;
		}
		return getActions().requestMoney;
	}

	public void setAccountMessage(String accountMessage) {
		this.accountMessage = accountMessage;
	}

	public String getAccountMessage() {
		return this.accountMessage;
	}

	public void setCanSendMoney(boolean canSendMoney) {
		this.canSendMoney = canSendMoney;
	}

	public boolean canSendMoney() {
		if (getActions() == null) {
			return false;
		}
		return getActions().sendMoney;
	}

	public void setCanAcceptMoney(boolean canAcceptMoney) {
		this.canAcceptMoney = canAcceptMoney;
	}

	/**
	 * Returns the canAcceptMoney field, but only once actions exists; with actions null it is
	 * false even if the field is true.
	 */
	public boolean canAcceptMoney() {
		if (getActions() == null) {
			return false;
		}
		return canAcceptMoney;
	}

	public void setCanViewTodo(boolean canViewTodo) {
		this.canViewTodo = canViewTodo;
	}

	/**
	 * Precondition: actions must be non-null, since there is no guard here and a null actions
	 * throws NullPointerException; canViewActivity has the same rule.
	 */
	public boolean canViewTodo() {
		return getActions().viewTodo;
	}

	public void setCanViewActivity(boolean canViewActivity) {
		this.canViewActivity = canViewActivity;
	}

	public boolean canViewActivity() {
		return getActions().viewActivity;
	}

	public void setMissingPmtMessage(String missingPmtMessage) {
		this.missingPmtMessage = missingPmtMessage;
	}

	public String getMissingPmtMessage() {
		return this.missingPmtMessage;
	}

	/**
	 * Wraps the stored list in a fresh QuickPayFrequency on each call.
	 */
	public QuickPayFrequency getFrequencyList() {
		return new QuickPayFrequency(this.frequencyList);
	}

	/**
	 * The raw List is cast to ArrayList, so another List implementation fails here with
	 * ClassCastException; wrong element types surface only when elements are read.
	 */
	public void setFrequencyList(List list) {
		this.frequencyList =  (ArrayList<LabeledValue>) list;
	}

	public PageInfo getPageInfo() {
		return pagedInfo;
	}

	public void setPageInfo(PageInfo pagedInfo) {
		this.pagedInfo = pagedInfo;
	}

	public QuickPayActions getActions() {
		return actions;
	}

	public void setActions(QuickPayActions actions) {
		this.actions = actions;
	}

	public String getMaxDueDate() {
		return maxDueDate;
	}

	public void setMaxDueDate(String maxDueDate) {
		this.maxDueDate = maxDueDate;
	}

	public String getFundingAccountErrorMessage() {
		return fundingAccountErrorMessage;
	}

	public void setFundingAccountErrorMessage(String fundingAccountErrorMessage) {
		this.fundingAccountErrorMessage = fundingAccountErrorMessage;
	}

	/**
	 * Represents the set of QuickPay actions the user may perform.
	 */
	private static class QuickPayActions implements Serializable {
		/**
		 * Each flag starts false, so a key missing from the JSON leaves that action off.
		 */
		@SerializedName("requestMoney")
		boolean requestMoney =  false;
		@SerializedName("sendMoney")
		boolean sendMoney = false;
		@SerializedName("viewActivity")
		boolean viewActivity = false;
		@SerializedName("viewTodo")
		boolean viewTodo = false;
	}
}
