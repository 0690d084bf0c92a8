/*
 * Carries one QuickPay transaction list response: page text (title, headers, empty-list message),
 * paging info, the listed items and a single detailed item. It extends JPResponse, so it also
 * carries whatever JPResponse holds. Gson fills it by field name unless a field is annotated, so
 * the JSON keys follow the field names rather than the accessor names.
 */
package com.braletec.sig.android.domain.quickpay;

import com.braletec.sig.android.domain.PageInfo;
import com.braletec.sig.android.service.JPResponse;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class QuickPayTransactionListResponse extends JPResponse implements Serializable {

    private String contentTitle;
    private String contentHeader;
    private String contentHeader1;
    private String contentEmptyMessage;

    /**
     * The JSON key is "pagedInfo", the field name, even though the accessors are named getPageInfo
     * and setPageInfo.
     */
    private PageInfo pagedInfo;
    /**
     * Starts as an empty list, so getTransactions returns an empty list rather than null until
     * something replaces it.
     */
    private ArrayList<QuickPayTransactionActivityItem> transactions = new ArrayList<QuickPayTransactionActivityItem>();
    
    private QuickPayActivityType currentActivityType;
    
	/**
	 * The JSON "contentData" object is read into this field as one item, kept apart from the
	 * transactions list.
	 */
	@SerializedName(value="contentData")
    private QuickPayTransactionActivityItem transactionDetails;

    public String getContentTitle() {
        return contentTitle;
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

    public String getContentHeader1() {
        return contentHeader1;
    }

    public void setContentHeader1(String contentHeader1) {
        this.contentHeader1 = contentHeader1;
    }

    public String getContentEmptyMessage() {
        return contentEmptyMessage;
    }

    public void setContentEmptyMessage(String contentEmptyMessage) {
        this.contentEmptyMessage = contentEmptyMessage;
    }

    public PageInfo getPageInfo() {
        return pagedInfo;
    }

    public void setPageInfo(PageInfo pagedInfo) {
        this.pagedInfo = pagedInfo;
    }

    public ArrayList<QuickPayTransactionActivityItem> getTransactions() {
        return transactions;
    }

    public void setTransactions(ArrayList<QuickPayTransactionActivityItem> transactions) {
        this.transactions = transactions;
    }
    
    public QuickPayActivityType getCurrentActivityType() {
        return currentActivityType;
    }

    public void setCurrentActivityType(QuickPayActivityType currentActivityType) {
        this.currentActivityType = currentActivityType;
    }

    public QuickPayTransactionActivityItem getTransactionDetails() {
        return transactionDetails;
    }

    public void setTransactionDetails(QuickPayTransactionActivityItem transactionDetails) {
        this.transactionDetails = transactionDetails;
    }
}
