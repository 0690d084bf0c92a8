/*
 * Response holding two lists of statement details, one for statements and one for confirms, along
 * with an option id and a display label. The helpers treat a null list and an empty list alike and
 * choose which of the two lists to show.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.service.JPResponse;

import java.io.Serializable;
import java.util.List;

public class AccountStatementDetailResponse extends JPResponse implements Serializable {
    private List<StatementDetails> statementDetails;
    private List<StatementDetails> confirmDetails;
    private String optionId;
    private String displayLabel;

    public List<StatementDetails> getStatementDetails() {
        return statementDetails;
    }

    public void setStatementDetails(List<StatementDetails> statementDetails) {
        this.statementDetails = statementDetails;
    }

    public List<StatementDetails> getConfirmDetails() {
        return confirmDetails;
    }

    public void setConfirmDetails(List<StatementDetails> confirmDetails) {
        this.confirmDetails = confirmDetails;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(String optionId) {
        this.optionId = optionId;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    /**
     * True only when both lists are null or empty.
     */
    public boolean hasNoDetailsToDisplay() {
        return !hasStatementDetails() && !hasConfirmDetails();
    }

    public boolean hasStatementDetails() {
        return statementDetails != null && statementDetails.size() > 0;
    }

    public boolean hasConfirmDetails() {
        return confirmDetails != null && confirmDetails.size() > 0;
    }

    /**
     * Statement details win whenever that list has an element; otherwise the confirm list comes
     * back as is, and it can itself be null or empty. Example: an empty statement list and a
     * one-item confirm list return the confirm list.
     */
    public List<StatementDetails> retrieveAvailableDetails() {
        return hasStatementDetails() ? statementDetails : confirmDetails;
    }
}
