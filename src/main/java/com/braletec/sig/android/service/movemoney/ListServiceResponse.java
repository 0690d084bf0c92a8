/*
 * Generic page of a money movement history whose row type T differs per list, such as transfers or
 * payees. The service fills it through the setters; hasMore says whether to ask for another page,
 * while currentPage and totalPages allow showing page numbers.
 */
package com.braletec.sig.android.service.movemoney;

import com.braletec.sig.android.domain.LabeledValue;
import com.braletec.sig.android.service.JPResponse;

import java.util.List;

/**
 * One page of a money movement history (transfers, wires, bill payments, payees), filled by
 * MoveMoneyService from "paymentsPage" (pageItems, more, end, pageInfo) and "frequencyList".
 */
public class ListServiceResponse<T> extends JPResponse {

    private List<T> list;
    private boolean hasMore;
    /**
     * Has a getter but no setter, so it stays 0 unless set reflectively.
     */
    private int start;
    /**
     * Position value of this page kept as an int, read with getEnd.
     */
    private int end;
    private int currentPage;
    private int totalPages;
    /**
     * Repeat frequency choices sent along with the page, as label and value pairs.
     */
    private List<LabeledValue> frequencyList;

    public List<T> getList() {
        return list;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setList(List<T> list) {
        this.list = list;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

    public List<LabeledValue> getFrequencyList() {
        return frequencyList;
    }

    public void setFrequencyList(List<LabeledValue> frequencyList) {
        this.frequencyList = frequencyList;
    }
}
