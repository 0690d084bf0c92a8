/*
 * Serializable statement entry with a document id, a numeric statement date, a formatted date
 * string, display labels, and a nested list of insert documents of the same type, which can form a
 * tree. The insert list is reached through getInsertStatements and setInsertStatements, although
 * the field is named inserts. The list is null until set.
 */
package com.braletec.sig.android.domain;

import java.io.Serializable;
import java.util.ArrayList;

public class StatementDetails implements Serializable{

    private String docId;
    /**
     * Boxed Long kept alongside the String date; nothing here derives one from the other.
     */
    private Long statementDate;
    private String displayLabel;
    private String numPagesLabel;
    private String date;
    /**
     * Each insert is another StatementDetails, so inserts can themselves hold inserts.
     */
    private ArrayList<StatementDetails> inserts;

    public ArrayList<StatementDetails> getInsertStatements() {
      return this.inserts;
    }

    public void setInsertStatements(ArrayList<StatementDetails> inserts) {
      this.inserts = inserts;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Long getStatementDate() {
        return statementDate;
    }

    public void setStatementDate(Long statementDate) {
        this.statementDate = statementDate;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getNumPagesLabel() {
        return numPagesLabel;
    }

    public void setNumPagesLabel(String numPagesLabel) {
        this.numPagesLabel = numPagesLabel;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
