/*
 * Transfer form of Transaction. It adds the source and destination Account objects, amount text,
 * dates and a frequency label, and it builds its "to" and "from" display strings from the nickname
 * and mask fields. The display-name setters split text such as "Savings (1234)" at the first
 * parenthesis into nickname and mask. isOneTime is replaced here with a check on the frequency
 * label and duration, and isRepeating also reads the label.
 */
package com.braletec.sig.android.domain;

import com.braletec.sig.android.util.StringUtil;

import java.util.Date;

public class TransferTransaction extends Transaction {
    private static final long serialVersionUID = 1L;
    private Account toAccount;
    private Account fromAccount;
    private String transferAmount;
    private String transferAmountLabel;
    private String sendOnDate;
    /**
     * Separate from the base class's field of the same name; the overridden accessors below read
     * and write only this one.
     */
    private String toAccountNickname;
    private Date processDate;
    private String frequencyLabel;
    private Date dueDate;

    public Account getToAccount() {
        return toAccount;
    }

    public void setToAccount(Account toAccount) {
        this.toAccount = toAccount;
    }

    public Account getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(Account fromAccount) {
        this.fromAccount = fromAccount;
    }

    public String getTransferAmount() {
        return transferAmount;
    }

    public void setTransferAmount(String transferAmount) {
        this.transferAmount = transferAmount;
    }

    public String getTransferAmountLabel() {
        return transferAmountLabel;
    }

    public void setTransferAmountLabel(String transferAmountLabel) {
        this.transferAmountLabel = transferAmountLabel;
    }

    public String getSendOnDate() {
        return sendOnDate;
    }

    public void setSendOnDate(String sendOnDate) {
        this.sendOnDate = sendOnDate;
    }

    /**
     * Overrides so that getCreditAccountDisplayName and getTo use this class's own nickname field.
     */
    @Override
    public void setToAccountNickname(final String toAccountNickname) {
        this.toAccountNickname = toAccountNickname;
    }

    @Override
    public String getToAccountNickname() {
        return toAccountNickname;
    }

    public Date getProcessDate() {
        return processDate;
    }

    public void setProcessDate(Date processDate) {
        this.processDate = processDate;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(final Date dueDate) {
        this.dueDate = dueDate;
    }

    /**
     * Trims only the ends of the credit display name; a null nickname or mask still prints as
     * "null".
     */
    @Override
    public String getTo() {
        return getCreditAccountDisplayName().trim();
    }

    /**
     * Formatting through "%s" turns a null mask into the text "null" before trimming.
     */
    public String getFrom() {
        return String.format("%s", getFromAccountMask()).trim();
    }

    public String getFundingAccountDisplayName() {
        return String.format("%s %s", getFromAccountNickname(), getFromAccountMask());
    }

    /**
     * The text must contain "("; without it indexOf returns -1 and substring throws. "Checking
     * (5678)" stores nickname "Checking " with its trailing space and mask "(5678)".
     */
    public void setFundingAccountDisplayName(final String displayName) {
        setFromAccountNickname(displayName.substring(0, displayName.indexOf("(")));
        setFromAccountMask(displayName.substring(displayName.indexOf("(")));
    }

    public String getCreditAccountDisplayName() {
        return String.format("%s %s", getToAccountNickname(), getToAccountMask());
    }

    /**
     * Same split as the funding setter. "Savings (1234)" gives nickname "Savings " and mask
     * "(1234)", so reading it back through getCreditAccountDisplayName gives two spaces before the
     * parenthesis.
     */
    public void setCreditAccountDisplayName(final String displayName) {
        setToAccountNickname(displayName.substring(0, displayName.indexOf("(")));
        setToAccountMask(displayName.substring(displayName.indexOf("(")));
    }

    public String getFrequencyLabel() {
        return frequencyLabel;
    }

    public void setFrequencyLabel(String frequencyLabel) {
        this.frequencyLabel = frequencyLabel;
    }

    private String cutOffMessage;

    public String getCutOffMessage() {
        return cutOffMessage;
    }

    public void setCutOffMessage(String cutOffMessage) {
        this.cutOffMessage = cutOffMessage;
    }

    /**
     * Any non-blank frequency label counts as repeating. The overridden isOneTime also checks
     * duration, so the two may not be exact opposites.
     */
    public boolean isRepeating(){
        return StringUtil.isNotBlank(frequencyLabel);
    }

    /**
     * One-time when there is no label, no duration, or a duration holding 0 as a standalone
     * number. "0 remaining" matches, while "10" does not, because \b0\b needs word boundaries on
     * both sides of the zero.
     */
    @Override
    public boolean isOneTime() {
        return frequencyLabel == null || getDuration() == null || getDuration().matches(".*\\b0\\b.*");
    }
}
